/*
 * Represents one answer on a five-step WHODAS scale, stored as a value from 1 to 5. getString
 * returns the localized resource text for the value. The static helpers build fixed German labels
 * without a context.
 */
package de.britevex.migraene_app.model;

import android.content.Context;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

public class WhodasAnswer {
    public int value;

    /**
     * Scale codes 1 to 5; getString and description both switch on these same numbers.
     */
    public static int NONE = 1;
    public static int LIGHT = 2;
    public static int MILD = 3;
    public static int SEVERE = 4;
    public static int EXTREME = 5;

    public String getString() {
        Context context = MigraineApplication.getContext();
        String string = null;
        // Values outside 1 to 5 return null.
        switch (this.value) {
            case 1:
                string = context.getString(R.string.whodas_answer1);
                break;
            case 2:
                string = context.getString(R.string.whodas_answer2);
                break;
            case 3:
                string = context.getString(R.string.whodas_answer3);
                break;
            case 4:
                string = context.getString(R.string.whodas_answer4);
                break;
            case 5:
                string = context.getString(R.string.whodas_answer5);
                break;
            default:
        }
        return string;
    }

    static public String[] getAnswers() {
        String[] answers = new String[5];
        int idx = 0;
        while (idx < 5) {
            // Index i holds the label for value i + 1, so a picker position plus one is the answer
            // value.
            answers[idx] = description(idx+1);
            idx += 1;
        }
        return answers;
    }

    static public String description(int value) {
        // An unknown value falls through to the label for NONE, so it reads the same as a value of
        // 1.
        String description = "keine";
        if (value == NONE) {
            description = "keine";
        } else if (value == LIGHT) {
            description = "leicht";
        } else if (value == MILD) {
            description = "m\u00e4\u00dfig";
        } else if (value == SEVERE) {
            description = "schwer";
        } else if (value == EXTREME) {
            description = "extreme oder konnte ich nicht";
        }
        return description;
    }
}
