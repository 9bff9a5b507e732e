/*
 * Realm-stored record of twelve questionnaire answers with a date, plus static queries over all
 * stored records. setAnswers fills the answers from a list of WhodasAnswer objects and stamps the
 * current time, and getScore turns the answers into a percentage. Queries go through
 * DatabaseManager.getDefaultInstance(), and the month and year helpers build on getScores and
 * getScoreForMonth. getLatestScore sorts with compareTo, so stored records need a date set.
 */
package de.britevex.migraene_app.model;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;

public class WhodasScore extends RealmObject implements Comparable<WhodasScore> {

  public Date date;
  public int question1;
  public int question2;
  public int question3;
  public int question4;
  public int question5;
  public int question6;
  public int question7;
  public int question8;
  public int question9;
  public int question10;
  public int question11;
  public int question12;

  /**
   * Every answer starts as WhodasAnswer.NONE, and date stays null until setAnswers runs.
   */
  public WhodasScore() {
    question1 = WhodasAnswer.NONE;
    question2 = WhodasAnswer.NONE;
    question3 = WhodasAnswer.NONE;
    question4 = WhodasAnswer.NONE;
    question5 = WhodasAnswer.NONE;
    question6 = WhodasAnswer.NONE;
    question7 = WhodasAnswer.NONE;
    question8 = WhodasAnswer.NONE;
    question9 = WhodasAnswer.NONE;
    question10 = WhodasAnswer.NONE;
    question11 = WhodasAnswer.NONE;
    question12 = WhodasAnswer.NONE;
  }

  /**
   * Maps a question number from 1 to 12 to its German prompt text, and any other number gives an
   * empty string.
   */
  public static String getQuestion(int id) {
    if (id == 1) {
      return "Sich an etwas zu erinnern oder sich zu konzentrieren";
    }
    if (id == 2) {
      return "Lange sitzen (z. B. 30 Minuten)";
    }
    if (id == 3) {
      return "Aufzustehen, nachdem man gesessen hat";
    }
    if (id == 4) {
      return "Sich ohne Hilfe im Haus zu bewegen";
    }
    if (id == 5) {
      return "Sich zu waschen und anzukleiden";
    }
    if (id == 6) {
      return "Allein außerhalb des Hauses zu gehen (z. B. in ein Geschäft oder einen Arzttermin)";
    }
    if (id == 7) {
      return "Mit Menschen, die Sie gut kennen, zu sprechen";
    }
    if (id == 8) {
      return "Mit Fremden zu interagieren";
    }
    if (id == 9) {
      return "Arbeit oder Schule: Ihre täglichen Aufgaben zu erfüllen";
    }
    if (id == 10) {
      return "Arbeit oder Schule: die für Sie nötige Energie dafür zu haben";
    }
    if (id == 11) {
      return "An Freizeit-, Gemeinschafts- oder religiösen Aktivitäten teilzunehmen";
    }
    if (id == 12) {
      return "Emotionale Probleme zu bewältigen (z. B. Niedergeschlagenheit, Nervosität)";
    }
    return "";
  }

  public static ArrayList<WhodasScore> getAll() {
    RealmResults<WhodasScore> scores = DatabaseManager.getDefaultInstance()
        .where(WhodasScore.class)
        .findAll();
    // Copies the query results into a new ArrayList that callers can modify.
    return new ArrayList(Arrays.asList(scores.toArray()));
  }

  /**
   * Returns records whose date lies between from and to; no sort is applied to the query.
   */
  public static ArrayList<WhodasScore> getScores(DateTime from, DateTime to) {
    RealmResults<WhodasScore> history = DatabaseManager.getDefaultInstance()
        .where(WhodasScore.class)
        .between("date", from.toDate(), to.toDate())
        .findAll();
    return new ArrayList(Arrays.asList(history.toArray()));
  }

