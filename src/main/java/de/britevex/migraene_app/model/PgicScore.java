/*
 * Stores a PGIC answer in Realm as a date and an int score, expected about once per month. The
 * static helpers query by date range: getScoreForMonth picks one score per calendar month, and
 * getScoreForYear averages those monthly picks. getLatestScore sorts by date through compareTo to
 * find the newest entry, which isNewScoreNecessary uses to decide whether this month's answer is
 * still missing.
 */
package de.britevex.migraene_app.model;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_model_PgicScoreRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;

public class PgicScore extends RealmObject implements Comparable<PgicScore>,
        de_britevex_migraene_app_model_PgicScoreRealmProxyInterface {
    public Date date;
    public int score;

    public PgicScore() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static ArrayList<PgicScore> getAll() {
        RealmResults<PgicScore> results = DatabaseManager.getDefaultInstance().where(PgicScore.class).findAll();
        return new ArrayList<PgicScore>(Arrays.asList(results.toArray(new PgicScore[0])));
    }

    /**
     * Returns the scores whose date lies between start and end, in Realm's result order.
     */
    public static ArrayList<PgicScore> getScores(DateTime start, DateTime end) {
        RealmResults<PgicScore> results = DatabaseManager.getDefaultInstance().where(PgicScore.class).between("date", start.toDate(), end.toDate()).findAll();
        return new ArrayList<PgicScore>(Arrays.asList(results.toArray(new PgicScore[0])));
    }

    /**
     * Takes at most one score per month through getScoreForMonth and averages only the months that
     * have a score. For example, 2 in March and 3 in June give 2.5, which the int cast truncates
     * to 2; a year without any score gives 0.
     */
    public static int getScoreForYear(int year) {
        int total = 0;
        double numElements = 0;
        for (int i=1; i<13; i++) {
            PgicScore myScore = getScoreForMonth(new DateTime(year, i, 1, 0, 0));
            if (myScore != null) {
                total += myScore.realmGet$score();
                numElements++;
            }
        }

        if (numElements > 0) return (int) (total / numElements);
        else return 0;
    }

    /**
     * Sorts the scores by date and takes up to n from the end, newest first. A larger n returns
     * everything, and n <= 0 returns an empty list.
     */
    public static ArrayList<PgicScore> getLatestScore(int n) {
        ArrayList<PgicScore> results = new ArrayList<>(DatabaseManager.getDefaultInstance().where(PgicScore.class).findAll());
        ArrayList<PgicScore> latestScores = new ArrayList<>();
        Collections.sort(results);
        for (int i=results.size(); i> Math.max(results.size()-n, 0); i--) {
            latestScores.add(results.get(i - 1));
        }
        return latestScores;
    }

    /**
     * Returns null when no score exists yet.
     */
    public static PgicScore getLatestScore() {
        ArrayList<PgicScore> pgicScores = getLatestScore(1);
        if (pgicScores.size() > 0) return pgicScores.get(0);
        else return null;
    }

    @Override
    public int compareTo(PgicScore otherScore) {
        return realmGet$date().compareTo(otherScore.realmGet$date());
    }

    /**
     * The month runs from the first day at 00:00 to the last day at 23:59:59.999. If the month has
     * several scores, the last one in query order is returned, and that order is not sorted by
     * date.
     */
    public static PgicScore getScoreForMonth(DateTime scoreMonth) {
        DateTime startTime = scoreMonth.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
        DateTime endTime = scoreMonth.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();
        ArrayList<PgicScore> pgicScores = PgicScore.getScores(startTime, endTime);

        if (pgicScores.size() > 0) return pgicScores.get(pgicScores.size() - 1);
        else return null;
    }

    /**
     * Returns false only when the newest score falls in the current calendar month and year. It
     * returns true when no score exists, and also for a newest score in the same month of another
     * year.
     */
    public static boolean isNewScoreNecessary() {
        PgicScore latestScore = getLatestScore();
        if (latestScore != null) {
            DateTime lastDate = new DateTime(latestScore.realmGet$date());
            DateTime now = new DateTime();
            if (now.getYear() == lastDate.getYear() && now.getMonthOfYear() == lastDate.getMonthOfYear()) return false;
        }
        return true;
    }

    /**
     * Accepts levels 1 to 7 and reads each color string from the string resources; any other value
     * gets black.
     */
    public static String getColorString(int level) {
        switch (level) {
            case 1: return MigraineApplication.getContext().getString(R.string.pgic_level_1_color);
            case 2: return MigraineApplication.getContext().getString(R.string.pgic_level_2_color);
            case 3: return MigraineApplication.getContext().getString(R.string.pgic_level_3_color);
            case 4: return MigraineApplication.getContext().getString(R.string.pgic_level_4_color);
            case 5: return MigraineApplication.getContext().getString(R.string.pgic_level_5_color);
            case 6: return MigraineApplication.getContext().getString(R.string.pgic_level_6_color);
            case 7: return MigraineApplication.getContext().getString(R.string.pgic_level_7_color);
        }
        return "#000000";  // black for unknown levels
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$score() {
        return score;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$score(int score) {
        this.score = score;
    }
}
