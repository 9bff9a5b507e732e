/*
 * Checks that, with SkConfig reporting the study as ended, switching participation on again
 * changes nothing the user sees. A survey reminder scheduled beforehand is gone after
 * resetNotifications. The first DashboardActivity start opens LoginActivity. A yearly report
 * leaves ZdgTrackingRequest empty. The settings table has no row whose type starts with
 * ROW_SETTINGS_ZDG. The drawer and started helpers come from RelaxationTest. The value returned by
 * started is the intent used to build the settings screen, so that screen starts the way the
 * drawer launched it.
 */
package de.britevex.migraene_app.activities;

import static de.britevex.migraene_app.activities.RelaxationTest.drawer;
import static de.britevex.migraene_app.activities.RelaxationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;
import de.britevex.migraene_app.zdg.model.ZdgTrackingRequest;

import org.joda.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The study (ZDG) has ended, so its screens, reminder and tracking stay off. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    /**
     * Robolectric's application, used as the context for every ReminderManager call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void afterTheEndAParticipantGetsNoStudyScreenRowReminderOrTracking() {
        SkConfig sk = SkConfig.getInstance();
        // Precondition: if the config did not report the end, the checks below would test ordinary
        // study behaviour instead.
        assertTrue(sk.isZdgEnded());
        // registered before the end, with a survey reminder still set
        sk.setZdgEnabled(true);
        ReminderManager rm = ReminderManager.getInstance();
        // Scheduled one day ahead so it is a pending future reminder that the reset has to drop.
        rm.scheduleZdgSurveyNotificationForDateTime(app, DateTime.now().plusDays(1));
        rm.resetNotifications(app); // as every start does
        assertFalse(rm.hasNotificationEnabled(app, ReminderManager.ReminderType.ZDG_SURVEY));

        // the first start shows the profile, not the study's onboarding
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Pops the first activity the dashboard launched during setup.
        Intent first = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());

        // a report is made without being tracked for the study
        dashboard.onClickThisYearBtn(null);
        started(dashboard, EvaluationPdfActivity.class);

        drawer(dashboard, R.id.nav_settings);
        // Builds SettingsActivity from the intent the drawer click produced, so it starts as the
        // app would start it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(dashboard, SettingsActivity.class)).setup().get();
        for (int i = 0; i < settings.mAdapter.getCount(); i++) {
            // String.valueOf turns a null row type into "null", and the assertion message names
            // the offending type.
            String type = String.valueOf(settings.mAdapter.tableViewModel.getRowViewModelForIndex(i).getRowType());
            assertFalse(type, type.startsWith("ROW_SETTINGS_ZDG"));
        }
        // An empty list shows the report click queued no tracking request for the study.
        assertEquals(0, ZdgTrackingRequest.getAllRequests().size());
    }
}
