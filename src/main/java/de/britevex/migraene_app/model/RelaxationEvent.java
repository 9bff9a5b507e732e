/*
 * Models a finished relaxation session stored with Realm and answers queries over all stored
 * sessions. Each query reads through DatabaseManager.getDefaultInstance() and copies the Realm
 * results into a plain ArrayList. The date-range helpers all funnel into getEvents, and the
 * monthly and yearly counters are just the size of that list. The frequency helpers work on a list
 * the caller supplies, counting distinct calendar months to get events per month. Badges are kept
 * as an int ordinal, so the order of the Badge constants is part of the stored data.
 */
package de.britevex.migraene_app.model;

import android.util.Log;

import de.britevex.migraene_app.utilities.Utils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public class RelaxationEvent extends RealmObject {

    public Date date;
    public float duration;
    public float maxPlaybackTime;
    /**
     * Ordinal of the Badge constant; reordering or inserting Badge constants changes which badge
     * already stored rows map to.
     */
    public int badgeType;

    public RelaxationEvent() {}

    public void setBadge(Badge badge) {
        badgeType = badge.ordinal();
    }

    public Badge getBadge() {
        // Indexes Badge.values() by the stored ordinal, so a stored value outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        return Badge.values()[badgeType];
    }

    static public ArrayList<RelaxationEvent> getAllEventsSortedByDate() {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<RelaxationEvent> results = realm.where(RelaxationEvent.class).findAll();
        // Copies the results into a mutable list so they can be sorted in place without touching
        // the Realm results.
        ArrayList<RelaxationEvent> events = new ArrayList(Arrays.asList(results.toArray()));

        // newest first
        Collections.sort(events, new Comparator<RelaxationEvent>() {
            @Override
            public int compare(RelaxationEvent event1, RelaxationEvent event2) {
                // Arguments are swapped, giving descending order; an event with a null date throws
                // NullPointerException here.
                return event2.date.compareTo(event1.date);
            }
        });
        return events;
    }

    static public ArrayList<RelaxationEvent> getEventsWithAchievements() {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<RelaxationEvent> results = realm.where(RelaxationEvent.class)
                .greaterThan("badgeType", 0)
                .findAll();
        return new ArrayList(Arrays.asList(results.toArray()));
    }

    static public ArrayList<RelaxationEvent> getEvents(DateTime from, DateTime to) {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<RelaxationEvent> results = realm.where(RelaxationEvent.class)
                .between("date", from.toDate(), to.toDate())
                .findAll();
        return new ArrayList(Arrays.asList(results.toArray()));
    }

    static public ArrayList<RelaxationEvent> getEventsForMonthWithDate(DateTime dateTime) {
        // Expands the given instant to its whole month. For any day in a 30-day month, this gives
        // day 1 at 00:00:00.000 through day 30 at 23:59:59.999, in the DateTime's own zone.
        return getEvents(dateTime.dayOfMonth().withMinimumValue().withTimeAtStartOfDay(), dateTime.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue());
    }

    static public int getCountForYear(int year) {
        // Covers the first instant of the first day of the year through 23:59:59.999 on the last
        // day, using the default time zone.
        ArrayList<RelaxationEvent> relaxationEvents = getEvents(new DateTime(year, 1, 1, 0, 0), new DateTime(year, 12, 31, 0, 0).millisOfDay().withMaximumValue());
        return relaxationEvents.size();
    }

    static public int getCountForMonth(DateTime dateTime) {
        // Uses the same month bounds as getEventsForMonthWithDate, but returns only the count.
        ArrayList<RelaxationEvent> relaxationEvents = getEvents(dateTime.dayOfMonth().withMinimumValue().withTimeAtStartOfDay(), dateTime.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue());
        return relaxationEvents.size();
    }

    static public Set<Badge> getAllAchievements() {
        // The set collapses duplicates, so a badge earned in several sessions appears once.
        Set<Badge> achievements = new HashSet<>();
        ArrayList<RelaxationEvent> events = getEventsWithAchievements();
        for (RelaxationEvent event : events) {
            Badge badge = event.getBadge();
            if (badge != Badge.None) {
                achievements.add(badge);
            }
        }
        return achievements;
    }

    // number of distinct months that contain at least one event
    static public int getRelaxationDurationInMonth(ArrayList<RelaxationEvent> relaxationEvents) {
        // With fewer than two events the result is 0, even though a single event lies in one
        // month.
        if (relaxationEvents.size() < 2) {
            return 0;
        }
        Set<String> monthYearSet = new HashSet<>();
        for (RelaxationEvent relaxationEvent : relaxationEvents) {
            DateTime dateTime = new DateTime(relaxationEvent.date);
            // Builds the key from the year and an unpadded month number, taken in the default time
            // zone; the dash keeps different year and month pairs from forming the same key.
            String monthYearString = "" + dateTime.getYear() + "-" + dateTime.getMonthOfYear();
            monthYearSet.add(monthYearString);
        }
        return monthYearSet.size();
    }

    static public float getRelaxationFrequency(ArrayList<RelaxationEvent> relaxationEvents) {
        float relaxationFrequency = 0;
        if (relaxationEvents.size() >= 2) {
            int relaxationDurationInMonth = RelaxationEvent.getRelaxationDurationInMonth(relaxationEvents);
            if (relaxationDurationInMonth != 0) {
                // Events per distinct month. For example, 6 events spread over 3 months give 2.0;
                // fewer than two events, or zero months, leave 0.
                relaxationFrequency = (float) relaxationEvents.size() / relaxationDurationInMonth;
            }
        }
        return relaxationFrequency;
    }

    static public void createDummyData() {
        Log.i(Utils.TAG, "[RelaxationEvent] createDummyData: ");
        // Every creation and field assignment sits between DatabaseManager.start() and finish().
        DatabaseManager.start();

        RelaxationEvent relaxationEvent = DatabaseManager.createRelaxationEvent();
        // The deprecated Date constructor counts the year from 1900 and takes a zero-based month,
        // interpreted in local time.
        relaxationEvent.date = new Date(2023 - 1900, Calendar.OCTOBER, 22, 8, 0, 0);
        relaxationEvent.duration = 122;
        relaxationEvent.maxPlaybackTime = 133;

        RelaxationEvent relaxationEvent2 = DatabaseManager.createRelaxationEvent();
        relaxationEvent2.date = new Date(2023 - 1900, Calendar.OCTOBER, 23, 8, 0, 0);
        relaxationEvent2.duration = 122;
        relaxationEvent2.maxPlaybackTime = 133;

        RelaxationEvent relaxationEvent3 = DatabaseManager.createRelaxationEvent();
        relaxationEvent3.date = new Date(2023 - 1900, Calendar.OCTOBER, 24, 8, 0, 0);
        relaxationEvent3.duration = 122;
        relaxationEvent3.maxPlaybackTime = 133;

        RelaxationEvent relaxationEvent4 = DatabaseManager.createRelaxationEvent();
        // Uses the same timestamp as the third event, so two events share one day.
        relaxationEvent4.date = new Date(2023 - 1900, Calendar.OCTOBER, 24, 8, 0, 0);
        relaxationEvent4.duration = 122;
        relaxationEvent4.maxPlaybackTime = 133;

        DatabaseManager.finish();
    }

    public void realmSet$date(Date date) {
        this.date = date;
    }

    /**
     * The int argument is widened to the float field.
     */
    public void realmSet$maxPlaybackTime(int maxPlaybackTime) {
        this.maxPlaybackTime = maxPlaybackTime;
    }

    public void realmSet$duration(int duration) {
        this.duration = duration;
    }
}
