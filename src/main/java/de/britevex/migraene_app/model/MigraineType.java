/*
 * Lists the headache types a user can choose and gives their German labels.
 */
package de.britevex.migraene_app.model;

import java.util.ArrayList;

public enum MigraineType {
    MIGRAINE,
    TENSIONTYPE,
    OTHER;

    public String description() {
        switch (this) {
            case MIGRAINE:
                return "Migräne";
            case TENSIONTYPE:
                return "Spannungstyp";
            case OTHER:
                return "unklar oder anderer";
        }
        return null;
    }

    /**
     * All three types are included in declaration order, so a picker index equals the constant's
     * ordinal.
     */
    public static ArrayList<String> allValueDescriptions() {
        ArrayList<String> results = new ArrayList<>();
        for (MigraineType e : MigraineType.values()) {
            results.add(e.description());
        }
        return results;
    }

}
