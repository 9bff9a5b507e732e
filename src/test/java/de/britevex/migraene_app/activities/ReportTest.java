/*
 * Checks the three kinds of PDF report from start to finish. Attacks and scores are written to the
 * database, a report is started from the dashboard, the evaluation screen or the settings, and the
 * resulting file is checked for its text, its viewer and its mail share. pdfText pulls the shown
 * strings out of the PDF's compressed page streams and joins them with "|", so each test can
 * assert a run of whole table cells with contains. showAndMail ties the steps together: it reads
 * the next started intent, parses the file that intent names, opens the viewer on the same intent
 * and triggers the mail action.
 */
package de.britevex.migraene_app.activities;

import static de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.navigation.NavigationView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.utilities.SkConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reports as PDF files in the files dir, shown in the viewer and sent by mail. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * The current year, so the dashboard's buttons for this year and the previous year pick up the
     * attacks dated with YEAR and YEAR - 1.
     */
    private static final int YEAR = DateTime.now().getYear();

    /**
     * Stores one attack at 10:00 on the given day, with type, intensity and duration in hours
     * written to the raw fields; each attack is written between its own DatabaseManager.start and
     * finish.
     */
    private static void attack(int year, int month, int day, int type, int intensity, int hours, String remarks) {
        DatabaseManager.start();
        Attack a = DatabaseManager.createAttack();
        a.realmSet$date(new DateTime(year, month, day, 10, 0).toDate());
        a.realmSet$typeValue(type);
        a.realmSet$intensityValue(intensity);
        a.realmSet$duration(hours);
        a.setRemarks(remarks);
        DatabaseManager.finish();
    }

    /** A later start of the app: the dashboard without the first start's profile. */
    private static DashboardActivity dashboard() {
        SkConfig.getInstance().setFirstStart();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text; it returns null
     * when no view in the tree matches, so a caller's performClick on a missing label throws a
     * NullPointerException.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The instanceof test in the loop condition ends the loop at once for a plain view, so
        // only ViewGroups are descended.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks the answer at the zero-based position item in the latest alert dialog's list, passing
     * item as both position and id.
     */
    private static void pickInDialog(int item) {
        ListView answers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        answers.performItemClick(null, item, item);
    }

    /** The PDF's text lines, each after a "|": the strings shown in its deflated page streams. */
    private static String pdfText(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so offsets found in raw are also byte
        // offsets into bytes for the stream slices below.
        String raw = new String(bytes, ISO_8859_1);
        assertTrue(raw.startsWith("%PDF"));
        StringBuilder text = new StringBuilder();
        // Matches each "stream" keyword with its line break but not the one that ends "endstream",
        // so m.end() is the first byte of that stream's data.
        Matcher m = Pattern.compile("(?<!end)stream\r?\n").matcher(raw);
        while (m.find()) {
            // Inflates the bytes from the data start up to the next "endstream"; a stream that is
            // not deflate data fails with an IOException and is skipped.
            try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes, m.end(), raw.indexOf("endstream", m.end()) - m.end()))) {
                // Picks each hex string that a TJ operator shows as the last element of its array
                // and decodes its bytes as ISO-8859-1 text.
                Matcher shown = Pattern.compile("<(\\p{XDigit}*)>\\] TJ").matcher(new String(in.readAllBytes(), ISO_8859_1));
                while (shown.find()) text.append('|').append(new String(HexFormat.of().parseHex(shown.group(1)), ISO_8859_1));
            } catch (IOException image) {
                // not deflated
            }
        }
        // The closing "|" lets a search for "|cell|" match the last line too.
        return text.append('|').toString();
    }

    /** Opens the viewer the screen started, checks it shows the named PDF, and sends it by mail. */
    private static String showAndMail(ParentActivity from, String filename) throws IOException {
        // The report screen must have started the viewer with the PDF's name in the "filename"
        // extra, and the file is read from the app's files dir under that name.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(EvaluationPdfActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(filename, started.getStringExtra("filename"));
        File file = new File(from.getFilesDir(), filename);
        String text = pdfText(file);

        EvaluationPdfActivity viewer = Robolectric.buildActivity(EvaluationPdfActivity.class, started).setup().get();
        // The viewer must load at least one page of the file.
        assertTrue(((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount() >= 1);
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_mail));
        // The mail action starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the app's provider authority and files path,
        // and the intent's only flag is read permission on that URI.
        assertEquals("content://de.britevex.migraene_app.provider/files/" + filename, uri.toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());
        return text;
    }

    @Test
    public void yearReportsFromTheDashboardHoldThatYearsNumbers() throws Exception {
        attack(YEAR, 1, 3, 0, 3, 5, null); // migraine, intensity 3, 5 h
        attack(YEAR, 1, 10, 0, 2, 9, null);
        attack(YEAR - 1, 6, 1, 1, 1, 23, null); // tension type
        attack(YEAR - 1, 2, 5, 0, 0, 1, "Menstruation"); // a menstruation day alone
        DatabaseManager.start();
        PgicScore pgic = DatabaseManager.createPgicScore();
        pgic.realmSet$date(new DateTime(YEAR, 1, 20, 10, 0).toDate());
        pgic.realmSet$score(3);
        DatabaseManager.finish();
        DashboardActivity dashboard = dashboard();

        withText(dashboard.getWindow().getDecorView(), "Auswertung dieses Jahr").performClick();
        // Only the two January attacks of YEAR count here: 2 migraines, intensity 3 + 2 = 5 with
        // mean 2.5, hours 5 + 9 = 14 with mean 7.0, and the PGIC score 3 from January 20.
        String text = showAndMail(dashboard, "Auswertung_" + YEAR + ".pdf");
        assertTrue(text, text.contains("|Auswertung für " + YEAR + "|"));
        // aura, migraine, tension, other, intensity and hours sum and mean, medication, limits, PGIC
        assertTrue(text, text.contains("|Gesamt|0|2|0|0|5|2.5|14|7.0|0|0.0|0|0|0|0|0|0|0|3|0|"));

        withText(dashboard.getWindow().getDecorView(), "Auswertung Vorjahr").performClick();
        text = showAndMail(dashboard, "Auswertung_" + (YEAR - 1) + ".pdf");
        // For YEAR - 1 the expected totals hold only the tension-type attack: 1 attack, intensity
        // 1, 23 hours, and means equal to those values. The February entry with intensity 0 adds
        // to none of these counts.
        assertTrue(text, text.contains("|Gesamt|0|0|1|0|1|1.0|23|23.0|"));
        assertFalse(text, text.contains("NaN")); // February's means
    }

    @Test
    public void monthReportFromTheEvaluationScreenListsTheMonthsAttacks() throws Exception {
        attack(YEAR, 3, 3, 0, 3, 5, "Stress im Büro");
        attack(YEAR, 3, 10, 0, 2, 9, null);
        attack(YEAR, 4, 1, 0, 4, 24, null);
        DashboardActivity dashboard = dashboard();
        // Opens the evaluation screen through its drawer item. Advancing the main looper by 300 ms
        // lets the work the navigation posts run before the started intent is read.
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_evaluation));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();

        // Chooses the monthly timeframe, then March, then evaluates; dialog positions count from
        // zero, so position 2 is the third month.
        AttackInputTest.clickRow(evaluation, ROW_EVALUATION_TIMEFRAME);
        pickInDialog(1); // monthly
        AttackInputTest.clickRow(evaluation, ROW_EVALUATION_MONTH);
        pickInDialog(2); // March
        AttackInputTest.clickRow(evaluation, ROW_EVALUATION_EVALUATE);
        // The file name carries month and year. The April 1 attack lies outside March and is
        // absent from the expected cells, which give 2 migraines, intensity 5 with mean 2.5, and
        // 14 hours with mean 7.0.
        String text = showAndMail(evaluation, "Auswertung_3_" + YEAR + ".pdf");
        // day, type, intensity, hours and remarks of each attack, then the sum and mean rows
        assertTrue(text, text.contains("|3|M|3|5h|Stress im Büro|10|M|2|9h|S|0|2|0|0|5|14h|0|ø|2.5|7.0h|"));
    }

    @Test
    public void midasReportFromTheSettingsShowsTheStoredScore() throws Exception {
        DatabaseManager.start();
        MidasScore score = DatabaseManager.createMidasScore();
        score.realmSet$workDays(4);
        score.realmSet$socialDays(3);
        DatabaseManager.finish();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AttackInputTest.clickRow(settings, ROW_SETTINGS_MIDAS_PRINT);
        String text = showAndMail(settings, "Auswertung_Midas.pdf");
        // The expected score 7 is the stored 4 work days plus the 3 social days.
        assertTrue(text, text.contains("|Grad II (7)|"));
    }
}
