/*
 * Three checks on app-level messaging. A push RemoteMessage built from a Bundle goes through
 * SkFirebaseMsgService into a notification whose channel exists and whose tap opens
 * DashboardActivity. The developer-options warning dialog shows only on the first dashboard start
 * while the global development setting is 1. ZdgQuestionnaireManager stores no survey request once
 * the study has ended, even with participation switched on.
 */
package de.britevex.migraene_app.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import de.britevex.migraene_app.activities.DashboardActivity;
import de.britevex.migraene_app.zdg.model.ZdgQuestionnaireRequest;
import de.britevex.migraene_app.zdg.utilities.ZdgQuestionnaireManager;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushAndWarningTest {

    /**
     * Robolectric's application, used for the system services and as the source of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessagePostsNotificationOpeningTheDashboard() throws Exception {
        // The bundle uses the keys RemoteMessage parses; the body key carries the text asserted as
        // the notification's content.
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", "Neue Studieninfo");
        // setupService creates the service inside Robolectric and calls onMessageReceived
        // directly, without any network.
        Robolectric.setupService(SkFirebaseMsgService.class).onMessageReceived(new RemoteMessage(b));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the service to post under id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Neue Studieninfo", shadowOf(n).getContentText());
        assertNotNull(n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Sending the tap intent and idling the main looper lets the resulting activity start be
        // recorded.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void developerModeWarningOnlyOnFirstDashboardWhenOptionsAreOn() throws Exception {
        // Writes the global development-settings flag the dashboard reads; 1 means on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(shadowOf(warning).getMessage().toString().contains("Entwickleroptionen"));

        // Clears the remembered dialog, so a null result afterwards means no new dialog was shown.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the flag off, a further start shows nothing either.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void surveyIsNotStoredAfterTheStudyEnded() {
        SkConfig.getInstance().setZdgEnabled(true);
        // A one-element answer array is enough; the count of stored requests must stay at zero.
        ZdgQuestionnaireManager.trackSurvey(new JSONArray().put(1));
        assertEquals(0, ZdgQuestionnaireRequest.getAllRequests().size());
    }
}
