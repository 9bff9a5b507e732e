/*
 * Drives the launcher activity under Robolectric and checks what it shows and which screens it
 * starts. Each test builds a fresh DashboardActivity with setup(), which runs creation and resume,
 * and then either reads views by id or pops the next started intent from the activity's shadow.
 * Data the screen reads, such as the person, attacks and reminder settings, is written before the
 * activity is built. Tests that read started intents call SkConfig.setFirstStart() first, so that
 * no profile screen is queued ahead of the intents they check. One test pins the Joda clock, and
 * tearDown puts it back.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.navigation.NavigationView;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.Person;
import de.britevex.migraene_app.utilities.SkConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start screen, the drawer and the aura demos, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Joda's clock override is static, so a fixed time set by one test would otherwise leak into
     * every later test in the same process.
     */
    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Two launches share the app's stored state. The first launch, with no first-start mark,
     * queues LoginActivity and leaves the launch counter absent. The second launch queues nothing
     * and stores a count of 1.
     */
    @Test
    public void firstStartOpensProfileAndLaterStartsCountLaunches() {
        DashboardActivity first = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(MigraineApplication.hasContext());
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Mode 0 is MODE_PRIVATE. The rating file and its key are read directly, so the test sees
        // exactly what the launch counter stored.
        SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("androidrate_pref_file", 0);
        assertNull(rating.getAll().get("androidrate_launch_times"));
        DashboardActivity later = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // No profile screen is queued this time, because the first launch already took the
        // first-start path.
        assertNull(shadowOf(later).getNextStartedActivity());
        // The stored value is cast to Number, so the test does not depend on which boxed numeric
        // type the counter uses.
        assertEquals(1, ((Number) rating.getAll().get("androidrate_launch_times")).intValue());
    }

    @Test
    public void dashboardGreetsByNameShowsStatsHistoryAndRelaxationHint() {
        // The clock is fixed at 19:00, so the greeting is the evening one, and the 30-day count
        // and the history columns are counted back from a known day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 10, 19, 0).getMillis());
        SkConfig.getInstance().setFirstStart();
        // A reminder mode and a start the next morning at 08:00 are stored, so that the relaxation
        // hint has a time to show. The last assertion checks for that time.
        SkConfig.getInstance().setRelaxReminderMode(7);
        SkConfig.getInstance().setRelaxReminderDate(new DateTime(2026, 12, 11, 8, 0).toDate());
        SkConfig.getInstance().setRelaxReminderTime(new DateTime(2026, 12, 11, 8, 0).toDate());
        // All rows are created between start() and finish(). The realmSet$ setters write the
        // fields on the created objects while that pair is open.
        DatabaseManager.start();
        Person person = DatabaseManager.createPerson();
        person.realmSet$name("Anna Muster");
        // Three attacks fall on only two distinct days within the last 30 days. The count
        // therefore reads "2 Tage", which counts days, not attacks.
        for (int day : new int[]{2, 5, 5}) {
            Attack attack = DatabaseManager.createAttack();
            attack.realmSet$date(new DateTime(2026, 12, day, 10, 0).toDate());
        }
        // This attack lies two months before the fixed clock. It falls outside the 30-day figure
        // but still appears in the history.
        Attack older = DatabaseManager.createAttack();
        older.realmSet$date(new DateTime(2026, 10, 20, 10, 0).toDate());
        DatabaseManager.finish();

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals("Guten Abend,\nAnna", text(activity, R.id.welcome_message));
        assertEquals("2 Tage", text(activity, R.id.progressHeadacheDays30TextView));
        // Both history cells reuse the child id history_value, so each is read inside its own
        // parent. history_6 is the current month, showing 2 days with attacks. history_4 is two
        // months back, showing the one older attack.
        assertEquals("2", text(activity.findViewById(R.id.dashboard_history_6), R.id.history_value));
        assertEquals("1", text(activity.findViewById(R.id.dashboard_history_4), R.id.history_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_message).getVisibility());
        // Only the reminder time is checked inside the longer hint text.
        assertTrue(text(activity, R.id.textView2).contains("08:00"));
    }

    @Test
    public void everyDrawerItemReachesItsDestination() {
        SkConfig.getInstance().setFirstStart();
        // Items that open app screens map to their target class. Any drawer item missing from this
        // map falls to the else branch below.
        Map<Integer, String> expected = new HashMap<>();
        expected.put(R.id.nav_dashboard, DashboardActivity.class.getName());
        expected.put(R.id.nav_input, AttackInputActivity.class.getName());
        expected.put(R.id.nav_calendar, CalendarActivity.class.getName());
        expected.put(R.id.nav_evaluation, EvaluationActivity.class.getName());
        expected.put(R.id.nav_medication, MedicationListActivity.class.getName());
        expected.put(R.id.nav_test, QuickTestActivity.class.getName());
        expected.put(R.id.nav_chronification, ChronificationActivity.class.getName());
        expected.put(R.id.nav_triptan, TriptanActivity.class.getName());
        expected.put(R.id.nav_relaxation, RelaxationActivity.class.getName());
        // The three relaxation items share one screen, and so do the two aura demos. Which track
        // or video they choose is not checked here.
        expected.put(R.id.nav_relaxationShort, RelaxationActivity.class.getName());
        expected.put(R.id.nav_relaxationkids, RelaxationActivity.class.getName());
        expected.put(R.id.nav_neck, NeckTrainingActivity.class.getName());
        expected.put(R.id.nav_aurademo1, TutorialActivity.class.getName());
        expected.put(R.id.nav_aurademo2, TutorialActivity.class.getName());
        expected.put(R.id.nav_aurasimulation, AuraSimulationActivity.class.getName());
        expected.put(R.id.nav_video_therapy, TherapyYoutubeListActivity.class.getName());
        expected.put(R.id.nav_videomanual, TutorialYoutubeListActivity.class.getName());
        expected.put(R.id.nav_buddy, WebViewActivity.class.getName());
        expected.put(R.id.nav_search, ExpertSearchActivity.class.getName());
        expected.put(R.id.nav_settings, SettingsActivity.class.getName());

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        List<MenuItem> items = new ArrayList<>();
        // A top-level entry with a submenu is a group, so its children are collected instead of
        // the group itself. Only one level is flattened. Of the 29 items, 20 are in the map and
        // the remaining 9 take the else branch.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                for (int j = 0; j < item.getSubMenu().size(); j++) items.add(item.getSubMenu().getItem(j));
            } else {
                items.add(item);
            }
        }
        // Adding or removing a drawer entry changes this count and fails here, before any
        // destination is checked.
        assertEquals(29, items.size());
        for (MenuItem item : items) {
            // The item is handed straight to the listener. The 300 ms idle lets a start that was
            // posted to the main looper with a short delay run before the shadow is asked.
            activity.onNavigationItemSelected(item);
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Each call removes one intent from the queue. An intent left over from an earlier
            // item would therefore be reported against this one.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The item title serves as the failure message, so a failing assertion names the
            // drawer entry.
            assertNotNull(item.getTitle().toString(), started);
            String destination = expected.get(item.getItemId());
            if (destination != null) {
                assertEquals(item.getTitle().toString(), destination, started.getComponent().getClassName());
            } else {
                // the web pages: a browser or the app's web view
                assertTrue(item.getTitle().toString(), Intent.ACTION_VIEW.equals(started.getAction())
                        || SettingsWebViewActivity.class.getName().equals(started.getComponent().getClassName()));
            }
        }
    }

    @Test
    public void auraDemoFromTheDrawerPlaysItsVideoAndClosesAtItsEnd() {
        SkConfig.getInstance().setFirstStart();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // findItem finds the demo by id, even though it sits inside a group.
        MenuItem demo = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_aurademo2);
        dashboard.onNavigationItemSelected(demo);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The tutorial is built from the exact intent the dashboard queued, so whatever extras
        // choose the video travel with it.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) tutorial.findViewById(R.id.video));
        // A raw-resource video URI ends in the resource id. Matching that suffix checks that this
        // drawer item picks this clip.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.demo_kaleidoskop));
        // START means playback was requested during setup, without any tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Calling the completion listener by hand simulates the video reaching its end. The
        // activity must then finish itself.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(tutorial.isFinishing());
    }

    /**
     * The cast throws ClassCastException if the id is not a TextView. A missing id gives a
     * NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches only under the given view. This is needed where several included layouts reuse the
     * same child id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
