/*
 * Reads and writes the medication reminder settings (repeat interval, time of day, start date)
 * through the SkConfig singleton and keeps no state of its own. The interval is stored in hours,
 * but the UI works with an index into getModeStrings: setMode turns the index into hours and
 * getModeString turns hours back into the label. For example, index 4 is stored as 672 hours and
 * read back as names[4]. The upcoming reminder dates are computed by SkConfig and are only
 * formatted here.
 */
package de.britevex.migraene_app.model;

import de.britevex.migraene_app.utilities.SkConfig;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class MedicationReminder {

    /**
     * The order of these labels is the index order that setMode expects, from 0 for "Nie" to 5 for
     * twelve weeks.
     */
    public String[] getModeStrings() {
        String[] res = {"Nie",
                "Alle 12 Stunden",
                "Alle 24 Stunden",
                "Alle 48 Stunden",
                "Alle 4 Wochen",
                "Alle 12 Wochen"
        };
        return res;
    }

    // the stored mode is the reminder interval in hours
    public String getModeString() {
        String[] names = getModeStrings();
        // Stored hours that are not one of these six values give an empty string instead of a
        // label.
        switch (getMode()) {
            case 0:
                return names[0];
            case 12:
                return names[1];
            case 24:
                return names[2];
            case 48:
                return names[3];
            case 672:
                return names[4];
            case 2016:
                return names[5];
        }
        return "";
    }

    public int getMode() {
        return SkConfig.getInstance().getMedicationReminderMode();
    }

    /**
     * Takes a label index from 0 to 5, not hours; any other index leaves numHours at 0, so the
     * reminder is stored as "Nie".
     */
    public void setMode(int mode) {
        int numHours = 0;
        switch (mode) {
            case 0:
                numHours = 0;
                break;
            case 1:
                numHours = 12;
                break;
            case 2:
                numHours = 24;
                break;
            case 3:
                numHours = 48;
                break;
            case 4:
                numHours = 28 * 24;
                break;
            case 5:
                // 42 * 48 is 2016 hours, the same as 12 weeks * 7 days * 24 hours, so it matches
                // case 2016 in getModeString.
                numHours = 42 * 48;
                break;
        }
        SkConfig.getInstance().setMedicationReminderMode(numHours);
    }

    // returns the time in hours:minutes format
    public String getTimeString() {
        return new DateTime(getTime()).toString("HH:mm");
    }

    public int getHour() {
        // The hour and minute are read from the stored Date in Joda's default time zone, the same
        // one getTimeString formats in.
        return new DateTime(getTime()).getHourOfDay();
    }

    public int getMinute() {
        return new DateTime(getTime()).getMinuteOfHour();
    }

    public Date getTime() {
        return SkConfig.getInstance().getMedicationReminderTime();
    }

    public void setTime(Date newTime) {
        SkConfig.getInstance().setMedicationReminderTime(newTime);
    }

    public String getStartDateString() {
        return new DateTime(getStartDate()).toString("dd.MM.yyyy");
    }

    public Date getStartDate() {
        return SkConfig.getInstance().getMedicationReminderDate();
    }

    public void setStartDate(Date newStartDate) {
        SkConfig.getInstance().setMedicationReminderDate(newStartDate);
    }

    /**
     * Sets the start date and the time of day to the same instant, now rounded to the nearest
     * quarter hour, so both fields always start out consistent.
     */
    public void setDateToDefault() {
        DateTime dt = DateTime.now();
        dt = SkConfig.roundTimeToNearest15min(dt);
        setStartDate(dt.toDate());
        setTime(dt.toDate());
    }

    public String getNextDateString() {
        return SkConfig.getInstance().getNextCalculatedMedicationReminderDate().toString("dd.MM.yyyy HH:mm");
    }

    public ArrayList<String> getNextDateStrings() {
        ArrayList<String> results = new ArrayList<>();
        // Asks SkConfig for four upcoming reminder dates and formats each one with date and time.
        for (DateTime dt : SkConfig.getInstance().getNextCalculatedMedicationReminderDates(4)) {
            results.add(dt.toString("dd.MM.yyyy HH:mm"));
        }
        return results;
    }
}
