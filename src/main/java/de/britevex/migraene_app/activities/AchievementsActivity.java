/*
 * Shows the user's relaxation progress: a header summarising the number, frequency and duration of
 * relaxation events, plus nine stamps in three rows (count, months, frequency), each with bronze,
 * silver and gold. setupViews builds the header from all events sorted by date. setupStamps
 * separately fetches the set of earned badges and passes each stamp view, its badge, that set and
 * a row-specific hint string to configureStampView. Both run once in onCreate, so the screen does
 * not refresh while it stays open.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Badge;
import de.britevex.migraene_app.model.RelaxationEvent;

import java.util.ArrayList;
import java.util.Set;

public class AchievementsActivity extends ParentActivity {
    private static final String TAG = "AchievementsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        showCancelButton();

        // Set title
        setTitle(getString(R.string.relaxationachievements_title));

        setupViews();
        setupStamps();
    }

    private void setupViews() {
        final TextView headerView = findViewById(R.id.header);

        // Get all relaxation events to display
        ArrayList<RelaxationEvent> events = RelaxationEvent.getAllEventsSortedByDate();

        // A null result and an empty list are both treated as "no events" and show only the intro
        // text.
        if (events == null || events.size() == 0) {
            // if no events exist, only display intro without earned badges
            headerView.setText(R.string.relaxationachievements_intro_noevents);
        } else {
            // display stamps
            int events_count = events.size();
            // Get relaxation frequency
            int events_frequency = Math.round(RelaxationEvent.getRelaxationFrequency(events));
            int duration = RelaxationEvent.getRelaxationDurationInMonth(events);
            final  String key_count = "COUNT";
            final String key_frequency = "FREQUENCY";
            final String key_date = "DATE";
            // The intro string must contain the literal markers COUNT, FREQUENCY and DATE;
            // String.replace substitutes every occurrence, and a marker missing from the text
            // simply means that value is not shown.
            String msg = getString(R.string.relaxationachievements_intro);

            msg = msg.replace(key_count, "" + events_count);
            msg = msg.replace(key_frequency, "" + events_frequency);
            // Singular "Monat" is used only for exactly 1; 0 and every other value take "Monaten",
            // e.g. 3 gives "3 Monaten".
            msg = msg.replace(key_date, "" + duration + " " + ((duration == 1) ? "Monat" : "Monaten"));
            headerView.setText(msg);
        }
    }

    /**
     * The three containers reuse the same child ids (badges_bronce, badges_silver, badges_gold),
     * so each lookup is scoped to its container; an activity-wide findViewById would return the
     * same view for every row.
     */
    private void setupStamps() {
        // Get current number of events to calculate the earned medals
        final Set<Badge> badges = RelaxationEvent.getAllAchievements();

        final int msg_id = R.string.relaxationachievements_count_hint;
        final View achievementsCount = findViewById(R.id.badges_count);
        final View countBronce = achievementsCount.findViewById(R.id.badges_bronce);
        configureStampView(countBronce, Badge.CountBronce, badges, msg_id);
        final View countSilver = achievementsCount.findViewById(R.id.badges_silver);
        configureStampView(countSilver, Badge.CountSilver, badges, msg_id);
        final View countGold = achievementsCount.findViewById(R.id.badges_gold);
        configureStampView(countGold, Badge.CountGold, badges, msg_id);

        final int msg_id_month = R.string.relaxationachievements_month_hint;
        final View achievementsDuration = findViewById(R.id.badges_duration);
        final View durationBronce = achievementsDuration.findViewById(R.id.badges_bronce);
        configureStampView(durationBronce, Badge.MonthBronce, badges, msg_id_month);
        final View durationSilver = achievementsDuration.findViewById(R.id.badges_silver);
        configureStampView(durationSilver, Badge.MonthSilver, badges, msg_id_month);
        final View durationGold = achievementsDuration.findViewById(R.id.badges_gold);
        configureStampView(durationGold, Badge.MonthGold, badges, msg_id_month);

        final int msg_id_frequency = R.string.relaxationachievements_frequency_hint;
        final View achievementsFrequency = findViewById(R.id.badges_frequency);
        final View frequencyBronce = achievementsFrequency.findViewById(R.id.badges_bronce);
        configureStampView(frequencyBronce, Badge.FrequencyBronce, badges, msg_id_frequency);
        final View frequencySilver = achievementsFrequency.findViewById(R.id.badges_silver);
        configureStampView(frequencySilver, Badge.FrequencySilver, badges, msg_id_frequency);
        final View frequencyGold = achievementsFrequency.findViewById(R.id.badges_gold);
        configureStampView(frequencyGold, Badge.FrequencyGold, badges, msg_id_frequency);
    }

    /**
     * Returns true for every item, so all menu selections are consumed here, and only the home
     * button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // [IMPORTANT!] essential for actionbar back button and other menu items
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return true;
    }
}
