/*
 * Enumerates four answer choices, each with a fixed German label, and builds the label list for a
 * picker.
 */
package de.britevex.migraene_app.model;

import java.util.ArrayList;

public enum GdbkType
{
    NOT_SET,
    UP_TO_49,
    MORE_THAN_50,
    NOT_POSSIBLE;

    public String description()
    {
        switch (this)
        {
            case NOT_SET:
                return "keine Angabe";
            case UP_TO_49:
                return "weniger als die H\u00E4lfte";
            case MORE_THAN_50:
                return "H\u00E4lfte und mehr";
            case NOT_POSSIBLE:
                return "nicht m\u00F6glich";
        }
        return null;
    }

    /**
     * Labels come out in ordinal order, so a list position maps back through GdbkType.values() at
     * the same index, with NOT_SET at position 0.
     */
    public static ArrayList<String> allValueDescriptions()
    {
        ArrayList<String> list = new ArrayList<>();
        for (GdbkType type : GdbkType.values())
        {
            list.add(type.description());
        }
        return list;
    }

}
