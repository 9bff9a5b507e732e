/*
 * Collects the answers for a triptan threshold questionnaire and turns them into one score.
 * Intensity, location and character are stored as small int codes with localized labels read
 * through the application context. The three yes/no symptoms change only by toggling. getThreshold
 * weights all six inputs into a single score.
 */
package de.britevex.migraene_app.model;

import android.content.Context;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

public class TriptanThreshold {

    private boolean activity;
    private boolean nausea;
    private boolean sensitivity;

    private int intensity;
    private int location;
    private int character;

    public TriptanThreshold() {}

    public String getIntensityString() {
        Context context = MigraineApplication.getContext();
        String string = null;
        // Codes 0 to 2 map to low, moderate and severe labels; any other code returns null.
        switch (this.intensity) {
            case 0:
                string = context.getString(R.string.triptan_label_low);
                break;
            case 1:
                string = context.getString(R.string.triptan_label_moderate);
                break;
            case 2:
                string = context.getString(R.string.triptan_label_severe);
                break;
            default:
        }
        return string;
    }

    public int getIntensity() {
        return this.intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public String getLocationString() {
        Context context = MigraineApplication.getContext();
        String string = null;
        // 0 is bilateral and 1 is unilateral; other codes return null.
        switch (this.location) {
            case 0:
                string = context.getString(R.string.triptan_label_bilateral);
                break;
            case 1:
                string = context.getString(R.string.triptan_label_unilateral);
                break;
            default:
        }
        return string;
    }

    public int getLocation() {
        return this.location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getCharacterString() {
        Context context = MigraineApplication.getContext();
        String string = null;
        // 0 is dull and 1 is stabbing; other codes return null.
        switch (this.character) {
            case 0:
                string = context.getString(R.string.triptan_label_dull);
                break;
            case 1:
                string = context.getString(R.string.triptan_label_stabbing);
                break;
            default:
        }
        return string;
    }

    public int getCharacter() {
        return this.character;
    }

    public void setCharacter(int character) {
        this.character = character;
    }

    public boolean isActivity() {
        return this.activity;
    }

    public void toggleActivity() {
        // There is no setter; the value changes only by toggling, starting from false.
        this.activity = !this.activity;
    }

    public boolean isNausea() {
        return this.nausea;
    }

    public void toggleNausea() {
        this.nausea = !this.nausea;
    }

    public boolean isSensitivity() {
        return this.sensitivity;
    }

    public void toggleSensitivity() {
        this.sensitivity = !this.sensitivity;
    }

    public int getThreshold() {
        // Location, character, activity and nausea weigh 2, sensitivity 1, and intensity its code,
        // so valid inputs range 0 to 11. For example, moderate (1), unilateral (2), dull (0) and
        // nausea (2) give 5.
        return this.intensity + this.location * 2 + this.character * 2 + (this.activity ? 2 : 0) + (this.nausea ? 2 : 0) + (this.sensitivity ? 1 : 0);
    }
}
