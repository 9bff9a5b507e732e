/*
 * Stores a named, dated event with a string value in Realm. It offers queries by name and date
 * range. The yearly and monthly counters count the events matching one name inside that range.
 * Instances order themselves by date, ascending.
 */
package de.britevex.migraene_app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;

public class SpecialEventCounter extends RealmObject implements Comparable<SpecialEventCounter>{

    public Date date;
    public String name;
    public String value;

    public SpecialEventCounter() {
    }

    static public ArrayList<SpecialEventCounter> getAll() {
        Realm realm = DatabaseManager.getDefaultInstance();
        // Returns every stored counter of every name, copied into a mutable list.
        RealmResults<SpecialEventCounter> specialEventCountersRealmResult = realm.where(SpecialEventCounter.class).findAll();
        return new ArrayList(Arrays.asList(specialEventCountersRealmResult.toArray()));
    }

    static public ArrayList<SpecialEventCounter> getEvents(DateTime from, DateTime to, String name) {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<SpecialEventCounter> specialEventCountersRealmResult = realm.where(SpecialEventCounter.class)
                .equalTo("name", name)
                .between("date", from.toDate(), to.toDate())
                .findAll();
        return new ArrayList(Arrays.asList(specialEventCountersRealmResult.toArray()));
    }

    static public int getCountForYear(int year, String name) {
        // Spans the first instant of the year through 23:59:59.999 on the last day, in the default
        // time zone.
        ArrayList<SpecialEventCounter> specialEventCounters = getEvents(new DateTime(year, 1, 1, 0, 0), new DateTime(year, 12, 31, 0, 0).millisOfDay().withMaximumValue(), name);
        return specialEventCounters.size();
    }

    static public int getCountForMonth(DateTime dateTime, String name) {
        // Expands the given instant to the first and last millisecond of its month.
        ArrayList<SpecialEventCounter> specialEventCounters = getEvents(dateTime.dayOfMonth().withMinimumValue().withTimeAtStartOfDay(), dateTime.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue(), name);
        return specialEventCounters.size();
    }

    @Override
    public int compareTo(SpecialEventCounter specialEventCounter) {
        // Ascending by date; a null date on either side throws NullPointerException.
        return date.compareTo(specialEventCounter.date);
    }

    public void realmSet$date(Date date) {
        this.date = date;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }
}
