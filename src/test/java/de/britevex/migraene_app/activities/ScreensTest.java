/*
 * Drives single screens of the app through Robolectric: the settings web page, the profile on
 * first start, the medication list and its input form, the medication reminder, the WHODAS
 * questionnaire, the expert legend, neck training and playlists, and the aura camera preview.
 * Robolectric does not launch started activities by itself. So a screen opened for a result is
 * built by hand from the intent the caller recorded, and its result is handed back with
 * receiveResult. Tests that need the video service start a LocalServicesServer and point SkConfig
 * at it. tearDown stops that server and clears SkConfig's static instance.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.SpecialEventCounter;
import de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES;
import de.britevex.migraene_app.model.WhodasScore;
import de.britevex.migraene_app.model.YoutubeVideo;
import de.britevex.migraene_app.utilities.CameraPreview;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.ViewModelInputAdapter;

import localservices.LocalServicesServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Application context used for system services, strings and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startServices, so it stays null in tests that need no local server.
     */
    private LocalServicesServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        // SkConfig's private static "instance" field is set back to null by reflection, so no
        // SkConfig built during this test is left in it for the next test.
        Field f = SkConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the tasks queued on the main looper that are due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the list row at position, passing null as the row view and position as both position
     * and id.
     */
    private static void clickPosition(ParentListViewActivity a, int position) {
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** The text of the TextView id in the row view the list shows at position. */
    private static String rowText(ParentListViewActivity a, int position, int id) {
        // The row view is built from the adapter with no view to reuse, so the row need not be on
        // screen.
        ListView list = a.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Starts the activity the last startActivityForResult asked for, checking its request code. */
    private static <T extends ParentActivity> ActivityController<T> openForResult(ParentActivity from, Class<T> screen, int requestCode) {
        // Takes the next intent started for a result and checks its target class and request code.
        // It then builds that screen through setup, so the screen is created, started and resumed.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    private static View header(ParentActivity a) {
        // The drawer's first header view, which holds the user name.
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static void pickInDialog(int item) {
        // Clicks the answer at the zero-based position item in the latest alert dialog's list.
        ListView answers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        answers.performItemClick(null, item, item);
    }

    @Test
    public void settingsPageLoadsItsUrlUnderItsTitle() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The imprint row starts SettingsWebViewActivity. Built from that intent, the activity
        // loads the bundled imprint page into its WebView and takes its title from the imprint
        // title string.
        AttackInputTest.clickRow(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_IMPRINT);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsWebViewActivity.class.getName(), started.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(SettingsWebViewActivity.class, started).setup().get();
        assertEquals("file:///android_asset/html/imprint.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.settings_imprint_title), page.getTitle().toString());
    }

    @Test
    public void profileSavedOnFirstStartIsGreetedByFirstName() {
        // the study has ended, so the first start opens the profile
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Without setFirstStart the dashboard starts the login screen for a result with
        // ACTIVITY_SCREEN_LOGIN.
        IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(ParentActivity.ACTIVITY_SCREEN_LOGIN, started.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Anna Muster");
        // The home button finishes the profile screen, and its result code and intent are handed
        // back to the dashboard by hand.
        login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(login.isFinishing());
        shadowOf(dashboard).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The welcome text ends with the first word of the saved name after a comma and line
        // break, while the drawer header shows the full name.
        assertTrue(((TextView) dashboard.findViewById(R.id.welcome_message)).getText().toString().endsWith(",\nAnna"));
        assertEquals("Anna Muster", ((TextView) header(dashboard).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void profileOpenedOnSettingsDoesNotRunTheImportOnItsReturn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.showLoginScreen(); // as a tap on the drawer header does
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(settings).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Handing the profile result back to settings must show no toast; the test takes that as
        // the sign that no import ran.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void medicationAddedWithDatesAppearsInTheList() {
        ActivityController<MedicationListActivity> ctl = Robolectric.buildActivity(MedicationListActivity.class).setup();
        MedicationListActivity list = ctl.get();
        // The add menu item opens the input form for a result with
        // ACTIVITY_SCREEN_MEDICATION_INPUT.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_add));
        MedicationInputActivity input = openForResult(list, MedicationInputActivity.class, ParentActivity.ACTIVITY_SCREEN_MEDICATION_INPUT).get();

        ListView rows = input.findViewById(R.id.listView);
        // Row 1 of the form holds the name field, and the name is typed into that row's EditText.
        View nameRow = rows.getAdapter().getView(1, null, rows);
        ((EditText) nameRow.findViewById(R.id.textInput)).setText("Topamax");
        // Each entry is the row position, then the year, month and day for the date picker.
        // DatePicker months start at 0, so 2 and 5 give March 1 and June 30, shown below as
        // 01.03.24 - 30.06.24.
        int[][] dates = {{3, 2024, 2, 1}, {4, 2024, 5, 30}};
        for (int[] d : dates) {
            clickPosition(input, d[0]);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(d[1], d[2], d[3]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the picker's callbacks update the form before the next row is tapped.
            idle();
        }
        clickPosition(input, 5); // save
        assertTrue(input.isFinishing());
        // The form's result goes back to the list, which then shows the new entry.
        shadowOf(list).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        // The list has one row more than the single stored medication, and that medication's dates
        // and name are read from row 1.
        assertEquals(2, list.mAdapter.getCount());
        assertEquals("01.03.24 - 30.06.24", rowText(list, 1, R.id.title));
        assertEquals("Topamax", rowText(list, 1, R.id.value));
        assertEquals(1, Medication.getAllMedications().size());
    }

    @Test
    public void closingANewMedicationStoresNothing() {
        MedicationListActivity list = Robolectric.buildActivity(MedicationListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        MedicationInputActivity input = openForResult(list, MedicationInputActivity.class, ParentActivity.ACTIVITY_SCREEN_MEDICATION_INPUT).get();
        // Back on a new, unsaved form leaves the medication table empty.
        input.onBackPressed();
        assertEquals(0, Medication.getAllMedications().size());
    }

    @Test
    public void medicationReminderSetHereIsArmed() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AttackInputTest.clickRow(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MEDICATION_REMINDER);
        // The reminder screen is opened with request code 4722.
        ActivityController<MedicationReminderSettingsActivity> ctl = openForResult(settings, MedicationReminderSettingsActivity.class, 4722);
        // On this screen the ROW_RELAX_MODE row holds the reminder interval, and answer position 2
        // stores 24 hours.
        AttackInputTest.clickRow(ctl.get(), VIEW_MODEL_ROW_TYPES.ROW_RELAX_MODE);
        pickInDialog(2); // every 24 hours
        // The screen is paused and stopped before the config and the alarm are read.
        ctl.pause().stop();

        SkConfig sk = SkConfig.getInstance();
        assertEquals(24, sk.getMedicationReminderMode());
        // The next alarm must fire a PendingIntent whose saved intent carries the medication
        // action, at the time SkConfig computes for the next reminder.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals("de.britevex.medication", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(sk.getNextCalculatedMedicationReminderDate().getMillis(), alarm.getTriggerAtMs());
    }

    @Test
    public void whodasAnsweredAndSavedIsAScoreOnlyOncePerMonth() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AttackInputTest.clickRow(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_WHODAS);
        WhodasActivity whodas = openForResult(settings, WhodasActivity.class, ParentActivity.ACTIVITY_SCREEN_WHODAS_ACTIVITY).get();
        // Opening the questionnaire first shows the whodas_firstinfo message.
        assertEquals(whodas.getString(R.string.whodas_firstinfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Position 3 is the first question. Answer position 3 is stored as value 4 and shown as
        // the whodas_answer4 text.
        clickPosition(whodas, 3); // the first question
        pickInDialog(3); // "schwer"
        assertEquals(whodas.getString(R.string.whodas_answer4), rowText(whodas, 3, R.id.value));
        AttackInputTest.clickRow(whodas, VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE);
        assertTrue(whodas.isFinishing());

        ArrayList<WhodasScore> scores = WhodasScore.getAll();
        assertEquals(1, scores.size());
        assertEquals(4, scores.get(0).question1);
        // The score for this single answer is 3 / 48 * 100, about 6.25.
        assertEquals(3f / 48 * 100, scores.get(0).getScore(), 0.001);

        // A second WhodasActivity opened in the same month shows whodas_lastnew instead of the
        // first-info message.
        Robolectric.buildActivity(WhodasActivity.class).setup();
        assertEquals(whodas.getString(R.string.whodas_lastnew), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void legendFromTheExpertSearchListsTheEightCategories() {
        ExpertSearchActivity search = Robolectric.buildActivity(ExpertSearchActivity.class).setup().get();
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        ExpertLegendActivity legend = openForResult(search, ExpertLegendActivity.class, ParentActivity.ACTIVITY_SCREEN_EXPERT_LEGEND).get();

        int[] categories = {R.string.category_Internal, R.string.category_Neurology, R.string.category_Orthopedics,
                R.string.category_Neurosurgery, R.string.category_Anesthesiology, R.string.category_General,
                R.string.category_YouthPsychatry, R.string.category_Others};
        // One row comes ahead of the categories, then each category title appears in the order
        // given, at rows 1 to 8.
        assertEquals(1 + categories.length, legend.mAdapter.getCount());
        for (int i = 0; i < categories.length; i++) {
            assertEquals(legend.getString(categories[i]), rowText(legend, i + 1, R.id.title));
        }
    }

    private String startServices() {
        // Port 0 is passed and the actual port is read back from the server. The video service URL
        // then points at localhost on that port, and the server is kept for tearDown.
        server = LocalServicesServer.start(0);
        String base = "http://localhost:" + server.getPort();
        SkConfig.getInstance().setVideoServiceUrl(base);
        return base;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and idles the main looper between checks, so callbacks posted to it
        // can run. After 10 s the final assert fails the test.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void neckTrainingFromTheDrawerListsItsVideosAndATapPlaysAndCountsIt() throws Exception {
        startServices();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        MenuItem neck = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_neck);
        dashboard.onNavigationItemSelected(neck);
        // Advancing the looper by 300 ms lets the drawer's navigation start its activity.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        Intent started;
        // Skips any other intents the dashboard started first. started ends as null if none
        // targets NeckTrainingActivity, which fails the assert below.
        do {
            started = shadowOf(dashboard).getNextStartedActivity();
        } while (started != null && !NeckTrainingActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);

        final NeckTrainingActivity neckTraining = Robolectric.buildActivity(NeckTrainingActivity.class, started).setup().get();
        // The list fills from the local server after setup, so the test waits for its six rows;
        // row 0 is titled "Aufwärmen".
        await(() -> neckTraining.mAdapter.getCount() == 6);
        assertEquals("Aufwärmen", rowText(neckTraining, 0, R.id.title));

        // Tapping row 1 starts an ACTION_VIEW intent for the video and records one
        // SpecialEventCounter under EVENT_NAME, with the video id as its value.
        clickPosition(neckTraining, 1);
        Intent video = shadowOf(neckTraining).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("nt02neigen"));
        ArrayList<SpecialEventCounter> events = SpecialEventCounter.getAll();
        assertEquals(1, events.size());
        assertEquals(NeckTrainingActivity.EVENT_NAME, events.get(0).name);
        assertEquals("nt02neigen", events.get(0).value);
    }

    @Test
    public void playlistIsIndexedFromZeroAndAnUnknownOneGivesNull() throws Exception {
        startServices();
        // Each callback writes its own slot, with the list or null, and sets its own done flag;
        // the unknown id "PLunbekannt" is expected to give null.
        final Object[] result = new Object[2];
        final boolean[] done = new boolean[2];
        YoutubeListActivity.loadYoutubePlayList(app.getString(R.string.yt_play_list_tutorial), app, list -> { result[0] = list; done[0] = true; });
        YoutubeListActivity.loadYoutubePlayList("PLunbekannt", app, list -> { result[1] = list; done[1] = true; });
        await(() -> done[0] && done[1]);

        // The tutorial playlist has three videos, indexed from 0, each with a thumbnail given as
        // an http URL.
        ArrayList<YoutubeVideo> videos = (ArrayList<YoutubeVideo>) result[0];
        assertEquals(3, videos.size());
        assertEquals(0, videos.get(0).index);
        assertEquals("an01eintrag", videos.get(0).videoId);
        assertTrue(videos.get(2).thumb.startsWith("http"));
        assertNull(result[1]);
    }

    @Test
    public void auraSimulationShowsTheCameraPreview() throws Exception {
        // Camera permission is granted before setup, and the screen must then hold a CameraPreview
        // as the first child of camera_preview.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AuraSimulationActivity> ctl = Robolectric.buildActivity(AuraSimulationActivity.class).setup();
        AuraSimulationActivity aura = ctl.get();
        View preview = ((FrameLayout) aura.findViewById(R.id.camera_preview)).getChildAt(0);
        assertTrue(preview instanceof CameraPreview);

        // The private mCamera field is read by reflection to reach the Camera's shadow.
        Field f = AuraSimulationActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(aura);
        ((CameraPreview) preview).surfaceCreated(((CameraPreview) preview).getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        ctl.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
