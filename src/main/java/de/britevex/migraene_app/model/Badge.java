/*
 * Defines relaxation achievement badges in three families (event count, months of relaxation and
 * relaxation frequency), each with bronze, silver and gold tiers; None means no badge. Instance
 * methods supply the threshold text, the tier color and localized title and detail strings.
 * getCurrentApplicableAchievement loads the relaxation events and the earned badges, then runs the
 * count, month and frequency checks in that order. It returns the first newly earned badge.
 */
package de.britevex.migraene_app.model;

import android.content.Context;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

import java.util.ArrayList;
import java.util.Set;

public enum Badge
{
    None,
    CountBronce,
    CountSilver,
    CountGold,
    MonthBronce,
    MonthSilver,
    MonthGold,
    FrequencyBronce,
    FrequencySilver,
    FrequencyGold;

    public String getValueString()
    {
        // These numbers must match the thresholds in the check methods below, since they are
        // inserted into the detail text.
        switch(this)
        {
            case CountBronce:
                return "10";
            case CountSilver:
                return "50";
            case CountGold:
                return "100";

            case MonthBronce:
                return "4";
            case MonthSilver:
                return "8";
            case MonthGold:
                return "12";

            case FrequencyBronce:
                return "4";
            case FrequencySilver:
                return "6";
            case FrequencyGold:
                return "8";

            case None:
            default:
                return "";
        }
    }

    public int getColorId()
    {
        // Color depends only on the tier, so all three bronze badges share one color; None shows
        // as inactive gray.
        switch(this)
        {
            case CountBronce:
            case MonthBronce:
            case FrequencyBronce:
                return R.color.bronce;

            case CountSilver:
            case MonthSilver:
            case FrequencySilver:
                return R.color.silver;

            case CountGold:
            case MonthGold:
            case FrequencyGold:
                return R.color.gold;

            case None:
            default:
                return R.color.inactive_gray;
        }
    }

    public String getTitleString()
    {
        // Needs the application context to be available from MigraineApplication.
        Context c = MigraineApplication.getContext();
        switch(this)
        {
            case CountBronce:
            case CountSilver:
            case CountGold:
                return c.getString(R.string.relaxationachievements_count_text);

            case MonthBronce:
            case MonthSilver:
            case MonthGold:
                return c.getString(R.string.relaxationachievements_month_text);

            case FrequencyBronce:
            case FrequencySilver:
            case FrequencyGold:
                return c.getString(R.string.relaxationachievements_frequency_text);

            case None:
            default:
                return "";
        }
    }

    public String getDetailedString()
    {
        String value = getValueString();

        Context c = MigraineApplication.getContext();
        switch(this)
        {
            case CountBronce:
            case CountSilver:
            case CountGold:
                // Any %@ in the localized format is replaced with the threshold; for CountSilver
                // that inserts 50.
                return c.getString(R.string.relaxationachievements_count_format).replace("%@", value);

            case MonthBronce:
            case MonthSilver:
            case MonthGold:
                return c.getString(R.string.relaxationachievements_month_format).replace("%@", value);

            case FrequencyBronce:
            case FrequencySilver:
            case FrequencyGold:
                return c.getString(R.string.relaxationachievements_frequency_format).replace("%@", value);

            case None:
            default:
                return "";
        }
    }

    public static boolean isAlreadyAchieved(Badge badge, Set<Badge> achievements)
    {
        return achievements.contains(badge);
    }

    public static Badge checkCountAchievement(ArrayList<RelaxationEvent> relaxationEvents, Set<Badge> achievements)
    {
        int count = relaxationEvents.size();

        // Tiers are checked from lowest up, and the first unearned one whose threshold is met is
        // returned. So 60 events with no badges yield CountBronce first, and CountSilver only once
        // bronze is in the achieved set.
        if(count >= 10 && !isAlreadyAchieved(Badge.CountBronce, achievements))
        {
            return Badge.CountBronce;
        }
        if(count >= 50 && !isAlreadyAchieved(Badge.CountSilver, achievements))
        {
            return Badge.CountSilver;
        }
        if(count >= 100 && !isAlreadyAchieved(Badge.CountGold, achievements))
        {
            return Badge.CountGold;
        }

        return Badge.None;
    }

    public static Badge checkMonthAchievement(ArrayList<RelaxationEvent> relaxationEvents, Set<Badge> achievements)
    {
        // Thresholds 4, 8 and 12 apply to the value RelaxationEvent.getRelaxationDurationInMonth
        // returns, with the same lowest-first rule.
        int durationInMonth = RelaxationEvent.getRelaxationDurationInMonth(relaxationEvents);

        if(durationInMonth >= 4 && !isAlreadyAchieved(Badge.MonthBronce, achievements))
        {
            return Badge.MonthBronce;
        }
        if(durationInMonth >= 8 && !isAlreadyAchieved(Badge.MonthSilver, achievements))
        {
            return Badge.MonthSilver;
        }
        if(durationInMonth >= 12 && !isAlreadyAchieved(Badge.MonthGold, achievements))
        {
            return Badge.MonthGold;
        }

        return Badge.None;
    }

    public static Badge checkFrequencyAchievement(ArrayList<RelaxationEvent> relaxationEvents, Set<Badge> achievements)
    {
        // Fewer than two events give None without computing a frequency.
        if(relaxationEvents.size() < 2)
            return Badge.None;

        float relaxationFrequency = RelaxationEvent.getRelaxationFrequency(relaxationEvents);

        // A frequency of 7.5 with no badges earned returns FrequencyBronce. Once bronze and silver
        // are earned, it returns None until the frequency reaches 8.
        if(relaxationFrequency >= 4 && !isAlreadyAchieved(Badge.FrequencyBronce, achievements))
        {
            return Badge.FrequencyBronce;
        }
        if(relaxationFrequency >= 6 && !isAlreadyAchieved(Badge.FrequencySilver, achievements))
        {
            return Badge.FrequencySilver;
        }
        if(relaxationFrequency >= 8 && !isAlreadyAchieved(Badge.FrequencyGold, achievements))
        {
            return Badge.FrequencyGold;
        }

        return Badge.None;
    }

    public static Badge getCurrentApplicableAchievement()
    {
        ArrayList<RelaxationEvent> sortedRelaxationEvents = RelaxationEvent.getAllEventsSortedByDate();
        // Without events nothing is checked and None is returned.
        if(sortedRelaxationEvents == null || sortedRelaxationEvents.size() <= 0)
            return Badge.None;

        Set<Badge> allAchievements = RelaxationEvent.getAllAchievements();

        // Only one badge is returned per call, and a pending count badge takes precedence over
        // month and frequency badges. The earned set is not updated here.
        Badge ret = checkCountAchievement(sortedRelaxationEvents, allAchievements);
        if(ret != Badge.None)
            return ret;

        ret = checkMonthAchievement(sortedRelaxationEvents, allAchievements);
        if(ret != Badge.None)
            return ret;

        ret = checkFrequencyAchievement(sortedRelaxationEvents, allAchievements);
        if(ret != Badge.None)
            return ret;

        return Badge.None;
    }
}
