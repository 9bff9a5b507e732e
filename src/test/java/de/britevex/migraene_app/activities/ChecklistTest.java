/*
 * Robolectric tests open the chronification checklist, the quick test and the triptan screen from
 * the dashboard's drawer, then tick rows and check how each screen's verdict and progress bar
 * follow the answers. fromDrawer selects the drawer item, runs the main looper for 300 ms and
 * builds the screen the dashboard started. rows finds positions by view-model class, so the
 * checklist and quick-test assertions do not hard-code their layout. The triptan test, by
 * contrast, clicks fixed row positions.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TwoLabelRowViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;
import de.britevex.migraene_app.utilities.SkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chronification checklist, the quick test and the triptan threshold, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /** Picks the drawer item on a later start's dashboard and builds the screen it starts. */
    private static <T extends ParentListViewActivity> T fromDrawer(int navItem, Class<T> screen) {
        SkConfig.getInstance().setFirstStart();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        // The started intent is read only after the main looper's work for the next 300 ms has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // Fails if the drawer item started any other screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static List<Integer> rows(ParentListViewActivity a, Class<?> type) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < a.mAdapter.getCount(); i++) {
            // Positions are adapter indexes, which are also the list positions that
            // performItemClick takes.
            if (type.isInstance(a.mAdapter.getItem(i))) positions.add(i);
        }
        return positions;
    }

    private static void click(ParentListViewActivity a, int position) {
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    private static String rowValue(ParentListViewActivity a, int position) {
        ListView list = a.findViewById(R.id.listView);
        // getView builds a fresh row, so the value does not depend on which rows are on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private static String verdict(ParentActivity a) {
        // Both the checklist and the triptan screen show their verdict in the view with id
        // textView.
        return ((TextView) a.findViewById(R.id.textView)).getText().toString();
    }

    private static void pickInDialog(int item) {
        ListView answers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        answers.performItemClick(null, item, item);
    }

    @Test
    public void chronificationRiskFallsAsMoreHabitsAreTicked() {
        ChronificationActivity checklist = fromDrawer(R.id.nav_chronification, ChronificationActivity.class);
        List<Integer> items = rows(checklist, YesNoRowViewModel.class);
        // The checklist has 29 yes/no items, and its progress bar shows how many are still
        // unticked: 29 minus the ticked count.
        assertEquals(29, items.size());
        ProgressBar progress = checklist.findViewById(R.id.progress);
        // ticked items -> risk level, at each limit of the levels
        int[] ticked = {0, 15, 16, 20, 21, 25, 26, 29};
        // Read in pairs with ticked: 0–15 gives very high, 16–20 high, 21–25 medium and 26–29 low.
        int[] level = {R.string.chronification_label_veryhigh, R.string.chronification_label_veryhigh,
                R.string.chronification_label_high, R.string.chronification_label_high,
                R.string.chronification_label_medium, R.string.chronification_label_medium,
                R.string.chronification_label_low, R.string.chronification_label_low};
        // done carries over between steps, so each step ticks only the items up to its next count.
        // A click toggles, so no item is clicked twice inside this loop.
        for (int k = 0, done = 0; k < ticked.length; k++) {
            while (done < ticked[k]) click(checklist, items.get(done++));
            assertEquals("ticked " + ticked[k], checklist.getString(level[k]), verdict(checklist));
            assertEquals(29 - ticked[k], progress.getProgress());
        }
        for (int i = 0; i < 4; i++) click(checklist, items.get(i)); // unticked: 25 left
        // Clicking the first four again unticks them, taking the count from 29 to 25, back into
        // the medium band.
        assertEquals(checklist.getString(R.string.chronification_label_medium), verdict(checklist));
    }

    @Test
    public void quickTestCountsEachSectionOnItsOwn() {
        QuickTestActivity test = fromDrawer(R.id.nav_test, QuickTestActivity.class);
        List<Integer> items = rows(test, YesNoRowViewModel.class);
        // One result row per section. results.get(0) belongs to the migraine section and
        // results.get(1) to the tension section.
        List<Integer> results = rows(test, TwoLabelRowViewModel.class);
        assertEquals(4, results.size());
        String yes = test.getString(R.string.yes), no = test.getString(R.string.no);

        click(test, items.get(0)); // one statement of the migraine section
        // A single statement is not enough for the migraine section's result.
        assertEquals(no, rowValue(test, results.get(0)));
        click(test, items.get(1)); // two make it probable
        assertEquals(yes, rowValue(test, results.get(0)));
        click(test, results.get(0) + 3); // one of the tension section (past result, spacer, header)
        assertEquals(no, rowValue(test, results.get(1)));
        click(test, items.get(1)); // unticked again
        // Unticking leaves one statement, below the two the section needs.
        assertEquals(no, rowValue(test, results.get(0)));
    }

    @Test
    public void triptanThresholdIsReachedFromFivePoints() {
        TriptanActivity triptan = fromDrawer(R.id.nav_triptan, TriptanActivity.class);
        ProgressBar progress = triptan.findViewById(R.id.progress);
        String reached = triptan.getString(R.string.triptan_label_reached);
        String notReached = triptan.getString(R.string.triptan_label_notreached);
        // Nothing is answered yet, so the score is 0 and below the threshold.
        assertEquals(notReached, verdict(triptan));

        // The rows sit at fixed positions: 1 intensity, 2 location, 3 character, and 5 to 7 the
        // yes/no symptoms.
        click(triptan, 1); // intensity
        pickInDialog(2); // severe: 2 points
        assertEquals(triptan.getString(R.string.triptan_label_severe), rowValue(triptan, 1));
        click(triptan, 2); // location
        pickInDialog(1); // unilateral: 2 points
        // 2 + 2 = 4 points, one short of the threshold.
        assertEquals(4, progress.getProgress());
        assertEquals(notReached, verdict(triptan));

        click(triptan, 7); // sensitivity to light and noise: 1 point
        assertEquals(5, progress.getProgress());
        // 4 + 1 = 5 points reaches it.
        assertEquals(reached, verdict(triptan));
        click(triptan, 5); // worse on activity: 2 points
        click(triptan, 6); // nausea: 2 points
        click(triptan, 3); // character
        pickInDialog(1); // stabbing: 2 points
        // 5 + 2 + 2 + 2 = 11, so the bar keeps counting past the threshold.
        assertEquals(11, progress.getProgress());
    }
}
