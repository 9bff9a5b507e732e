/*
 * A Robolectric test opens the calendar through the dashboard's drawer and checks its month title,
 * attack list, day decorations, taps on days, month paging and the monthly report. The calendar
 * library's day views are reached by reflection: the view tree is searched for the visible DayView
 * of a date, and its private customBackground is compared with the app's drawables by
 * ConstantState. Attacks are seeded with AttackInputTest.store, and started screens are built with
 * its follow helper.
 */
package de.britevex.migraene_app.activities;

import static de.britevex.migraene_app.activities.AttackInputTest.follow;
import static de.britevex.migraene_app.activities.AttackInputTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calendar from the drawer, its days, list, taps, months and monthly report. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The shown day view of that date in the calendar's current month page. */
    private static View dayView(View root, DateTime date) throws Exception {
        // Hidden day views are skipped. The view's date comes from its getDate through reflection
        // and is compared as a CalendarDay, which ignores the time of day.
        if (root.getClass().getSimpleName().equals("DayView") && root.getVisibility() == View.VISIBLE) {
            Method getDate = root.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (CalendarDay.from(date.toDate()).equals(getDate.invoke(root))) return root;
        }
        // Depth-first search over the children: the first match wins, and null means the date is
        // not shown on the page.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), date);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the day view draws behind its number (its decoration), or null. */
    private static Drawable.ConstantState mark(View day) throws Exception {
        Field f = day.getClass().getDeclaredField("customBackground");
        f.setAccessible(true);
        Drawable d = (Drawable) f.get(day);
        // ConstantState is compared because each getDrawable call returns a new Drawable, while
        // drawables loaded from the same resource share one constant state.
        return d == null ? null : d.getConstantState();
    }

    private static Drawable.ConstantState drawable(View in, int id) {
        return in.getContext().getDrawable(id).getConstantState();
    }

    /** The text of the view id in the row the list shows at position. */
    private static String text(ParentListViewActivity a, int position, int id) {
        ListView list = a.findViewById(R.id.listView);
        // getView builds a fresh row for that position, so the text does not depend on which rows
        // the list has laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void calendarFromTheDrawerShowsDecoratesOpensAndReportsItsMonth() throws Exception {
        // Two attacks fall in the current month, on day 1 at 8:00 and on day 2 at 9:00. A third
        // falls three days before the first, in the previous month.
        DateTime first = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
        store(first.plusHours(8), 4, null);
        store(first.plusDays(1).plusHours(9), 1, "Ibu[1]");
        store(first.minusDays(3), 2, null);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_calendar));
        // follow only sees intents that have already been started, so the main looper's work for
        // the next 300 ms is run first.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        CalendarActivity calendar = follow(dashboard, CalendarActivity.class);
        MaterialCalendarView month = calendar.findViewById(R.id.calendarView);

        assertEquals(first.toString("MMMM YYYY"), calendar.getTitle().toString());
        assertEquals(3, calendar.mAdapter.getCount()); // header and this month's two attacks, by date
        assertEquals("1", text(calendar, 1, R.id.day));
        // The row's day field shows only the day of the month, and its title shows the attack's
        // type and duration.
        assertEquals("Migräne für 1h", text(calendar, 1, R.id.title));
        assertEquals("2", text(calendar, 2, R.id.day));
        // Intensity 4 gives day 1 the severe border and intensity 1 gives day 2 the mild one. Day
        // 3 has no attack and therefore no background.
        assertEquals(drawable(month, R.drawable.cal_circle_border_intensity_severe), mark(dayView(month, first)));
        assertEquals(drawable(month, R.drawable.cal_circle_border_intensity_mild), mark(dayView(month, first.plusDays(1))));
        assertNull(mark(dayView(month, first.plusDays(2))));

        // a tap on a day with an attack edits it, on an empty day adds one for that day
        dayView(month, first).performClick();
        AttackInputActivity edit = follow(calendar, AttackInputActivity.class);
        // Row 3 of the edit screen shows the stored intensity 4 as "Sehr stark".
        assertEquals("Sehr stark", text(edit, 3, R.id.value));
        edit.onBackPressed();
        // Backing out of the edit leaves the day with its single attack.
        assertEquals(1, Attack.getAttacksForDay(first).size());
        dayView(month, first.plusDays(2)).performClick();
        AttackInputActivity add = follow(calendar, AttackInputActivity.class);
        // On an empty day the new input's date row, at position 1, is preset to the tapped day.
        assertEquals(first.plusDays(2).toString("dd.MM.yyyy"), text(add, 1, R.id.value));
        add.onBackPressed();

        month.goToPrevious();
        // The month change reaches the title and the list through the main looper, so the looper
        // is idled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.minusMonths(1).toString("MMMM YYYY"), calendar.getTitle().toString());
        // The header plus the one attack three days before the first.
        assertEquals(2, calendar.mAdapter.getCount());
        // Intensity 2 gets the medium border.
        assertEquals(drawable(month, R.drawable.cal_circle_border_intensity_medium), mark(dayView(month, first.minusDays(3))));

        // The report covers the month currently shown, the previous one after paging, not the
        // current month.
        assertTrue(shadowOf(calendar).clickMenuItem(R.id.action_eval));
        Intent report = shadowOf(calendar).getNextStartedActivity();
        assertEquals(EvaluationPdfActivity.class.getName(), report.getComponent().getClassName());
        DateTime shown = first.minusMonths(1);
        assertEquals("Migräne-App Auswertung " + shown.toString("MMMM") + " " + shown.getYear(), report.getStringExtra("title"));
        // The PDF has already been written into the app's files directory when the viewer is
        // started, so it must be non-empty.
        File pdf = new File(calendar.getFilesDir(), report.getStringExtra("filename"));
        assertTrue(pdf.length() > 0);
    }
}
