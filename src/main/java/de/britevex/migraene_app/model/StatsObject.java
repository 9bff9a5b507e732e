/*
 * Aggregates a list of attacks into headache statistics when constructed. loadData first reduces
 * the list to one entry per day through Attack.getUniqueArrayByDayLevel. It then sums type, aura,
 * intensity and duration over days that are not menstruation-only, and tallies medication effect
 * separately. The day-count helpers derive medication days and six impairment categories as
 * distinct calendar dates. All fields stay 0 for an empty list. colorForDays and bgcolorForDays
 * map a day count to one of three color bands.
 */
package de.britevex.migraene_app.model;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

public class StatsObject {

    public int migraineCount;
    public int tensionCount;
    public int unknownCount;
    public int auraCount;
    /**
     * Days with medication and a non-negative effect value; it is the divisor for
     * medicationEffectAvg.
     */
    int medicationCount;
    public int medicationDays;
    public int painDays;
    public int durationSum;
    public float durationAvg;
    public int intensitySum;
    public float intensityAvg;
    public int medicationEffectSum;
    public float medicationEffectAvg;

    /**
     * Sum of the six category day counts, so a date present in several categories counts once per
     * category.
     */
    public int gdbkCount;
    public int gdbkWork50;
    public int gdbkWork100;
    public int gdbkHome50;
    public int gdbkHome100;
    public int gdbkFreetime50;
    public int gdbkFreetime100;

    public int getHeadacheCount() {
        // Aura is not added, since aura days are tallied alongside a type, not as a separate type.
        return migraineCount + tensionCount + unknownCount;
    }

    public int colorForDays(Resources resources, int days) {
        // Bands are below 8, 8 to 9, and 10 or more; for example, 9 days picks days_larger_7.
        if (days < 8) {
            return ResourcesCompat.getColor(resources, R.color.days_less_or_equal_7, null);
        }
        else if (days < 10) {
            return ResourcesCompat.getColor(resources, R.color.days_larger_7, null);
        }
        else {
            return ResourcesCompat.getColor(resources, R.color.days_larger_9, null);
        }
    }

    public int bgcolorForDays(Resources resources, int days) {
        // Same bands as colorForDays, using the transparent variants of the colors.
        if (days < 8) {
            return ResourcesCompat.getColor(resources, R.color.days_less_or_equal_7_transparent, null);
        }
        else if (days < 10) {
            return ResourcesCompat.getColor(resources, R.color.days_larger_7_transparent, null);
        }
        else {
            return ResourcesCompat.getColor(resources, R.color.days_larger_9_transparent, null);
        }
    }

    public StatsObject(ArrayList<Attack> attacks) {
        loadData(attacks);
    }

    private int getMedicationDays(ArrayList<Attack> attacks)
    {
        // Attack.filterAttacksByMedication picks the attacks, and the set keeps one entry per
        // calendar date in the default time zone.
        ArrayList<Attack> medicationAttacks = Attack.filterAttacksByMedication(attacks);
        Set<LocalDate> medicationDates = new HashSet<>();
        for (Attack attack : medicationAttacks) {
            medicationDates.add(new LocalDate(attack.date));
        }
        return medicationDates.size();
    }

    private int getGdbk50WorkDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // Counts distinct dates on which work impairment was MORE_THAN_50; two attacks on one
            // date count once.
            if (attack.gdbkWork() == GdbkType.MORE_THAN_50) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }
    private int getGdbk100WorkDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // NOT_POSSIBLE dates for work, collapsed to distinct dates.
            if (attack.gdbkWork() == GdbkType.NOT_POSSIBLE) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }

    private int getGdbk50HomeDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // Same distinct-date counting, applied to home impairment.
            if (attack.gdbkHome() == GdbkType.MORE_THAN_50) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }
    private int getGdbk100HomeDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // Distinct dates on which home activity was NOT_POSSIBLE.
            if (attack.gdbkHome() == GdbkType.NOT_POSSIBLE) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }

    private int getGdbk50FreetimeDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // Distinct dates with free-time impairment MORE_THAN_50.
            if (attack.gdbkFreetime() == GdbkType.MORE_THAN_50) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }
    private int getGdbk100FreetimeDays(ArrayList<Attack> attacks)
    {
        Set<LocalDate> dates = new HashSet<>();
        for (Attack attack : attacks) {
            // Distinct dates on which free-time activity was NOT_POSSIBLE.
            if (attack.gdbkFreetime() == GdbkType.NOT_POSSIBLE) {
                dates.add(new LocalDate(attack.date));
            }
        }
        return dates.size();
    }


    private void loadData(ArrayList<Attack> attacks) {
        // An empty list leaves every counter and average at 0.
        if (attacks.size() == 0) {
            return;
        }

        // Everything below works per day, so several attacks on one date are merged before
        // counting.
        ArrayList<Attack> uniqueArrayByDayLevel = Attack.getUniqueArrayByDayLevel(attacks);
        for (Attack attack : uniqueArrayByDayLevel) {
            // Menstruation-only days add nothing to type, aura, intensity or duration, but can
            // still add to the medication tally below.
            if (!attack.isMenstruationDayOnly()) {
                migraineCount += attack.type() == MigraineType.MIGRAINE ? 1 : 0;
                tensionCount += attack.type() == MigraineType.TENSIONTYPE ? 1 : 0;
                unknownCount += attack.type() == MigraineType.OTHER ? 1 : 0;
                auraCount += attack.isAura() ? 1 : 0;

                // Intensity is summed by its enum ordinal, so intensityAvg is on the ordinal
                // scale.
                intensitySum += attack.intensity().ordinal();
                durationSum += attack.duration;
            }

            // A negative effect value keeps the day out of the medication tally and average.
            if (attack.hasMedication() && attack.medicationEffect().intValue() >= 0) {
                medicationCount += 1;
                medicationEffectSum += attack.medicationEffect().intValue();
            }
        }

        // One merged entry per day, so headache count equals pain days.
        painDays = getHeadacheCount();
        medicationDays = getMedicationDays(uniqueArrayByDayLevel);
        gdbkWork50 = getGdbk50WorkDays(uniqueArrayByDayLevel);
        gdbkWork100 = getGdbk100WorkDays(uniqueArrayByDayLevel);
        gdbkHome50 = getGdbk50HomeDays(uniqueArrayByDayLevel);
        gdbkHome100 = getGdbk100HomeDays(uniqueArrayByDayLevel);
        gdbkFreetime50 = getGdbk50FreetimeDays(uniqueArrayByDayLevel);
        gdbkFreetime100 = getGdbk100FreetimeDays(uniqueArrayByDayLevel);

        gdbkCount = gdbkWork50 + gdbkWork100 + gdbkHome50 + gdbkHome100 + gdbkFreetime50 + gdbkFreetime100;
        // Average over headache days. For example, 12 hours summed over 4 headache days gives 3.0.
        // Without headache days, such as only menstruation days, both stay 0.
        if (getHeadacheCount() != 0) {
            durationAvg = (float)durationSum / getHeadacheCount();
            intensityAvg = (float)intensitySum / getHeadacheCount();
        }
        if (medicationCount != 0) {
            // For example, effect values 2 and 3 on two medicated days give 2.5.
            medicationEffectAvg = (float)medicationEffectSum / medicationCount;
        }
    }
}
