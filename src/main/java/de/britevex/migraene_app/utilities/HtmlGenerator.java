/*
 * Builds PDF reports with the PDFjet library and writes them to the app's internal files
 * directory: a monthly table of attacks, a yearly table of per-month statistics, and a MIDAS score
 * summary. Each public generate method opens a file stream and creates fonts bound to that PDF. It
 * then draws the logo and current date, a title with the patient name, a table framed by a box,
 * and finally a legend and footer. The private row builders query the model classes for attacks,
 * scores and event counts per month or year, turn StatsObject aggregates into cells, and style
 * them through the cellForHeader and cellForRow helpers. The drawing helpers catch and log their
 * own exceptions, so a failure there leaves that element missing while the rest of the document is
 * still written.
 */
package de.britevex.migraene_app.utilities;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.MigraineType;
import de.britevex.migraene_app.model.Person;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.model.SpecialEventCounter;
import de.britevex.migraene_app.model.StatsObject;
import de.britevex.migraene_app.model.WhodasScore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;

/**
 * Every member is static and no field changes after class load, so each generate call works only
 * on its own PDF and stream.
 */
public class HtmlGenerator {

    /**
     * Log tag for every Log.e and Log.d call in this class.
     */
    private static String TAG = "HtmlGenerator";

    /**
     * Dark text color for titles, legend lines, the date and footer labels, parsed once when the
     * class loads and shared by all reports.
     */
    private static int textColor = Color.parseColor("#333333");

    /**
     * Header-style cell with the default header background; used for column labels and also for
     * the sum, average and total rows, so those stand out from the data rows.
     */
    private static Cell cellForHeader(Font font, String text) {
        return cellForHeader(font, text, "#195F82");
    }

    /**
     * Padded cell with white text on the given background; the color must be a string
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private static Cell cellForHeader(Font font, String text, String color) {
        Cell cell = new Cell(font, text);
        cell.setBgColor(Color.parseColor(color));
        cell.setFgColor(Color.parseColor("#FFFFFF"));
        cell.setPadding(4);
        return cell;
    }

    /**
     * Data cell with the default light shading for even rows.
     */
    private static Cell cellForRow(int r, Font font, String text) {
        return cellForRow(r, font, text, "#eeeeee");
    }

    /**
     * Zebra striping: r is the row's 1-based position, and only an even r gets the background
     * color. With r starting at 1, the first row is unshaded, the second shaded, and so on. The
     * color argument therefore has no effect on odd rows. The text always uses the same color
     * string as the default header background.
     */
    private static Cell cellForRow(int r, Font font, String text, String color) {
        Cell cell = new Cell(font, text);
        cell.setFgColor(Color.parseColor("#195F82"));
        cell.setPadding(4);
        if (r % 2 == 0) {
            cell.setBgColor(Color.parseColor(color));
        }
        return cell;
    }

    /**
     * Ten labels, one per monthly column, in the order the evaluation rows fill them: day, aura,
     * the three type columns, intensity, duration, medication, effect and remarks. They are
     * returned as a one-row list so getMonthlyTable can add them both above and below the data.
     */
    private static List<List<Cell>> getMonthlyHeaderRows(Font tableHeaderFont) {
        List<List<Cell>> rows = new ArrayList<>();
        List<Cell> row = new ArrayList<>();
        row.add(cellForHeader(tableHeaderFont, "Tag"));
        row.add(cellForHeader(tableHeaderFont, "A"));
        row.add(cellForHeader(tableHeaderFont, "M"));
        row.add(cellForHeader(tableHeaderFont, "S"));
        row.add(cellForHeader(tableHeaderFont, "U"));
        row.add(cellForHeader(tableHeaderFont, "Schwere"));
        row.add(cellForHeader(tableHeaderFont, "Dauer"));
        row.add(cellForHeader(tableHeaderFont, "Medikation"));
        row.add(cellForHeader(tableHeaderFont, "Effekt"));
        row.add(cellForHeader(tableHeaderFont, "Bemerkungen"));
        rows.add(row);
        return rows;
    }

