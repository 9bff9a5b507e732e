/*
 * Converts between a list of acute medications and the single comma-separated string stored on an
 * attack. In that string each entry is a name followed by a bracketed 1 or 0 for the
 * countsFor10_20 flag. getMedicationFrom writes this form, and getAcuteMedicationArrayFor reads it
 * back through the parsing constructor. The other helpers build a display string or check the flag
 * on a parsed list.
 */
package de.britevex.migraene_app.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class AcuteMedication {

    private static String TAG = "AcuteMedication";

    public String name;
    public boolean countsFor10_20;

    public static String getMedicationFrom(ArrayList<AcuteMedication> medicationArray) {
        ArrayList<String> strings = new ArrayList<>();

        for (AcuteMedication medication : medicationArray) {
            // For example, Ibuprofen with the flag set becomes Ibuprofen[1]. A name that contains
            // a comma would be read back as two entries.
            String entry = medication.name + "[" + (medication.countsFor10_20 ? "1" : "0") + "]";
            strings.add(entry);
        }

        return TextUtils.join(",", strings);
    }

    public static boolean hasMedicationIn(ArrayList<AcuteMedication> medicationArray) {
        // Returns true as soon as one entry has the flag set; an empty list gives false.
        boolean hasMedication = false;

        for (AcuteMedication medication : medicationArray) {
            if (medication.countsFor10_20) {
                hasMedication = true;
                break;
            }
        }

        return hasMedication;
    }

    public static String getMedicationDisplayFrom(ArrayList<AcuteMedication> medicationArray) {
        ArrayList<String> strings = new ArrayList<>();

        for (AcuteMedication medication : medicationArray) {
            strings.add(medication.name);
        }

        return TextUtils.join(", ", strings);
    }

    public static ArrayList<AcuteMedication> getAcuteMedicationArrayFor(String medication) {
        ArrayList<AcuteMedication> result = new ArrayList<>();

        // Null or empty input yields an empty list rather than null, so callers can iterate over
        // the result directly.
        if (medication != null && medication.length() > 0) {
            String[] elements = medication.split(",");
            for (String element : elements) {
                AcuteMedication acuteMedication = new AcuteMedication(element);
                result.add(acuteMedication);
            }
        }

        return result;
    }

    public AcuteMedication(String medicationName) {
        int bracketIndex = medicationName.indexOf("[");
        // An entry without brackets, such as plain Aspirin, counts as flagged and keeps its name
        // untrimmed.
        this.countsFor10_20 = true;
        if (bracketIndex != -1) {
            this.name = medicationName.substring(0, bracketIndex).trim();
            String mayBeCounts = medicationName.substring(bracketIndex).trim();
            mayBeCounts = mayBeCounts.replaceAll("\\[", "");
            mayBeCounts = mayBeCounts.replaceAll("\\]", "").trim();
            // Only bracket content of exactly 1 sets the flag: "Ibuprofen [0]" gives the name
            // Ibuprofen and false, and any other content also gives false.
            this.countsFor10_20 = "1".equalsIgnoreCase(mayBeCounts);
        } else {
            this.name = medicationName;
        }
    }

}
