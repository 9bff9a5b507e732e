package de.britevex.migraene_app.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_model_MidasScoreRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class MidasScore extends RealmObject implements Comparable<MidasScore>,
        de_britevex_migraene_app_model_MidasScoreRealmProxyInterface {
    public Date date;
    public int workDays;
    public int workHalfDays;
    public int houseWorkDays;
    public int houseWorkHalfDays;
    public int socialDays;

    /**
     * The proxy context is injected before realmSet$date so that a managed proxy has its context
     * when the default date is written; every new entry therefore starts dated at creation time.
     */
    public MidasScore() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$date(new Date());
    }

    /**
     * Half days count the same as full days. For example, 2 work days, 3 work half days and 1
     * social day give 6, which is grade II.
     */
    public int getMidasScore() {
        return realmGet$houseWorkDays() + realmGet$houseWorkHalfDays() + realmGet$workDays() + realmGet$workHalfDays()
                + realmGet$socialDays();
    }

    /**
     * Uses the same thresholds as getMidasGradeString: 0-5 mild, 6-10 medium, 11-20 strong, 21 and
     * up very strong; for example, 10 is medium and 11 is strong.
     */
    public static int getColor(int score) {
        Resources res = MigraineApplication.getContext().getResources();
        if (score < 6) {
            return ResourcesCompat.getColor(res, R.color.intensity_mild, null);
        } else if (score < 11) {
            return ResourcesCompat.getColor(res, R.color.intensity_medium, null);
        } else if (score < 21) {
            return ResourcesCompat.getColor(res, R.color.intensity_strong, null);
        } else {
            return ResourcesCompat.getColor(res, R.color.intensity_very_strong, null);
        }
    }

    /**
     * A negative score falls into grade I, because only the upper bound of each band is checked.
     */
    public static String getMidasGradeString(int midasScore) {
        if (midasScore < 6) {
            return "Grad I";
        } else if (midasScore < 11) {
            return "Grad II";
        } else if (midasScore < 21) {
            return "Grad III";
        } else {
            return "Grad IV";
        }
    }

    /**
     * Same thresholds as getMidasGradeString, so the description text always matches the grade
     * label.
     */
    public static String getMidasGradeDescriptionString(int midasScore) {
        Context ctx = MigraineApplication.getContext();

        if (midasScore < 6) return ctx.getString(R.string.midas_grade_1);
        if (midasScore < 11) return ctx.getString(R.string.midas_grade_2);
        if (midasScore < 21) return ctx.getString(R.string.midas_grade_3);
        return ctx.getString(R.string.midas_grade_4);
    }

    public String getMidasGradeString() {
        return getMidasGradeString(getMidasScore());
    }

    /**
     * Copies the query results into a plain list in the order Realm returns them, without sorting.
     */
    public static ArrayList<MidasScore> getAllMidasEntries() {
        RealmResults<MidasScore> results = DatabaseManager.getDefaultInstance().where(MidasScore.class).findAll();
        return new ArrayList<MidasScore>(Arrays.asList(results.toArray(new MidasScore[0])));
    }

    /**
     * Sorts the entries by date and takes up to n from the end, newest first. With 5 entries and
     * n = 2 it returns the newest and the one before. A larger n returns everything, and n <= 0
     * returns an empty list.
     */
    public static ArrayList<MidasScore> getLatestMidasEntries(int n) {
        ArrayList<MidasScore> results = new ArrayList<>(DatabaseManager.getDefaultInstance().where(MidasScore.class).findAll());
        ArrayList<MidasScore> latestEntries = new ArrayList<>();
        // Sorting uses compareTo, so every stored entry needs a non-null date.
        Collections.sort(results);
        for (int i=results.size(); i> Math.max(results.size()-n, 0); i--) {
            latestEntries.add(results.get(i - 1));
        }
        return latestEntries;
    }

    /**
     * Returns null when no entry exists yet.
     */
    public static MidasScore getLatestMidasScore() {
        ArrayList<MidasScore> latest = getLatestMidasEntries(1);
        if (latest != null && latest.size() > 0) return latest.get(0);
        else return null;
    }

    /**
     * True when there is no entry or the newest one is more than 84 days (12 weeks) old in whole
     * calendar days; exactly 84 days still returns false.
     */
    public static boolean isNewMidasScoreNecessary() {
        MidasScore latest = getLatestMidasScore();
        if (latest != null) {
            LocalDate lastDate = new LocalDate(latest.realmGet$date());
            LocalDate today = LocalDate.now();
            int daysBetween = Days.daysBetween(lastDate, today).getDays();
            if (daysBetween > 84) return true;
        } else return true;
        return false;
    }

    /**
     * Gives the whole calendar days since the newest entry, counted in the default time zone; 0
     * means an entry was made today.
     */
    public static int daysBetweenLastMidas() {
        MidasScore latest = getLatestMidasScore();
        if (latest != null) {
            LocalDate lastDate = new LocalDate(latest.realmGet$date());
            LocalDate today = LocalDate.now();
            return Days.daysBetween(lastDate, today).getDays();
        } else return -1;  // undefined
    }

    @Override
    public int compareTo(MidasScore midasScore) {
        return realmGet$date().compareTo(midasScore.realmGet$date());
    }

    /**
     * Realm's managed proxy overrides these accessors, so other code should use them instead of
     * the public fields to reach stored values.
     */
    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$houseWorkDays() {
        return houseWorkDays;
    }

    @Override
    public int realmGet$houseWorkHalfDays() {
        return houseWorkHalfDays;
    }

    @Override
    public int realmGet$socialDays() {
        return socialDays;
    }

    @Override
    public int realmGet$workDays() {
        return workDays;
    }

    @Override
    public int realmGet$workHalfDays() {
        return workHalfDays;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$houseWorkDays(int houseWorkDays) {
        this.houseWorkDays = houseWorkDays;
    }

    @Override
    public void realmSet$houseWorkHalfDays(int houseWorkHalfDays) {
        this.houseWorkHalfDays = houseWorkHalfDays;
    }

    @Override
    public void realmSet$socialDays(int socialDays) {
        this.socialDays = socialDays;
    }

    @Override
    public void realmSet$workDays(int workDays) {
        this.workDays = workDays;
    }

    @Override
    public void realmSet$workHalfDays(int workHalfDays) {
        this.workHalfDays = workHalfDays;
    }
}