    /**
     * Produces one row per attack of the month, followed by a sum row and an average row, each
     * exactly ten cells to match the header. Attacks come from Attack.getAttacksForMonth for the
     * first day of the month and are sorted by their natural order. The same list feeds
     * StatsObject, so the totals cover exactly the rows shown.
     */
    private static List<List<Cell>> getMonthlyEvaluationRows(int year, int month, Font textFont, Font smallTextFont, Font tableHeaderFont) {
        // With one fraction digit as both minimum and maximum, averages always show one decimal: 2
        // renders as 2.0 and 1.666 as 1.7, using the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(1);
        // Midnight on the first of the month identifies the month for the query.
        DateTime dt = new DateTime(year, month, 1, 0, 0);
        List<List<Cell>> rows = new ArrayList<>();
        ArrayList<Attack> attacks = Attack.getAttacksForMonth(dt);
        Collections.sort(attacks);
        // Stripe counter for cellForRow; starting at 1 leaves the first attack row unshaded.
        int r = 1;
        for (Attack a : attacks) {
            List<Cell> row = new ArrayList<>();
            row.add(cellForRow(r, textFont,"" + a.getDay()));
            // Aura is marked independently of the type, so a row can carry both an A mark and an M
            // mark.
            row.add(cellForRow(r, textFont, a.isAura() ? "X" : ""));
            // All three type columns compare the same type() value, so at most one of M, S and U
            // gets a mark per row.
            row.add(cellForRow(r, textFont, a.type() == MigraineType.MIGRAINE ? "M" : ""));
            row.add(cellForRow(r, textFont, a.type() == MigraineType.TENSIONTYPE ? "S" : ""));
            row.add(cellForRow(r, textFont,a.type() == MigraineType.OTHER ? "U" : ""));
            row.add(cellForRow(r, textFont,"" + a.realmGet$intensityValue()));
            row.add(cellForRow(r, textFont,"" + a.realmGet$duration() + "h"));
            // Medication and effect are filled together; without any medication both cells stay
            // empty, so the row still has ten cells.
            if (a.hasAnyMedication()) {
                row.add(cellForRow(r, textFont,a.getMedication()));
                int medEffect = a.medicationEffect().intValue();
                // A negative effect value renders as an empty cell, so only values of zero and
                // above appear as numbers.
                if (medEffect >= 0) {
                    row.add(cellForRow(r, textFont, "" + medEffect));
                } else {
                    row.add(cellForRow(r, textFont, ""));
                }
            } else {
                row.add(cellForRow(r, textFont, ""));
                row.add(cellForRow(r, textFont, ""));
            }
            // Null and empty remarks both give an empty cell, which keeps the column count at ten.
            String remarks = a.getRemarks();
            if (remarks != null && remarks.length() > 0) {
                row.add(cellForRow(r, textFont, remarks));
            } else {
                row.add(cellForRow(r, textFont, ""));
            }
            rows.add(row);
            r += 1;
        }
        // Aggregates are computed over the same sorted list used for the rows above.
        StatsObject so = new StatsObject(attacks);

        // Summenrow
        List<Cell> row = new ArrayList<>();
        // The sum row uses header styling, and its first cell is the S label the legend explains
        // as Summe. The medication column holds the number of medication days, and the last two
        // columns stay empty.
        row.add(cellForHeader(tableHeaderFont, "S"));
        row.add(cellForHeader(tableHeaderFont, "" + so.auraCount));
        row.add(cellForHeader(tableHeaderFont, "" + so.migraineCount));
        row.add(cellForHeader(tableHeaderFont, "" + so.tensionCount));
        row.add(cellForHeader(tableHeaderFont, "" + so.unknownCount));
        row.add(cellForHeader(tableHeaderFont, "" + so.intensitySum));
        row.add(cellForHeader(tableHeaderFont, "" + so.durationSum + "h"));
        row.add(cellForHeader(tableHeaderFont, "" + so.medicationDays));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, ""));
        rows.add(row);

        // Durchschnittsrow
        row = new ArrayList<>();
        // In the average row only intensity, duration and medication effect carry values, each
        // formatted by df to one decimal; the other columns are blank.
        row.add(cellForHeader(tableHeaderFont, "ø"));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, df.format(so.intensityAvg)));
        row.add(cellForHeader(tableHeaderFont, df.format(so.durationAvg) + "h"));
        row.add(cellForHeader(tableHeaderFont, ""));
        row.add(cellForHeader(tableHeaderFont, df.format(so.medicationEffectAvg)));
        row.add(cellForHeader(tableHeaderFont, ""));
        rows.add(row);
        return rows;
    }

    /**
     * Assembles the header, the attack rows with their sum and average rows, and a second copy of
     * the header into one ten-column table. If PDFjet throws while the table is set up, it logs
     * the exception and returns null.
     */
    private static Table getMonthlyTable(int year, int month, Font textFont, Font smallTextFont, Font tableHeaderFont) {
        // Create table and set the column width.
        try {
            Table table = new Table();
            List<List<Cell>> tableData = new ArrayList<List<Cell>>();
            tableData.addAll(getMonthlyHeaderRows(tableHeaderFont));
            tableData.addAll(getMonthlyEvaluationRows(year, month, textFont, smallTextFont, tableHeaderFont));
            // The header is appended again as an ordinary row, so the column labels also appear
            // directly under the sum and average rows.
            tableData.addAll(getMonthlyHeaderRows(tableHeaderFont));
            // Only the first row is declared as header; PDFjet repeats it at the top of each
            // continuation page when generateMonthlyPdf splits the table.
            table.setData(tableData, Table.DATA_HAS_1_HEADER_ROWS);
            // Column widths total 478 points, with 116 for medication and 110 for remarks, the two
            // free-text columns. Placed at x = 50, the table ends at 528, just inside the 530 used
            // as right edge for the date.
            table.setColumnWidth(0, 32);
            table.setColumnWidth(1, 20);
            table.setColumnWidth(2, 20);
            table.setColumnWidth(3, 20);
            table.setColumnWidth(4, 20);
            table.setColumnWidth(5, 52);
            table.setColumnWidth(6, 42);
            table.setColumnWidth(7, 116);
            table.setColumnWidth(8, 46);
            table.setColumnWidth(9, 110);
            // Long medication or remark text wraps onto extra lines within its fixed width instead
            // of running into the next column.
            table.wrapAroundCellText();
            // White borders make the cells look separated by gaps; the colored outer frame is
            // drawn afterwards as a Box by the caller.
            table.setCellBordersColor(Color.WHITE);
            return table;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Two header rows for the 21-column yearly table. The top row holds group labels; each one at
     * indices 5, 7, 9, 11, 13 and 15 spans two columns. The empty cell after each group label
     * stands in for the covered column, so the row still has 21 cells. Read top to bottom, GdB
     * over K, PG over IC and WHO over DAS2 form the abbreviations the legend explains.
     */
    private static List<List<Cell>> getYearlyHeaderRows(Font tableHeaderFont) {
        List<List<Cell>> rows = new ArrayList<>();
        List<Cell> headerRow = new ArrayList<>();
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Schwere"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Dauer"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Medikation"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Arbeit"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Haushalt"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Freizeit"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "GdB"));
        headerRow.add(cellForHeader(tableHeaderFont, "PG"));
        headerRow.add(cellForHeader(tableHeaderFont, "WHO"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.get(5).setColSpan(2);
        headerRow.get(7).setColSpan(2);
        headerRow.get(9).setColSpan(2);
        headerRow.get(11).setColSpan(2);
        headerRow.get(13).setColSpan(2);
        headerRow.get(15).setColSpan(2);
        rows.add(headerRow);
        headerRow = new ArrayList<>();
        headerRow.add(cellForHeader(tableHeaderFont, "Monat"));
        headerRow.add(cellForHeader(tableHeaderFont, "A"));
        headerRow.add(cellForHeader(tableHeaderFont, "M"));
        headerRow.add(cellForHeader(tableHeaderFont, "S"));
        headerRow.add(cellForHeader(tableHeaderFont, "U"));
        headerRow.add(cellForHeader(tableHeaderFont, "S"));
        headerRow.add(cellForHeader(tableHeaderFont, "ø"));
        headerRow.add(cellForHeader(tableHeaderFont, "S h"));
        headerRow.add(cellForHeader(tableHeaderFont, "ø h"));
        headerRow.add(cellForHeader(tableHeaderFont, "Tage"));
        headerRow.add(cellForHeader(tableHeaderFont, "Eff.-ø"));
        // The 50+ cells and the AU and 100 cells under Arbeit, Haushalt and Freizeit get their own
        // backgrounds instead of the default header color.
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "AU", "#B52B2B"));
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "100", "#B52B2B"));
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "100", "#B52B2B"));
        Cell kCell = cellForHeader(tableHeaderFont, "K");
        kCell.setTextAlignment(Align.CENTER);
        headerRow.add(kCell);
        Cell icCell = cellForHeader(tableHeaderFont, "IC");
        icCell.setTextAlignment(Align.CENTER);
        headerRow.add(icCell);
        headerRow.add(cellForHeader(tableHeaderFont, "DAS2"));
        headerRow.add(cellForHeader(tableHeaderFont, "PT"));
        rows.add(headerRow);
        return rows;
    }

    /**
     * Footer rows for the bottom of the yearly table. For columns 1 to 16 the order is mirrored:
     * the detailed labels come first and the group labels second, so reading upward from the data
     * matches the top. GdB over K, PG over IC and WHO over DAS2 keep their top-to-bottom order,
     * and PT moves to the first row. Both rows keep 21 cells and the same two-column spans at
     * indices 5 to 15.
     */
    private static List<List<Cell>> getYearlyFooterRows(Font tableHeaderFont) {
        List<List<Cell>> rows = new ArrayList<>();
        List<Cell> headerRow = new ArrayList<>();
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "A"));
        headerRow.add(cellForHeader(tableHeaderFont, "M"));
        headerRow.add(cellForHeader(tableHeaderFont, "S"));
        headerRow.add(cellForHeader(tableHeaderFont, "U"));
        headerRow.add(cellForHeader(tableHeaderFont, "S"));
        headerRow.add(cellForHeader(tableHeaderFont, "ø"));
        headerRow.add(cellForHeader(tableHeaderFont, "S h"));
        headerRow.add(cellForHeader(tableHeaderFont, "ø h"));
        headerRow.add(cellForHeader(tableHeaderFont, "Tage"));
        headerRow.add(cellForHeader(tableHeaderFont, "Eff.-ø"));
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "AU", "#B52B2B"));
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "100", "#B52B2B"));
        headerRow.add(cellForHeader(tableHeaderFont, "50+", "#F4932D"));
        headerRow.add(cellForHeader(tableHeaderFont, "100", "#B52B2B"));
        headerRow.add(cellForHeader(tableHeaderFont, "GdB"));
        headerRow.add(cellForHeader(tableHeaderFont, "PG"));
        headerRow.add(cellForHeader(tableHeaderFont, "WHO"));
        headerRow.add(cellForHeader(tableHeaderFont, "PT"));
        rows.add(headerRow);
        headerRow = new ArrayList<>();
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Schwere"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Dauer"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Medikation"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Arbeit"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Haushalt"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.add(cellForHeader(tableHeaderFont, "Freizeit"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        Cell kCell = cellForHeader(tableHeaderFont, "K");
        kCell.setTextAlignment(Align.CENTER);
        headerRow.add(kCell);
        Cell icCell = cellForHeader(tableHeaderFont, "IC");
        icCell.setTextAlignment(Align.CENTER);
        headerRow.add(icCell);
        headerRow.add(cellForHeader(tableHeaderFont, "DAS2"));
        headerRow.add(cellForHeader(tableHeaderFont, ""));
        headerRow.get(5).setColSpan(2);
        headerRow.get(7).setColSpan(2);
        headerRow.get(9).setColSpan(2);
        headerRow.get(11).setColSpan(2);
        headerRow.get(13).setColSpan(2);
        headerRow.get(15).setColSpan(2);
        rows.add(headerRow);
        return rows;
    }


    /**
     * Builds the 21-column yearly table: two header rows, twelve month rows, one total row and two
     * footer rows. If PDFjet throws while the table is set up, it logs the exception and returns
     * null.
     */
    private static Table getYearlyTable(int year, Font textFont, Font tableHeaderFont) {
        // Create table and set the column width.
        try {
            Table table = new Table();
            List<List<Cell>> tableData = new ArrayList<List<Cell>>();
            tableData.addAll(getYearlyHeaderRows(tableHeaderFont));
            tableData.addAll(getYearlyEvaluationRows(year, textFont, tableHeaderFont));
            tableData.addAll(getYearlyFooterRows(tableHeaderFont));
            // The first two rows count as header; generateYearlyPdf draws this table only once, on
            // a single page.
            table.setData(tableData, Table.DATA_HAS_2_HEADER_ROWS);
            // Widths total 488 points; together with the 8-point yearly fonts, this fits 21
            // columns on a portrait page.
            table.setColumnWidth(0, 48);
            table.setColumnWidth(1, 17);
            table.setColumnWidth(2, 17);
            table.setColumnWidth(3, 17);
            table.setColumnWidth(4, 17);
            table.setColumnWidth(5, 22);
            table.setColumnWidth(6, 22);
            table.setColumnWidth(7, 27);
            table.setColumnWidth(8, 27);
            table.setColumnWidth(9, 28);
            table.setColumnWidth(10, 28);
            table.setColumnWidth(11, 22);
            table.setColumnWidth(12, 22);
            table.setColumnWidth(13, 22);
            table.setColumnWidth(14, 22);
            table.setColumnWidth(15, 22);
            table.setColumnWidth(16, 22);
            table.setColumnWidth(17, 24);
            table.setColumnWidth(18, 20);
            table.setColumnWidth(19, 25);
            table.setColumnWidth(20, 17);
            table.wrapAroundCellText();
            table.setCellBordersColor(Color.WHITE);
            return table;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Returns twelve month rows and one total row, each with 21 cells: a label, 17 attack
     * statistics, then PGIC, WHODAS and the count of nt_view events. Each month runs its own
     * lookups for attacks, both scores and the event count.
     */
    private static List<List<Cell>> getYearlyEvaluationRows(int year, Font textFont, Font tableHeaderFont) {
        DecimalFormat df = new DecimalFormat("#.#");
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(1);
        List<List<Cell>> rows = new ArrayList<>();
        // m runs from 1 to 12 and doubles as the stripe index, so January is unshaded, February
        // shaded, and so on.
        for (int m = 1; m < 13; m++) {
            List<Cell> row = new ArrayList<>();
            DateTime dt = new DateTime(year, m, 1, 0, 0);
            ArrayList<Attack> attacks = Attack.getAttacksForMonth(dt);
            StatsObject statsObject = new StatsObject(attacks);

            // The month name comes from Joda's MMMM pattern in the default locale.
            row.add(cellForRow(m, textFont, dt.toString("MMMM")));
            // Months without attacks get 17 empty cells, so their statistics columns stay blank
            // instead of showing zeros.
            if (attacks.size() > 0) {
                row.add(cellForRow(m, textFont, "" + statsObject.auraCount));
                row.add(cellForRow(m, textFont, "" + statsObject.migraineCount));
                row.add(cellForRow(m, textFont, "" + statsObject.tensionCount));
                row.add(cellForRow(m, textFont, "" + statsObject.unknownCount));
                row.add(cellForRow(m, textFont, "" + statsObject.intensitySum));
                row.add(cellForRow(m, textFont, "" + df.format(statsObject.intensityAvg)));
                row.add(cellForRow(m, textFont, "" + statsObject.durationSum));
                row.add(cellForRow(m, textFont, "" + df.format(statsObject.durationAvg)));
                row.add(cellForRow(m, textFont, "" + statsObject.medicationDays));
                row.add(cellForRow(m, textFont, "" + df.format(statsObject.medicationEffectAvg)));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkWork50));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkWork100));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkHome50));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkHome100));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkFreetime50));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkFreetime100));
                row.add(cellForRow(m, textFont, "" + statsObject.gdbkCount));
            } else {
                // i from 1 to 17 adds exactly 17 cells, the same count as the filled branch.
                for (int i = 1; i < 18; i++) {
                    row.add(cellForRow(m, textFont, ""));
                }
            }
            // The PGIC cell's background comes from PgicScore.getColorString. cellForRow applies
            // it only when m is even, so in odd months the value appears without that color.
            PgicScore pgicScore = PgicScore.getScoreForMonth(dt);
            if (pgicScore != null) {
                row.add(cellForRow(m, textFont, "" + pgicScore.realmGet$score(), PgicScore.getColorString(pgicScore.realmGet$score())));
            } else {
                row.add(cellForRow(m, textFont, ""));
            }
            // WHODAS uses a fresh "#.#" format without a minimum fraction, so 12.0 renders as 12
            // and 12.34 as 12.3.
            WhodasScore whodasScore = WhodasScore.getScoreForMonth(dt);
            if (whodasScore != null) {
                row.add(cellForRow(m, textFont, "" + new DecimalFormat("#.#").format(whodasScore.getScore())));
            } else {
                row.add(cellForRow(m, textFont, ""));
            }
            // The count appears when it is positive or the month has attacks. A month with attacks
            // but no events shows 0; a month with neither stays blank.
            int numNtUses = SpecialEventCounter.getCountForMonth(dt, "nt_view");
            if (numNtUses > 0 || attacks.size() > 0) row.add(cellForRow(m, textFont, "" + numNtUses));
            else row.add(cellForRow(m, textFont, ""));
            rows.add(row);
        }

        // Summenrow
        ArrayList<Attack> attacks = Attack.getAttacksForYear(year);
        // The total row aggregates all attacks of the year through one getAttacksForYear call; it
        // does not sum the month rows.
        List<Cell> row = new ArrayList<>();
        // With no attacks (null or an empty list), 18 empty cells are added, covering the label
        // column too, so the row still reaches 21 cells after the three score cells.
        if (attacks != null && attacks.size() > 0) {
            StatsObject statsObject = new StatsObject(attacks);
            row.add(cellForHeader(tableHeaderFont, "Gesamt"));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.auraCount));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.migraineCount));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.tensionCount));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.unknownCount));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.intensitySum));
            row.add(cellForHeader(tableHeaderFont, "" + df.format(statsObject.intensityAvg)));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.durationSum));
            row.add(cellForHeader(tableHeaderFont, "" + df.format(statsObject.durationAvg)));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.medicationDays));
            row.add(cellForHeader(tableHeaderFont, "" + df.format(statsObject.medicationEffectAvg)));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkWork50));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkWork100));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkHome50));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkHome100));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkFreetime50));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkFreetime100));
            row.add(cellForHeader(tableHeaderFont, "" + statsObject.gdbkCount));
        } else {
            for (int i = 1; i < 19; i++) {
                row.add(cellForHeader(tableHeaderFont, ""));
            }
        }
        // Yearly PGIC and WHODAS values appear only when greater than zero; zero or less leaves
        // the cell empty.
        int pgicScore = PgicScore.getScoreForYear(year);
        if (pgicScore > 0) {
            row.add(cellForHeader(tableHeaderFont, "" + pgicScore));
        } else {
            row.add(cellForHeader(tableHeaderFont, ""));
        }
        float whodasScore = WhodasScore.getScoreForYear(year);
        Log.d(TAG, "whodasScore: " + whodasScore);
        if (whodasScore > 0) {
            // df is replaced here by a plain "#.#" format, so the yearly WHODAS value drops a
            // trailing .0, unlike the other averages in this row.
            df = new DecimalFormat("#.#");
            row.add(cellForHeader(tableHeaderFont, "" + df.format(whodasScore)));
        } else {
            row.add(cellForHeader(tableHeaderFont, ""));
        }
        // The yearly event count is always printed, including 0.
        row.add(cellForHeader(tableHeaderFont,"" + SpecialEventCounter.getCountForYear(year, "nt_view")));
        rows.add(row);

        return rows;
    }

    /**
     * Builds a two-row table. The first row has one header cell per MIDAS entry, showing a
     * three-month period ending in the entry's month. The second row shows the grade string with
     * the score in parentheses. Entries are requested with getLatestMidasEntries(4) and rendered
     * in the returned order. Returns null when there are no entries or setData throws, so callers
     * must check.
     */
    public static Table getMidasTable(Font textFont, Font tableHeaderFont) {
        ArrayList<MidasScore> scores = MidasScore.getLatestMidasEntries(4);
        if (scores == null || scores.size() <= 0) return null;
        Table table = new Table();
        List<List<Cell>> tableData = new ArrayList<>();
        List<Cell> row = new ArrayList<>();
        for (MidasScore midasScore : scores) {
            DateTime dt = new DateTime(midasScore.realmGet$date());
            // The period runs from two months before the entry's month up to that month, formatted
            // MM/yyyy. An entry in month 5 gives 03 to 05 of the same year; an entry in month 1
            // starts at month 11 of the previous year.
            Cell headerCell = cellForHeader(tableHeaderFont, dt.minusMonths(2).toString("MM/yyyy") + " - " + dt.toString("MM/yyyy"));
            // Widths are set per cell because this table gets no setColumnWidth calls; four
            // entries span 480 points.
            headerCell.setWidth(120);
            row.add(headerCell);
        }
        tableData.add(row);
        row = new ArrayList<>();
        for (MidasScore midasScore : scores) {
            // Stripe index 1 keeps the score row unshaded.
            Cell scoreCell = cellForRow(1, textFont, midasScore.getMidasGradeString() + " (" + midasScore.getMidasScore() + ")");
            scoreCell.setWidth(120);
            row.add(scoreCell);
        }
        tableData.add(row);
        try {
            table.setData(tableData, Table.DATA_HAS_1_HEADER_ROWS);
        }
        catch (Exception e) {
            return null;
        }
        table.wrapAroundCellText();
        table.setCellBordersColor(Color.WHITE);
        return table;
    }

    /**
     * Draws the yearly legend in two columns starting at (x, y), then the footer label and link
     * 260 points below y. Both string arrays have 21 entries and use the same line position, y +
     * 20 + i * 10, so index i of each array lands on the same line.
     */
    public static void drawLegendAndFooterYearly(PDF pdf, Page pageYearly, float x, float y) {
        try {
            Font headerFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            headerFont.setSize(10);
            Font smallTextFont = new Font(pdf, CoreFont.HELVETICA);
            smallTextFont.setSize(8);
            TextLine headerLine = new TextLine(headerFont, "Legende");
            headerLine.setColor(textColor);
            headerLine.setLocation(x, y);
            headerLine.drawOn(pageYearly);
            TextColumn textColumn = new TextColumn(0);
            textColumn.setSpaceBetweenLines(5f);
            textColumn.setSpaceBetweenParagraphs(10f);
            String[] abbreviations = new String[] {
                    "S: Summe",
                    "ø: Durchschnitt",
                    "A: Aura",
                    "M: Migräne",
                    "S: Spannungstyp",
                    "U: Unbestimmter Typ",
                    "Schwere: Kopfschmerz: 0 = Kein, 1 = Schwach, 2 = Mittel, 3 = Stark, 4 = Sehr stark",
                    "Effekt: Wirkung: 0 = Keine, 1 = Schwach, 2 = Mittel, 3 = Gut, 4 = Sehr gut",
                    "50+: Einschränkung um mehr als die Hälfte",
                    "AU: arbeitsunfähig (Arbeit/Schule/Studium)",
                    "100: Aktivität wegen Kopfschmerzen nicht möglich",
                    "GdBK: Grad der Beeinträchtigung durch Kopfschmerzen",
                    "PGIC: Patient Global Impression of Change:",
                    "",
                    "",
                    "WHODAS2: WHO Disability Assessment Schedule 2.0:",
                    "",
                    "",
                    "",
                    "MIDAS: Der MIDAS-Score findet sich im Menü > Einstellungen",
                    "PT: Anzahl der durchgeführten physiotherapeutischen Übungen"
            };
            // Labels are drawn at x; with 21 entries, the last line sits at y + 220.
            for (int i = 0; i < abbreviations.length; i++) {
                TextLine lineEntry = new TextLine(smallTextFont, abbreviations[i]);
                lineEntry.setColor(textColor);
                lineEntry.setLocation(x, y + 20 + i * 10);
                lineEntry.drawOn(pageYearly);
            }
            // Only indices 13 and 14 (the PGIC scale) and 16 to 18 (the WHODAS ranges) carry text.
            // Each scale therefore lands on the lines just below its label, at index 12 or 15,
            // indented by 20 points.
            String[] beschreibung = new String[] {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "1 = sehr stark verbessert, 2 = deutlich verbessert, 3 = etwas verbessert, 4 = keine Veränderung,",
                    "5 = etwas verschlechtert, 6 = deutlich verschlechtert, 7 = sehr stark verschlechtert",
                    "",
                    "0 - 4: Keine oder minimale Beeinträchtigung, 5 - 24: Leichte Beeinträchtigung,",
                    "25 - 49: Mäßige Beeinträchtigung, 50 - 95: Schwere Beeinträchtigung,",
                    "96 - 100: Vollständige Beeinträchtigung",
                    "",
                    ""
            };
            for (int i = 0; i < beschreibung.length; i++) {
                TextLine lineEntry = new TextLine(smallTextFont, beschreibung[i]);
                lineEntry.setColor(textColor);
                lineEntry.setLocation(x + 20, y + 20 + i * 10);
                lineEntry.drawOn(pageYearly);
            }

            final Font textFontBold = new Font(pdf, CoreFont.HELVETICA_BOLD);
            textFontBold.setSize(11);
            // Footer: the bold label, then the web link on the same line, starting 3 points past
            // the label's measured width.
            TextLine footnote = new TextLine(textFontBold, "Migräne-App der Musterklinik:");
            float startWebsite = footnote.getWidth();
            footnote.setColor(textColor);
            footnote.setLocation(x, y + 260);
            footnote.drawOn(pageYearly);
            TextLine link = new TextLine(textFontBold, "www.musterklinik.example");
            link.setColor(Color.parseColor("#1a80b6"));
            link.setLocation(x + startWebsite + 3, y + 260);
            // Attaching a URI action makes the link text clickable in PDF viewers.
            link.setURIAction("https://www.musterklinik.example");
            link.drawOn(pageYearly);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Monthly counterpart of the yearly legend: eight short labels at x and their explanations at
     * x + 70, both at y + 20 + i * 10. The last line is at y + 90 and the footer at y + 110.
     * generateMonthlyPdf checks that this block fits before calling.
     */
    public static void drawLegendAndFooterMonthly(PDF pdf, Page pageMonthly, float x, float y) {
        try {
            Font headerFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            headerFont.setSize(10);
            Font smallTextFont = new Font(pdf, CoreFont.HELVETICA);
            smallTextFont.setSize(8);
            TextLine headerLine = new TextLine(headerFont, "Legende");
            headerLine.setColor(textColor);
            headerLine.setLocation(x, y);
            headerLine.drawOn(pageMonthly);
            TextColumn textColumn = new TextColumn(0);
            textColumn.setSpaceBetweenLines(5f);
            textColumn.setSpaceBetweenParagraphs(10f);
            String[] abbreviations = new String[] {
                    "S:",
                    "ø:",
                    "A:",
                    "M:",
                    "S:",
                    "U:",
                    "Schwere:",
                    "Effekt:"
            };
            for (int i = 0; i < abbreviations.length; i++) {
                TextLine lineEntry = new TextLine(smallTextFont, abbreviations[i]);
                lineEntry.setColor(textColor);
                lineEntry.setLocation(x, y + 20 + i * 10);
                lineEntry.drawOn(pageMonthly);
            }
            String[] beschreibung = new String[] {
                    "Summe",
                    "Durchschnitt",
                    "Aura",
                    "Migräne",
                    "Spannungstyp",
                    "Unbestimmter Typ",
                    "Kopfschmerz: 0 = Kein, 1 = Schwach, 2 = Mittel, 3 = Stark, 4 = Sehr stark",
                    "Wirkung: 0 = Keine, 1 = Schwach, 2 = Mittel, 3 = Gut, 4 = Sehr gut"
            };
            for (int i = 0; i < beschreibung.length; i++) {
                TextLine lineEntry = new TextLine(smallTextFont, beschreibung[i]);
                lineEntry.setColor(textColor);
                lineEntry.setLocation(x + 70, y + 20 + i * 10);
                lineEntry.drawOn(pageMonthly);
            }

            final Font textFontBold = new Font(pdf, CoreFont.HELVETICA_BOLD);
            textFontBold.setSize(11);
            TextLine footnote = new TextLine(textFontBold, "Migräne-App der Musterklinik:");
            float startWebsite = footnote.getWidth();
            footnote.setColor(textColor);
            footnote.setLocation(x, y + 110);
            footnote.drawOn(pageMonthly);
            TextLine link = new TextLine(textFontBold, "www.musterklinik.example");
            link.setColor(Color.parseColor("#1a80b6"));
            link.setLocation(x + startWebsite + 3, y + 110);
            link.setURIAction("https://www.musterklinik.example");
            link.drawOn(pageMonthly);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Draws the logo from the app's assets at (415, 18), scaled to a tenth of its size, then
     * today's date at y = 110, right-aligned to end at WIDTH. Uses the application context from
     * MigraineApplication. Any failure, such as a missing asset, is logged and leaves the page
     * without these elements.
     */
    public static void drawLogoAndDate(PDF pdf, Page page, Font textFont, float WIDTH) {
        try {
            float x = 415;
            float y = 18;

            InputStream istr = MigraineApplication.getContext().getAssets().open("html/logo_britevex.jpg");
            final Image logo = new Image(pdf, new BufferedInputStream(istr), ImageType.JPG);
            logo.setLocation(x, y);
            logo.scaleBy(0.1f);
            logo.drawOn(page);

            final DateTime currentDate = new DateTime();
            final TextLine labelCurrentDate = new TextLine(textFont, currentDate.toString("dd.MM.YYYY"));
            labelCurrentDate.setColor(textColor);
            // x = WIDTH minus the text width makes the date end at WIDTH; with WIDTH 530 and a
            // date 50 points wide, it starts at 480.
            labelCurrentDate.setLocation(WIDTH - labelCurrentDate.getWidth(), 110);
            labelCurrentDate.drawOn(page);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes the yearly report for year to fileName in the app's internal files directory,
     * replacing any existing file. Order matters: the fonts and page need the PDF, and the table
     * must be drawn before its frame, since the frame's height comes from where drawing ended. The
     * legend is placed below that point. Exceptions are printed, and the finally block closes the
     * stream quietly, so a failure can leave a partial file.
     */
    public static void generateYearlyPdf(int year, String fileName) {
        BufferedOutputStream pdfStream = null;
        try {

            final File pdfFileYearly = new File(MigraineApplication.getContext().getFilesDir(), fileName);
            // The stream is kept in pdfStream so the finally block can close it even when building
            // fails before close().
            final PDF pdfYearly = new PDF(pdfStream = new BufferedOutputStream(new FileOutputStream(pdfFileYearly)));

            // Yearly fonts are 8 points for text and table headers so that 21 columns fit on a
            // portrait page.
            final Font textFont = textFontYearly(pdfYearly);
            headerFontYearly(pdfYearly);
            final Font tableHeaderFont = tableHeaderFontYearly(pdfYearly);
            final Page pageYearly = new Page(pdfYearly, A4.PORTRAIT);

            // Right edge used to right-align the date.
            float WIDTH = 530f;

            drawLogoAndDate(pdfYearly, pageYearly, textFont, WIDTH);

            // Draw Header
            final TextLine labelTitle = new TextLine(headerFontYearly(pdfYearly), "Auswertung für " + year + getPatientName());
            labelTitle.setColor(textColor);
            labelTitle.setLocation(54, 150);
            labelTitle.drawOn(pageYearly);

            // Tabelle
            final Table table = getYearlyTable(year, textFont, tableHeaderFont);
            // The table's top sits at y = 160, just below the title line at 150.
            table.setPosition(50f, 160f);
            // drawOn returns the point where the table ended; its y sets the frame height and the
            // legend position.
            Point p = table.drawOn(pageYearly);
            Box box = new Box();
            box.setPosition(50f, 160f);
            box.setLineWidth(2f);
            // The frame height equals the drawn table height: a table ending at y = 560 gives a
            // box 400 points tall.
            box.setSize(table.getWidth(), p.getY() - 160f);
            box.setColor(Color.parseColor("#195F82"));
            box.drawOn(pageYearly);
            // The legend starts 20 points below the table.
            drawLegendAndFooterYearly(pdfYearly, pageYearly, 50f, p.getY() + 20f);

            // close() writes the finished document to the stream.
            pdfYearly.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(pdfStream);
        }

    }

    /**
     * Writes the monthly report for the given month, letting the table run over as many pages as
     * it needs. Each page's part of the table gets its own frame, and the legend follows the last
     * row. File handling, stream closing and error handling are the same as in generateYearlyPdf.
     */
    public static void generateMonthlyPdf(int year, int month, String fileName) {
        BufferedOutputStream pdfStream = null;
        try {

            final File pdfFileMonthly = new File(MigraineApplication.getContext().getFilesDir(), fileName);
            final PDF pdfMonthly = new PDF(pdfStream = new BufferedOutputStream(new FileOutputStream(pdfFileMonthly)));

            // Monthly fonts are 11 points; smallTextFont is also 11 points here.
            final Font textFont = textFont(pdfMonthly);
            final Font smallTextFont = smallTextFont(pdfMonthly);
            final Font headerFont = headerFont(pdfMonthly);
            Page pageMonthly = new Page(pdfMonthly, A4.PORTRAIT);

            float WIDTH = 530f;

            drawLogoAndDate(pdfMonthly, pageMonthly, textFont, WIDTH);

            // First day of the month, used only to print the month name in the title.
            final DateTime evaluationDate = new DateTime(year, month, 1, 0, 0);

            // Draw Header
            final TextLine labelTitle = new TextLine(headerFont, "Auswertung für " + evaluationDate.toString("MMMM") + " " + year + getPatientName());
            labelTitle.setColor(textColor);
            labelTitle.setLocation(54, 150);
            labelTitle.drawOn(pageMonthly);

            // Tabelle
            final Table table = getMonthlyTable(year, month, textFont, smallTextFont, tableHeaderFont(pdfMonthly));
            // The table's top on the current page: 160 on the first page under the title, 40 on
            // continuation pages.
            float firstRowLocY = 160f;
            table.setPosition(50f, firstRowLocY);
            // Each pass draws as many rows as fit on the current page and frames them. It then
            // either opens a new page for the remaining rows or ends with the legend.
            while (true) {
                Point p = table.drawOn(pageMonthly);
                Box box = new Box();
                box.setPosition(50f, firstRowLocY);
                box.setLineWidth(2f);
                // The box frames only this page's part of the table, from firstRowLocY to where
                // drawing stopped.
                box.setSize(table.getWidth(), p.getY() - firstRowLocY);
                box.setColor(Color.parseColor("#195F82"));
                box.drawOn(pageMonthly);
                // When rows remain, a new page is opened and the table continues at y = 40, where
                // PDFjet repeats the single header row.
                if (table.hasMoreData()) {
                    pageMonthly = new Page(pdfMonthly, A4.PORTRAIT);
                    firstRowLocY = 40f;
                    table.setPosition(50f, 40f);
                } else {
                    table.resetRenderedPagesCount();
                    // Zeichne fuss und aufhôren.
                    float newY = p.getY() + 30f;
                    // Reserves 150 points below newY for the legend and footer, and moves them to
                    // a new page at y = 40 if they would pass y = 814. A table ending at 700 gives
                    // newY = 730 and 730 + 150 = 880 > 814, so a new page. A table ending at 600
                    // gives 780, which fits.
                    if (newY + 100 + 50 > 814f) {
                        pageMonthly = new Page(pdfMonthly, A4.PORTRAIT);
                        newY = 40f;
                    }

                    drawLegendAndFooterMonthly(pdfMonthly, pageMonthly, 50f, newY);
                    break;
                }
            }
            // Closed once, after every page and the legend are drawn.
            pdfMonthly.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(pdfStream);
        }
    }

    /**
     * Writes a one-page MIDAS report with the yearly fonts. It draws the logo and date and the
     * title. When getMidasTable returns a table, it adds a heading and the framed score table. The
     * footer comes last.
     */
    public static void generateMidasPdf(String fileName) {

        BufferedOutputStream pdfStream = null;
        try {
            float y;
            final File pdfFileMidas = new File(MigraineApplication.getContext().getFilesDir(), fileName);
            final PDF pdfMidas = new PDF(pdfStream = new BufferedOutputStream(new FileOutputStream(pdfFileMidas)));

            final Font textFont = textFontYearly(pdfMidas);
            headerFontYearly(pdfMidas);
            final Font tableHeaderFont = tableHeaderFontYearly(pdfMidas);
            final Page pageMidas = new Page(pdfMidas, A4.PORTRAIT);

            float WIDTH = 530f;

            drawLogoAndDate(pdfMidas, pageMidas, textFont, WIDTH);

            // Draw Header
            final TextLine labelTitle = new TextLine(headerFontYearly(pdfMidas), "Midas-Auswertung" + getPatientName());
            labelTitle.setColor(textColor);
            labelTitle.setLocation(54, 150);
            labelTitle.drawOn(pageMidas);
            y = 150;

            // Tracks the lowest drawn y; it starts at the title line so the footer position is
            // defined even without a table.
            Point p = new Point(0f, y);

            // Tabelle
            final Table table = getMidasTable(textFont, tableHeaderFont);
            // Without entries there is no table: the heading is skipped and p stays at y = 150.
            if (table != null) {
                final Font midasHeaderFont = new Font(pdfMidas, CoreFont.HELVETICA_BOLD);
                midasHeaderFont.setSize(11);
                TextLine midasHeader = new TextLine(midasHeaderFont, "Midas-Score");
                midasHeader.setColor(textColor);
                midasHeader.setLocation(50f, p.getY() + 25f);
                midasHeader.drawOn(pageMidas);
                // The table starts 30 points below p, 5 points below the heading line.
                float tableY = p.getY() + 30f;
                table.setPosition(50f, tableY);
                p = table.drawOn(pageMidas);
                Box box = new Box();
                box.setPosition(50f, tableY);
                box.setLineWidth(2f);
                box.setSize(table.getWidth(), p.getY() - tableY);
                box.setColor(Color.parseColor("#195F82"));
                box.drawOn(pageMidas);
            }

            // The footer goes 80 points below the last element: at 230 without a table, otherwise
            // 80 points below the table's end.
            float footMargin = p.getY() + 80f;
            // This font keeps PDFjet's default size because setSize is not called, unlike the
            // 11-point footer in the legend methods.
            final Font textFontBold = new Font(pdfMidas, CoreFont.HELVETICA_BOLD);
            TextLine footnote = new TextLine(textFontBold, "Migräne-App der Musterklinik:");
            float startWebsite = footnote.getWidth();
            footnote.setColor(textColor);
            footnote.setLocation(50f, footMargin);
            footnote.drawOn(pageMidas);
            TextLine link = new TextLine(textFontBold, "www.musterklinik.example");
            link.setColor(Color.parseColor("#1a80b6"));
            link.setLocation(50f + startWebsite + 3, footMargin);
            link.setURIAction("https://www.musterklinik.example");
            link.drawOn(pageMidas);
            pdfMidas.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(pdfStream);
        }
    }

    /**
     * Reads an asset under html/ as UTF-8 and returns its whole content as one string. readLine
     * strips line terminators and none are added back, so a file with lines "a" and "b" yields
     * "ab". Returns null when the asset cannot be opened or read.
     */
    private static String loadTemplate(String templateName) {
        Context context = MigraineApplication.getContext();
        try {
            StringBuilder buf = new StringBuilder();
            InputStream istr = context.getAssets().open("html/" + templateName);
            BufferedReader in = new BufferedReader(new InputStreamReader(istr, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Each font helper creates a new Helvetica font bound to the given PDF and returns null if
     * PDFjet throws. The Yearly variants use 8 points for text and table headers to suit the wide
     * yearly table; the plain variants use 11. Titles are bold 16 points in both sets.
     */
    private static Font textFontYearly(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA);
            font.setSize(8);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Font smallTextFontYearly(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA);
            font.setSize(9);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Font headerFontYearly(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA_BOLD);
            font.setSize(16);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Bold 8-point font for the yearly header, footer and total rows, and for the MIDAS header
     * cells.
     */
    private static Font tableHeaderFontYearly(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA_BOLD);
            font.setSize(8);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Font textFont(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA);
            font.setSize(11);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Font smallTextFont(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA);
            font.setSize(11);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Font headerFont(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA_BOLD);
            font.setSize(16);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Bold 11-point font for the monthly table's header, sum and average cells.
     */
    private static Font tableHeaderFont(PDF pdf) {
        try {
            Font font = new Font(pdf, CoreFont.HELVETICA_BOLD);
            font.setSize(11);
            return font;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the title suffix " - Name: " plus the current person's name, or an empty string when
     * there is no person or no name. The whole suffix, including its 9-character prefix, is capped
     * at 37 characters before "..." is added. A 30-character name gives 39 characters, so the
     * result is the prefix, the first 28 characters of the name, and "...".
     */
    private static String getPatientName() {
        Person currentPerson = Person.getCurrentPerson();
        String name = "";
        if (currentPerson != null && currentPerson.hasName()) {
            name = " - Name: " + currentPerson.realmGet$name();
        }
        if (name.length() > 37) name = name.substring(0, 37) + "...";
        return name;
    }
}