  /**
   * Sorts the scores by date and takes the last `number`, newest first. With 5 scores and number
   * 2, the limit is 3, so it returns sorted indices 4 and 3. If number exceeds the size, it
   * returns everything; zero or less returns an empty list.
   */
  public static ArrayList<WhodasScore> getLatestScore(int number) {
    ArrayList<WhodasScore> realmResults = new ArrayList<>(DatabaseManager.getDefaultInstance().where(WhodasScore.class).findAll());
    ArrayList<WhodasScore> resultArray = new ArrayList<WhodasScore>();
    Collections.sort(realmResults);
    int limitResultToNewest = Math.max(realmResults.size() - number, 0);
    for (int i = realmResults.size(); i > limitResultToNewest; i--) {
      resultArray.add(realmResults.get(i - 1));
    }
    return resultArray;
  }

  public static WhodasScore getLatestScore() {
    ArrayList<WhodasScore> scores = getLatestScore(1);
    if (scores.size() > 0) {
      return scores.get(0);
    }
    return null;
  }

  public static WhodasScore getScoreForMonth(DateTime dateTime) {
    DateTime monthStart = dateTime.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
    // monthEnd is the last millisecond of the month's last day, e.g. day 30 at 23:59:59.999 in a
    // 30-day month.
    DateTime monthEnd = dateTime.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();
    ArrayList<WhodasScore> scores = getScores(monthStart, monthEnd);
    if (scores.size() > 0) {
      // Takes the last record in the order getScores returns them.
      return scores.get(scores.size() - 1);
    }
    return null;
  }

  /**
   * Averages the monthly scores of the year, skipping months with no record. For example, scores
   * of 25 and 50 in two months give 37.5, and a year with no records returns 0.
   */
  public static float getScoreForYear(int year) {
    int count = 0;
    float result = 0.0f;

    for (int i = 1; i < 13; i++) {
      WhodasScore monthScore = getScoreForMonth(new DateTime(year, i, 1, 0, 0));
      if (monthScore != null) {
        result += monthScore.getScore();
        count++;
      }
    }
    if (count > 0) {
      return (float) ((double) result / count);
    }
    return 0.0f;
  }

  /**
   * Returns true when nothing is stored, or when the latest record falls in a different calendar
   * month or year than now in the device's default time zone.
   */
  public static boolean isNewScoreNecessary() {
    WhodasScore lastScore = WhodasScore.getLatestScore();
    if (lastScore != null) {
      DateTime lastScoreDate = new DateTime(lastScore.date);
      DateTime now = new DateTime();

      if (now.getYear() != lastScoreDate.getYear() || now.getMonthOfYear() != lastScoreDate.getMonthOfYear()) {
        return true;
      }

    } else {
      return true;
    }
    return false;
  }

  @Override
  public int compareTo(WhodasScore whodasScore) {
    // Orders by date, oldest first, and throws NullPointerException if either date is null.
    return this.date.compareTo(whodasScore.date);
  }

  public void setAnswers(ArrayList<WhodasAnswer> answers) {
    // A list that does not hold exactly twelve answers is ignored, leaving the date and all
    // answers unchanged. Otherwise element 0 goes to question1, element 1 to question2, and so on.
    if (answers.size() != 12) {
      return;
    }
    // Setting the answers also stamps the record with the current time, which the month and year
    // queries later use.
    date = new Date();
    question1 = answers.get(0).value;
    question2 = answers.get(1).value;
    question3 = answers.get(2).value;
    question4 = answers.get(3).value;
    question5 = answers.get(4).value;
    question6 = answers.get(5).value;
    question7 = answers.get(6).value;
    question8 = answers.get(7).value;
    question9 = answers.get(8).value;
    question10 = answers.get(9).value;
    question11 = answers.get(10).value;
    question12 = answers.get(11).value;
  }

  // Scales the sum of the twelve answers to a percentage
  public float getScore() {
    int sum = question1
        + question2
        + question3
        + question4
        + question5
        + question6
        + question7
        + question8
        + question9
        + question10
        + question11
        + question12
        - 12;
    // If each answer lies between 1 and 5, the sum minus 12 runs from 0 to 48 and maps onto 0 to
    // 100. For example, all answers at 3 give (36 - 12) / 48 * 100 = 50.
    return (float) sum / 48 * 100;
  }

}
