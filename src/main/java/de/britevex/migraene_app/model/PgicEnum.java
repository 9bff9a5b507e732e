/*
 * Lists the seven answers of the PGIC scale, from greatly improved to greatly worsened, with their
 * German labels and color resources.
 */
package de.britevex.migraene_app.model;

import de.britevex.migraene_app.R;

/**
 * The ordinals run from 0 to 6, so LEVEL_n has ordinal n - 1.
 */
public enum PgicEnum {
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5,
    LEVEL_6,
    LEVEL_7;

    public String description() {
        switch (this) {
            case LEVEL_1:
                return "Sehr stark verbessert";
            case LEVEL_2:
                return "Deutlich verbessert";
            case LEVEL_3:
                return "Geringfügig verbessert";
            case LEVEL_4:
                return "Unverändert";
            case LEVEL_5:
                return "Geringfügig verschlechtert";
            case LEVEL_6:
                return "Deutlich verschlechtert";
            case LEVEL_7:
                return "Sehr stark verschlechtert";
        }
        return null;
    }

    /**
     * Returns a color resource id, not a resolved color value, so callers must resolve it
     * themselves, unlike MedicationEffect.getColor.
     */
    public int getColor() {
        switch (this) {
            case LEVEL_1:
                return R.color.pgic_level_1;
            case LEVEL_2:
                return R.color.pgic_level_2;
            case LEVEL_3:
                return R.color.pgic_level_3;
            case LEVEL_4:
                return R.color.pgic_level_4;
            case LEVEL_5:
                return R.color.pgic_level_5;
            case LEVEL_6:
                return R.color.pgic_level_6;
            case LEVEL_7:
                return R.color.pgic_level_7;
        }
        return R.color.whiteLessTransparent;
    }

}
