/*
 * Holds the relaxation reminder settings while the user edits them. The constructor reads the
 * mode, start date and time from the SkConfig singleton. Setters change only this object until
 * syncWithSettings writes all three values back. The mode is an int: 0 means none, 1 to 6 mean
 * every n days, and 7 means weekly. SkConfig computes the rounding of the default time and the
 * next due date.
 */
package de.britevex.migraene_app.model;

import de.britevex.migraene_app.utilities.SkConfig;

import java.util.Date;

import org.joda.time.DateTime;

public class RelaxationReminder {
    private int mode;
    private Date startDate;
    private Date startTime;

    public RelaxationReminder() {
        this.mode = SkConfig.getInstance().getRelaxReminderMode();
        this.startDate = SkConfig.getInstance().getRelaxReminderDate();
        this.startTime = SkConfig.getInstance().getRelaxReminderTime();
    }

    public String[] getModeStrings() {
        // The array index equals the mode value for modes 0 to 7, so a picker position can be
        // stored directly as the mode.
        return new String[]{
                "Nie",
                "Jeden Tag",
                "Jeden 2. Tag",
                "Jeden 3. Tag",
                "Jeden 4. Tag",
                "Jeden 5. Tag",
                "Jeden 6. Tag",
                "Jede Woche"
        };
    }

    public String getModeString() {
        String string = "";
        switch (this.getMode()) {
            // Mode -1 and any value outside 0 to 7 produce an empty string.
            case -1:
                string = "";
                break;
            case 0:
                string = "Nie";
                break;
            case 1:
                string = "Jeden Tag";
                break;
            case 2:
                string = "Jeden 2. Tag";
                break;
            case 3:
                string = "Jeden 3. Tag";
                break;
            case 4:
                string = "Jeden 4. Tag";
                break;
            case 5:
                string = "Jeden 5. Tag";
                break;
            case 6:
                string = "Jeden 6. Tag";
                break;
            case 7:
                string = "Jede Woche";
                break;
            default:
        }
        return string;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTimeString() {
        // Formats in the default time zone; with a null time, Joda's DateTime constructor takes
        // the current instant.
        DateTime dateTime = new DateTime(this.getTime());

        return dateTime.toString("HH:mm");
    }

    public int getHour() {
        DateTime dateTime = new DateTime(this.getTime());

        return dateTime.getHourOfDay();
    }

    public int getMinute() {
        DateTime dateTime = new DateTime(this.getTime());

        return dateTime.getMinuteOfHour();
    }

    public Date getTime() {
        return startTime;
    }

    public void setTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStartDateString() {
        DateTime dateTime = new DateTime(this.getStartDate());

        return dateTime.toString("dd.MM.yyyy");
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setDateToDefault() {
        // Date and time both take the same rounded instant, so the start date also carries the
        // rounded time of day.
        DateTime dateTime = SkConfig.roundTimeToNearest15min(DateTime.now());

        setStartDate(dateTime.toDate());
        setTime(dateTime.toDate());
    }

    public String getNextDateString() {
        // Passes the raw start date, time and mode to SkConfig, which derives the next due
        // instant.
        DateTime dateTime = SkConfig.nextFutureDateForDate(this.startDate, this.startTime, this.mode);

        return dateTime.toString("dd.MM.yyyy HH:mm");
    }

    public void syncWithSettings() {
        // Writes all three fields together so the stored mode, date and time match.
        SkConfig.getInstance().setRelaxReminderMode(this.mode);
        SkConfig.getInstance().setRelaxReminderDate(this.startDate);
        SkConfig.getInstance().setRelaxReminderTime(this.startTime);
    }
}
