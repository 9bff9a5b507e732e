/*
 * Defines five headache intensity levels, from none to severe, and maps each to a German label, a
 * color resource and two calendar background drawables. Colors and drawables are looked up through
 * the application context at call time. allValueDescriptions lists the labels in declaration
 * order, so a picker position matches the ordinal.
 */
package de.britevex.migraene_app.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

import java.util.ArrayList;

public enum Intensity
{
    NONE,
    MILD,
    MEDIUM,
    STRONG,
    SEVERE;

    /**
     * Labels are fixed German strings rather than string resources, so they do not change with the
     * device language.
     */
    public String description()
    {
        switch (this)
        {
            case NONE:
                return "Kein Kopfschmerz";
            case MILD:
                return "Schwach";
            case MEDIUM:
                return "Mittel";
            case STRONG:
                return "Stark";
            case SEVERE:
                return "Sehr stark";
        }
        return null;
    }

    /**
     * The fallback 0 is a fully transparent color and is reached only if a constant has no case
     * here.
     */
    public int getColor()
    {
        Resources res = MigraineApplication.getContext().getResources();

        switch (this)
        {
            case NONE:
                return ResourcesCompat.getColor(res, R.color.intensity_none, null);
            case MILD:
                return ResourcesCompat.getColor(res, R.color.intensity_mild, null);
            case MEDIUM:
                return ResourcesCompat.getColor(res, R.color.intensity_medium, null);
            case STRONG:
                return ResourcesCompat.getColor(res, R.color.intensity_strong, null);
            case SEVERE:
                return ResourcesCompat.getColor(res, R.color.intensity_very_strong, null);
        }
        return 0;
    }

    /**
     * Drawable for the corner background of a calendar cell. It returns null only for a constant
     * that is not listed here.
     */
    public Drawable getCalendarBackgroundDrawable()
    {
        Resources res = MigraineApplication.getContext().getResources();

        switch (this)
        {
            case NONE:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_background_corner_none, null);
            case MILD:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_background_corner_mild, null);
            case MEDIUM:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_background_corner_medium, null);
            case STRONG:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_background_corner_strong, null);
            case SEVERE:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_background_corner_severe, null);
        }
        return null;
    }

    /**
     * Circle-border drawable for the date in a calendar cell, chosen by the same level.
     */
    public Drawable getCalendarDateBackgroundDrawable()
    {
        Resources res = MigraineApplication.getContext().getResources();

        switch (this)
        {
            case NONE:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_circle_border_intensity_none, null);
            case MILD:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_circle_border_intensity_mild, null);
            case MEDIUM:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_circle_border_intensity_medium, null);
            case STRONG:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_circle_border_intensity_strong, null);
            case SEVERE:
                return ResourcesCompat.getDrawable(res, R.drawable.cal_circle_border_intensity_severe, null);
        }
        return null;
    }

    /**
     * NONE is at position 0 and SEVERE at position 4, matching ordinal(), so a selected index can
     * be turned back into a level with Intensity.values()[index].
     */
    public static ArrayList<String> allValueDescriptions()
    {
        ArrayList<String> list = new ArrayList<>();
        for (Intensity intensity : Intensity.values()) {
            list.add(intensity.description());
        }
        return list;
    }
}
