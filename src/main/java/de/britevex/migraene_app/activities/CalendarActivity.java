/*
 * Shows one month of attacks both in a calendar widget and in the inherited list, and keeps the
 * two in step with the month on screen. setupCalendar wires the month-change and day-tap listeners
 * and then loads the current month. Every load goes through setupData, which refills mAttacks,
 * rebuilds the table model from it and the window title, and redraws the day decorators. Tapping a
 * day or a list row opens the input screen: for an existing attack it is handed over through the
 * static sharedAttack, and for a new one the tapped day is passed as a millisecond extra.
 * updateData reloads the month the calendar currently shows, not today's month.
 */
package de.britevex.migraene_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.CalendarDecorator;
import de.britevex.migraene_app.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;

public class CalendarActivity extends ParentListViewActivity {

    private static final String TAG = "CalendarActivity";
    private MaterialCalendarView mCalendar;

    /**
     * Set just before the input screen is opened for an existing attack; nothing in this class
     * clears it afterwards.
     */
    public static Attack sharedAttack;
    private ArrayList<Attack> mAttacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // setupCalendar ends with a setupData call that writes to mAdapter, so setup runs first.
        setup();
        setupCalendar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_eval) {
            DateTime currentDate = new DateTime(mCalendar.getCurrentDate().getDate());
            // Passes the Joda month number (1 to 12) and the full month name of the page being
            // shown, not of today.
            showEvaluationForYearAndMonth(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.toString("MMMM"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupCalendar() {
        DateTime today = new DateTime();
        setTitle(today.toString("MMMM YYYY"));

        mCalendar = findViewById(R.id.calendarView);
        mCalendar.setTopbarVisible(false);
        mCalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                DateTime d = new DateTime(date.getDate());
                // The title is set before setupData because getTableViewModel reads it back into
                // the table model.
                setTitle(d.toString("MMMM YYYY"));
                setupData(d);
            }
        });

        mCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Clearing the selection keeps the tapped day from staying highlighted once the
                // input screen opens.
                widget.clearSelection();
                final ArrayList<Attack> attacksForDay = Attack.getAttacksForDay(new DateTime(date.getDate()));
                // Only the first attack of the day is opened from here; any others on the same day
                // are reached through the list.
                if (attacksForDay != null && attacksForDay.size() > 0) {
                    Attack a = attacksForDay.get(0);
                    Log.i(Utils.TAG, "[CalendarActivity] onDateSelected: show attack" + a.realmGet$date());
                    showAttack(a);
                } else {
                    Log.i(Utils.TAG, "[CalendarActivity] onDateSelected: new attack" + date);
                    Intent intent = new Intent(CalendarActivity.this, AttackInputActivity.class);
                    // The new-attack path sends the day as epoch milliseconds under "date", while
                    // the existing-attack path in showAttack sends no extra.
                    intent.putExtra("date", date.getDate().getTime());
                    startActivityForResult(intent, ACTIVITY_SCREEN_INPUT);
                }
            }
        });
        setupData(today);
    }

    protected TableViewModel getTableViewModel() {
        return TableViewModel.getCalendarTableViewModel(mAttacks, getTitle().toString());
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Row 0 maps to no attack and row p maps to mAttacks[p-1], so row 1 opens the
                // first attack; rows past mAttacks.size() are ignored.
                if (position == 0) {
                    return;
                } else if (position <= mAttacks.size()) {
                    Object o = mAttacks.get(position - 1);
                    if (o instanceof Attack) {
                        showAttack((Attack) o);
                    }
                }
            }
        };
    }

    private void showAttack(Attack a) {
        CalendarActivity.sharedAttack = a;
        Intent intent = new Intent(this, AttackInputActivity.class);
        startActivityForResult(intent, ACTIVITY_SCREEN_INPUT);
    }

    private void reload() {
        setupData(new DateTime(mCalendar.getCurrentDate().getDate()));
    }

    private void setupData(DateTime month) {
        // mAttacks is replaced and sorted before getTableViewModel reads it, and the decorators
        // come last so they match the new list.
        mAttacks = Attack.getAttacksForMonth(month);
        Collections.sort(mAttacks);
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();

        addDecorators();
    }

    /**
     * Keyed by calendar day, so several attacks on one day leave only the one that comes last in
     * mAttacks, and each day then gets exactly one decorator.
     */
    private HashMap<CalendarDay, Attack> getDays(final ArrayList<Attack> list) {
        HashMap<CalendarDay, Attack> days = new HashMap<>();

        for (Attack a : list) {
            days.put(CalendarDay.from(a.realmGet$date()), a);
        }

        return days;
    }

    private void addDecorator() {
        CalendarDecorator d;
        for (Attack a : getDays(mAttacks).values()) {
            d = new CalendarDecorator(a, this);
            mCalendar.addDecorator(d);
        }
    }
    private void addDecorators() {
        // Old decorators are dropped first, otherwise days from the previous month would stay
        // marked.
        mCalendar.removeDecorators();
        addDecorator();
    }

    protected void updateData() {
        reload();
    }

}
