/*
 * Rates how well a medication worked on a scale from NONE to VERY_GOOD, plus UNDEFINED for no
 * answer, and maps each rating to a number, German labels, an icon and colors. The icon and color
 * lookups read resources through MigraineApplication.getContext(), so that context must be
 * available before they are called. UNDEFINED is handled differently from the rest: it has a short
 * label and colors, but intValue gives -1 and description and getDrawable give null.
 */
package de.britevex.migraene_app.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

import java.util.ArrayList;

/**
 * UNDEFINED comes first, so its ordinal is 0, while its intValue is -1; code that stores or
 * compares ratings must use intValue rather than ordinal.
 */
public enum MedicationEffect {
    UNDEFINED,
    NONE,
    MILD,
    MEDIUM,
    GOOD,
    VERY_GOOD;

    /**
     * NONE to VERY_GOOD map to 0 to 4, which is each constant's ordinal minus one; UNDEFINED
     * matches no case and falls through to -1.
     */
    public int intValue() {
        switch (this) {
            case NONE:
                return 0;
            case MILD:
                return 1;
            case MEDIUM:
                return 2;
            case GOOD:
                return 3;
            case VERY_GOOD:
                return 4;
        }
        return -1;
    }

    /**
     * UNDEFINED has no case here and gets null, which is why allValueDescriptions leaves it out.
     */
    public String description() {
        switch (this) {
            case NONE:
                return "Keine Wirkung";
            case MILD:
                return "Schwache Wirkung";
            case MEDIUM:
                return "Mittlere Wirkung";
            case GOOD:
                return "Gute Wirkung";
            case VERY_GOOD:
                return "Sehr gute Wirkung";
        }
        return null;
    }

    /**
     * Unlike description, this covers all six constants, so UNDEFINED shows as "k. A." in short
     * displays.
     */
    public String shortDescription() {
        switch (this) {
            case NONE:
                return "Keine";
            case MILD:
                return "Schwach";
            case MEDIUM:
                return "Mittel";
            case GOOD:
                return "Gut";
            case VERY_GOOD:
                return "Sehr gut";
            case UNDEFINED:
                return "k. A.";
        }
        return null;
    }

    /**
     * UNDEFINED has no icon and returns null, so a caller that shows an icon for every rating must
     * handle null.
     */
    public Drawable getDrawable() {
        Resources res = MigraineApplication.getContext().getResources();
        switch (this) {
            case NONE:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_medication_none, null);
            case MILD:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_medication_mild, null);
            case MEDIUM:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_medication_medium, null);
            case GOOD:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_medication_good, null);
            case VERY_GOOD:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_medication_very_good, null);
        }
        return null;
    }

    /**
     * Returns a resolved ARGB color value, not a resource id, and covers UNDEFINED as well; 0 is
     * returned only if no case matches.
     */
    public int getColor() {
        Resources res = MigraineApplication.getContext().getResources();
        switch (this) {
            case NONE:
                return ResourcesCompat.getColor(res, R.color.medication_effect_none, null);
            case MILD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_mild, null);
            case MEDIUM:
                return ResourcesCompat.getColor(res, R.color.medication_effect_medium, null);
            case GOOD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_good, null);
            case VERY_GOOD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_very_good, null);
            case UNDEFINED:
                return ResourcesCompat.getColor(res, R.color.medication_effect_undefined, null);
        }
        return 0;
    }

    /**
     * Same mapping as getColor, but it reads the "_transparent" color resources, which are meant
     * for backgrounds behind the solid color.
     */
    public int getBackgroundColor() {
        Resources res = MigraineApplication.getContext().getResources();
        switch (this) {
            case NONE:
                return ResourcesCompat.getColor(res, R.color.medication_effect_none_transparent, null);
            case MILD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_mild_transparent, null);
            case MEDIUM:
                return ResourcesCompat.getColor(res, R.color.medication_effect_medium_transparent, null);
            case GOOD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_good_transparent, null);
            case VERY_GOOD:
                return ResourcesCompat.getColor(res, R.color.medication_effect_very_good_transparent, null);
            case UNDEFINED:
                return ResourcesCompat.getColor(res, R.color.medication_effect_undefined_transparent, null);
        }
        return 0;
    }

    /**
     * Lists the labels in declaration order without UNDEFINED, giving five entries; position i is
     * the rating whose intValue is i, so a picker index can be turned back into a rating.
     */
    public static ArrayList<String> allValueDescriptions() {
        ArrayList<String> results = new ArrayList<>();
        for (MedicationEffect e : MedicationEffect.values()) {
            if (e != UNDEFINED) {
                results.add(e.description());
            }
        }
        return results;
    }
}
