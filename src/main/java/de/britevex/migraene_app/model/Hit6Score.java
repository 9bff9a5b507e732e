/*
 * Stores dated questionnaire totals in Realm and answers queries over them: all scores, a date
 * range, the latest one or several, one per calendar month, and a yearly average built from the
 * monthly values. isNewScoreNecessary combines getLatestScore with the current month to decide
 * whether another entry is due. Queries go through DatabaseManager.getDefaultInstance and return
 * plain ArrayList copies.
 */
package de.britevex.migraene_app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_model_Hit6ScoreRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class Hit6Score extends RealmObject implements Comparable<Hit6Score>,
        de_britevex_migraene_app_model_Hit6ScoreRealmProxyInterface {

    /**
     * Realm proxies need their object context injected before use. Plain instances created with
     * new skip this step.
     */
    public Hit6Score()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date date;
    public int score;

    public static ArrayList<Hit6Score> getAll()
    {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<Hit6Score> results = realm.where(Hit6Score.class).findAll();
        // toArray and then asList copy the live results into a detached list that the caller can
        // sort or modify.
        return new ArrayList<>((List) Arrays.asList(results.toArray()));
    }

    public static ArrayList<Hit6Score> getScores(DateTime from, DateTime to)
    {
        Realm realm = DatabaseManager.getDefaultInstance();
        // between includes both bounds, so a score dated exactly at from or to is returned.
        RealmResults<Hit6Score> results = realm.where(Hit6Score.class).between("date", from.toDate(), to.toDate()).findAll();
        return new ArrayList<>((List) Arrays.asList(results.toArray()));
    }

    /**
     * Averages at most one score per month over the twelve months and ignores months without one.
     * The division is done in double and then truncated: months with 55 and 60 give 57.5, which is
     * returned as 57. A year with no scores returns 0.
     */
    public static int getScoreForYear(int year)
    {
        double itemCount = 0;

        int totalSum = 0;

        for (int month = 1; month < 13; month++)
        {
            DateTime yearMonth = new DateTime(year, month, 1, 0, 0);
            Hit6Score singleScore = getScoreForMonth(yearMonth);
            if (singleScore != null)
            {
                totalSum += singleScore.realmGet$score();
                itemCount += 1.0;
            }
        }

        if (itemCount > 0.0) {
            return (int) (totalSum / itemCount);
        }
        return 0;
    }

    /**
     * Sorts the scores by date and takes up to count from the end, newest first. E.g. 5 scores
     * with count 2 give sorted indices 4 then 3. A count above the size returns all items; zero
     * or negative returns an empty list.
     */
    public static ArrayList<Hit6Score> getLatestScore(int count)
    {
        Realm realm = DatabaseManager.getDefaultInstance();
        // Copying into an ArrayList gives Collections.sort a mutable list, which it orders by
        // compareTo, that is, by date.
        ArrayList<Hit6Score> results = new ArrayList<>(realm.where(Hit6Score.class).findAll());
        ArrayList<Hit6Score> scores = new ArrayList<>();
        Collections.sort(results);
        for (int index = results.size(); index > Math.max(results.size() - count, 0); index--)
        {
            scores.add(results.get(index - 1));
        }
        return scores;
    }

    public static Hit6Score getLatestScore()
    {
        ArrayList<Hit6Score> scores = getLatestScore(1);

        if (scores.size() > 0)
            return scores.get(0);
        else
            return null;
    }

    public static Hit6Score getScoreForMonth(DateTime yearMonth)
    {
        // first is the first day of the month at 00:00, and last is the final millisecond of the
        // month's last day. Together they cover the whole month, whatever day is passed in.
        DateTime first = yearMonth.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
        DateTime last = yearMonth.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

        ArrayList<Hit6Score> scores = getScores(first, last);

        // When the month has several scores, returns the final element in query result order. When
        // it has none, returns null.
        if (scores.size() > 0)
            return scores.get(scores.size() - 1);
        else
            return null;
    }

    /**
     * True when nothing is stored, or when the latest score falls in a different month or year
     * than now. Comparing the year as well keeps the same month of last year from counting as
     * current.
     */
    public static boolean isNewScoreNecessary()
    {
        Hit6Score lastScore = getLatestScore();

        if (lastScore != null)
        {
            DateTime lastDate = new DateTime(lastScore.realmGet$date());
            DateTime now = new DateTime();
            return (now.getYear() != lastDate.getYear() || now.getMonthOfYear() != lastDate.getMonthOfYear());
        }
        else
        {
            return true;
        }
    }

    /**
     * Orders by date. getLatestScore relies on this to build its newest-first list.
     */
    @Override
    public int compareTo(Hit6Score o) {
        return realmGet$date().compareTo(o.realmGet$date());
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
