/*
 * Holds one answered questionnaire item and converts it into points and an answer label. It also
 * turns a summed total into a result text and a color band.
 */
package de.britevex.migraene_app.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

public class Hit6QuestionModel {

    /**
     * The answer index, from 0 to 4. Values outside that range give 0 points from getScore and
     * null from getString.
     */
    public int value; // 0 - 4
    public String question;

    /**
     * Maps index 0 to 4 onto the points 6, 8, 10, 11 and 13. The steps are uneven: index 2 gives
     * 10 points, but index 3 gives only 11.
     */
    public int getScore() {
        switch (value) {
            case 4:
                return 13;
            case 3:
                return 11;
            case 2:
                return 10;
            case 1:
                return 8;
            case 0:
                return 6;
            default:
                return 0;

        }
    }

    /**
     * Index 0 uses hit6_answer1, so each resource number is one above the index.
     */
    public String getString()
    {
        Context context = MigraineApplication.getContext();
        switch (value)
        {
            case 4:
                return context.getString(R.string.hit6_answer5);
            case 3:
                return context.getString(R.string.hit6_answer4);
            case 2:
                return context.getString(R.string.hit6_answer3);
            case 1:
                return context.getString(R.string.hit6_answer2);
            case 0:
                return context.getString(R.string.hit6_answer1);
            default:
                return null;
        }
    }

    /**
     * Uses four bands for a total: up to 49, 50 to 55, 56 to 59, and 60 or more. For example, 56
     * falls in the third band. getColor uses the same thresholds, so the text and the color always
     * agree.
     */
    public static String getStringForHit6Score(int score, Context context)
    {
        if (score <= 49)
            return context.getString(R.string.hit6_results1);
        else if (score <= 55)
            return context.getString(R.string.hit6_results2);
        else if (score <= 59)
            return context.getString(R.string.hit6_results3);
        else
            return context.getString(R.string.hit6_results4);
    }

    public static int getColor(int score)
    {
        Resources resources = MigraineApplication.getContext().getResources();
        if (score <= 49)
            return ResourcesCompat.getColor(resources, R.color.intensity_mild, null);
        else if (score <= 55)
            return ResourcesCompat.getColor(resources, R.color.intensity_medium, null);
        else if (score <= 59)
            return ResourcesCompat.getColor(resources, R.color.intensity_strong, null);
        else
            return ResourcesCompat.getColor(resources, R.color.intensity_very_strong, null);
    }
}
