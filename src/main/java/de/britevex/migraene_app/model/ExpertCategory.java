/*
 * Lists the medical specialty categories and maps each to a display name from the categories
 * string array, a fixed color and a map pin drawable. Values are parsed from strings that hold the
 * ordinal, so the order of the constants must stay aligned with stored values and with the layout
 * of the array.
 */
package de.britevex.migraene_app.model;

import android.graphics.Color;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

public enum ExpertCategory {

    None,
    Internal,
    Neurology,
    Orthopedics,
    Neurosurgery,
    Anesthesiology,
    General,
    YouthPsychatry,
    Others;

    /**
     * Treats the string as an ordinal, so "2" gives Neurology and "0" gives None. A non-numeric
     * string such as "abc" or "" falls back to Others.
     */
    public static ExpertCategory parseFromString(String value)
    {
        try
        {
            return ExpertCategory.values()[Integer.parseInt(value)];
        }
        catch (NumberFormatException e)
        {
            return ExpertCategory.Others;
        }
    }

    public String stringValue()
    {
        // The array index equals the constant's ordinal, so entry 0 is never read and None yields
        // an empty string instead. The array needs at least nine entries.
        String[] categories = MigraineApplication.getContext().getResources().getStringArray(R.array.categories);

        switch (this)
        {
            case Internal:
                return categories[1];
            case Neurology:
                return categories[2];
            case Orthopedics:
                return categories[3];
            case Neurosurgery:
                return categories[4];
            case Anesthesiology:
                return categories[5];
            case General:
                return categories[6];
            case YouthPsychatry:
                return categories[7];
            case Others:
                return categories[8];
            default:
                return "";
        }
    }

    public int getColor()
    {
        switch (this)
        {
            case Internal:
                return Color.argb(255, 121, 136, 248);
            case Neurology:
                return Color.argb(255, 124, 217, 244);
            case Orthopedics:
                return Color.argb(255, 239, 232, 141);
            case Neurosurgery:
                return Color.argb(255, 164, 100, 252);
            case Anesthesiology:
                return Color.argb(255, 254, 100, 106);
            case General:
                return Color.argb(255, 137, 235, 128);
            case YouthPsychatry:
                return Color.argb(255, 244, 201, 115);
            case Others:
                return Color.argb(255, 175, 175, 175);
        }

        // Reached by None, so None shares the gray of Others.
        return Color.argb(255, 175, 175, 175);
    }

    public int getPinResourceId()
    {
        switch (this)
        {
            case Internal:
                return R.drawable.ic_pin_cat_1;
            case Neurology:
                return R.drawable.ic_pin_cat_2;
            case Orthopedics:
                return R.drawable.ic_pin_cat_3;
            case Neurosurgery:
                return R.drawable.ic_pin_cat_4;
            case Anesthesiology:
                return R.drawable.ic_pin_cat_5;
            case General:
                return R.drawable.ic_pin_cat_6;
            case YouthPsychatry:
                return R.drawable.ic_pin_cat_7;
        }

        // None and Others both use the eighth pin.
        return R.drawable.ic_pin_cat_8;
    }
}
