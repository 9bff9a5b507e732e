/*
 * Persists one migraine attack in Realm and interprets its stored fields. Type, intensity,
 * medication effect and the three GDBK ratings are kept as int ordinals and turned into enums by
 * indexing values(). Medication is kept as the serialized string that AcuteMedication reads and
 * writes, and weather is flattened into icon, temperature and pressure fields. Static helpers
 * query the default Realm for attacks by period, filter or deduplicate attack lists, and derive
 * medication statistics from the parsed medication lists.
 */
package de.britevex.migraene_app.model;

import de.britevex.migraene_app.model.ViewModel.WeatherData;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class Attack extends RealmObject implements Comparable<Attack> {

    private boolean activity;
    private boolean aura;
    public String condition;
    public Date date;
    /**
     * duration in hours
     */
    public int duration;
    private String remarks;
    private boolean nausea;
    public int intensityValue;
    public int medicationEffectValue;
    public int typeValue;
    /**
     * Serialized list such as Ibuprofen[1],Aspirin[0]. Null means no medication was ever set,
     * which hasMostlyDefaultValues relies on.
     */
    private String medication;
    private boolean sickness;
    public int gdbkWorkValue;
    public int gdbkHomeValue;
    public int gdbkFreetimeValue;
    public String weatherIcon;
    public int temperature;
    public int pressure;

    /**
     * New attacks start at the current time with a one-hour duration and medication effect ordinal
     * 1; the other ordinals start at 0.
     */
    public Attack() {
        // default init for new obj
        medicationEffectValue = 1;
        duration = 1;
        date = new Date();
    }

    public boolean isActivity() {
        return activity;
    }

    public boolean isAura() {
        return aura;
    }

    public boolean isNausea() {
        return nausea;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isSickness() {
        return sickness;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public void setAura(boolean aura) {
        this.aura = aura;
    }

    public void setNausea(boolean nausea) {
        this.nausea = nausea;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSickness(boolean sickness) {
        this.sickness = sickness;
    }

    public String getMedication() {
        // Returns only the names, joined by comma and space, not the stored string with its flags.
        return AcuteMedication.getMedicationDisplayFrom(this.medicationArray());
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public static String getStringWithDays(int days) {
        // days to String
        return days + " " + (days == 1 ? "Tag" : "Tage");
    }

    public int getDay() {
        return new DateTime(this.date).getDayOfMonth();
    }

    public String formattedDate() {
        DateTime dateTime = new DateTime(this.date);
        // Joda converts the date in the device's default time zone, as getDay also does.
        return dateTime.toString("dd.MM.yyyy");
    }

    public String durationAsString() {
        if (this.duration == 1) {
            return "1 Stunde";
        } else {
            return this.duration + " Stunden";
        }
    }

    public Boolean hasMedication() {
        // True only when at least one medication has countsFor10_20 set, whereas hasAnyMedication
        // accepts any entry.
        return AcuteMedication.hasMedicationIn(this.medicationArray());
    }

    public Boolean hasAnyMedication() {
        return medicationArray().size() > 0;
    }

    public String typeAsString() {
        return this.type().description();
    }

    public MigraineType type() {
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException; the same
        // holds for intensity and the GDBK accessors.
        return MigraineType.values()[this.typeValue];
    }

    public String intensityAsString() {
        return this.intensity().description();
    }

    public Intensity intensity() {
        return Intensity.values()[this.intensityValue];
    }

    public String medicationEffectAsString() {
        return this.medicationEffect().description();
    }

    public MedicationEffect medicationEffect() {
        // Negative stored values are clamped to the first constant, but values that are too large
        // still throw.
        return MedicationEffect.values()[this.medicationEffectValue < 0 ? 0 : this.medicationEffectValue];
    }

    public boolean isMenstruation() {
        // Detected only by the word Menstruation appearing in the free-text remarks; the match is
        // case-sensitive.
        return this.remarks != null && this.remarks.contains("Menstruation");
    }

    public boolean isMenstruationDayOnly() {
        return isMenstruation() && intensity() == Intensity.NONE;
    }

    public boolean hasMostlyDefaultValues()
    {
        // Compares against fixed starting values. Remarks, date, weather and medication effect are
        // not checked, and an empty medication string counts as set.
        return this.type() == MigraineType.MIGRAINE
                && this.intensity() == Intensity.NONE
                && this.duration == 1
                && !this.isActivity()
                && !this.isAura()
                && this.medication == null
                && !this.isNausea()
                && !this.isSickness()
                && this.gdbkWork() == GdbkType.NOT_SET
                && this.gdbkHome() == GdbkType.NOT_SET
                && this.gdbkFreetime() == GdbkType.NOT_SET;
    }

    public Boolean hasWeather() {
        return this.weatherIcon != null && this.weatherIcon.length() > 0;
    }

    public void resetWeather()
    {
        this.weatherIcon = null;
        this.condition = null;
        this.temperature = 0;
        this.pressure = 0;
    }

    public WeatherData getWeatherData() {
        WeatherData data = new WeatherData();
        // The condition text is not copied into the returned data.
        data.setTemp(this.temperature);
        data.setPressure(this.pressure);
        data.setIcon(this.weatherIcon);

        return data;
    }

    public void setWeatherData(WeatherData data) {
        if (data == null) {
            return;
        }

        this.weatherIcon = data.getWeatherIcon();
        // Temperature and pressure are rounded to the nearest whole number, so 12.5 becomes 13;
        // condition is left as it was.
        this.temperature = (int) Math.round(data.getTemp());
        this.pressure = (int) Math.round(data.getPressure());
    }

    public void medicationFromArray(ArrayList<AcuteMedication> medicationArray) {
        String medicationString = AcuteMedication.getMedicationFrom(medicationArray);
        this.setMedication(medicationString);
    }

    public ArrayList<AcuteMedication> medicationArray() {
        return AcuteMedication.getAcuteMedicationArrayFor(this.medication);
    }

    // HELPER

    public static ArrayList<Attack> filterAttacksByIntensity(ArrayList<Attack> array) {
        ArrayList<Attack> filteredArray = new ArrayList<>();
        for (Attack attack : array) {
            // Keeps attacks whose intensity ordinal is above 0, the first constant.
            if (attack.intensityValue > 0) {
                filteredArray.add(attack);
            }
        }

        return filteredArray;
    }

    public static ArrayList<Attack> filterAttacksByMedication(ArrayList<Attack> array) {
        ArrayList<Attack> filteredArray = new ArrayList<>();
        for (Attack attack : array) {
            if (attack.hasMedication()) {
                filteredArray.add(attack);
            }
        }

        return filteredArray;
    }

    public static ArrayList<Attack> getAllAttacks() {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<Attack> results = realm.where(Attack.class).findAll();
        // Copies the live results into a plain list, so later edits to the list do not touch the
        // query result.
        return new ArrayList<>(Arrays.asList(results.toArray(new Attack[0])));
    }

    public static ArrayList<Attack> getAttacksForLast30Days() {
        DateTime now = DateTime.now();
        // Starts at midnight 30 days back, so today plus the 30 previous whole days are covered.
        DateTime lastMonth = DateTime.now().minusDays(30).millisOfDay().withMinimumValue();
        return getAttacks(lastMonth, now);
    }

    public static ArrayList<Attack> getAttacks(DateTime start, DateTime end) {
        Realm realm = DatabaseManager.getDefaultInstance();
        // Matches on the date field between the two given instants.
        RealmResults<Attack> results = realm.where(Attack.class).between("date", start.toDate(), end.toDate()).findAll();
        return new ArrayList<>(Arrays.asList(results.toArray(new Attack[0])));
    }

    public static ArrayList<Attack> getAttacksForYear(int year) {
        DateTime startOfYear = new DateTime(year, 1, 1, 0, 0);
        // Covers January 1 at midnight through the last millisecond of December 31 of the given
        // year.
        DateTime endOfYear = new DateTime(year, 12, 31, 0, 0).millisOfDay().withMaximumValue();

        return getAttacks(startOfYear, endOfYear);
    }

    public static ArrayList<Attack> getAttacksForMonth(DateTime day) {
        DateTime startOfMonth = day.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
        // For any day this spans from the first of its month at start of day to the last
        // millisecond of the month's final day, so month lengths and leap years come from Joda.
        DateTime endOfMonth = day.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

        return getAttacks(startOfMonth, endOfMonth);
    }

    public static ArrayList<Attack> getAttacksForDay(DateTime day) {
        DateTime startOfDay = day.withTimeAtStartOfDay();
        DateTime endOfDay = day.millisOfDay().withMaximumValue();

        return getAttacks(startOfDay, endOfDay);
    }

    public static ArrayList<Attack> getLatestAttack(int i) {
        i = 1;
        return getLatestAttacks(i);
    }

    public static ArrayList<Attack> getLatestAttacks(int i) {
        Realm realm = DatabaseManager.getDefaultInstance();
        RealmResults<Attack> results = realm.where(Attack.class).findAll();
        ArrayList<Attack> arrayList = new ArrayList<>();

        // Walks backwards from the end of the unsorted results. With 5 results and i = 3 it adds
        // the entries at zero-based indexes 4, 3 and 2. If i exceeds the size, all results are
        // returned in reverse order.
        for (int arrayIndex = results.size(); arrayIndex > Math.max(results.size() - i, 0); arrayIndex--) {
            arrayList.add(results.get(arrayIndex - 1));
        }

        return arrayList;
    }

    // Medication stats

    private static int getMedicationCountForAttacks(ArrayList<Attack> attackArray) {
        HashSet<Date> daysWithMedication = new HashSet<>();
        for (Attack attack : attackArray) {
            if (attack.hasMedication()) {
                DateTime day = new DateTime(attack.date);
                // Days are keyed by their start, so two medicated attacks on the same day count
                // once.
                daysWithMedication.add(day.withTimeAtStartOfDay().toDate());
            }
        }

        return daysWithMedication.size();
    }

    public static int getMedicationCountForLast30Days() {
        DateTime now = DateTime.now();
        // Uses the same window start as getAttacksForLast30Days and ends now.
        DateTime lastMonth = now.minusDays(30).withTimeAtStartOfDay();
        ArrayList<Attack> attacksForLastMonth = getAttacks(lastMonth, now);
        if (attacksForLastMonth != null) {
            return getMedicationCountForAttacks(attacksForLastMonth);
        }
        return 0;
    }

    public static ArrayList<String> latestMedicationStrings() {
        // Counts how often each medication name appears across the up to 20 attacks that
        // getLatestAttacks returns.
        ArrayList<Attack> latestAttackArray = getLatestAttacks(20);
        Map<String, Integer> medicationCounts = new HashMap<>();

        for (Attack attack : latestAttackArray) {
            ArrayList<AcuteMedication> medicationArray = attack.medicationArray();
            if (medicationArray != null) {
                for (AcuteMedication acuteMedication : medicationArray) {
                    if (medicationCounts.containsKey(acuteMedication.name)) {
                        Integer mayBeExistingAmount = medicationCounts.get(acuteMedication.name);
                        medicationCounts.put(acuteMedication.name, new Integer(mayBeExistingAmount.intValue() + 1));
                    } else {
                        medicationCounts.put(acuteMedication.name, new Integer(1));
                    }
                }
            }
        }

        ArrayList<String> medicationStrings = new ArrayList<>(Arrays.asList(medicationCounts.keySet().toArray(new String[0])));

        // Sorts names by descending count; ties keep HashMap iteration order, which is not
        // defined.
        Collections.sort(medicationStrings, (o1, o2) -> medicationCounts.get(o2).compareTo(medicationCounts.get(o1)));

        if (medicationStrings.size() > 0) {
            // Returns at most the three most frequent names. For example, counts A=5, B=2, C=2,
            // D=1 give A first, then B and C in either order.
            return new ArrayList<>(medicationStrings.subList(0, Math.min(3, medicationStrings.size())));
        }

        return new ArrayList<>();
    }

    public static ArrayList<String> allMedicationStrings() {
        ArrayList<Attack> allAttacks = getAllAttacks();
        Set<String> medicationSet = new HashSet<>();

        for (Attack attack : allAttacks) {
            ArrayList<AcuteMedication> medicationArray = attack.medicationArray();
            if (medicationArray != null) {
                for (AcuteMedication acuteMedication : medicationArray) {
                    medicationSet.add(acuteMedication.name);
                }
            }
        }

        // Contains each distinct name once, in no defined order.
        return new ArrayList<>(medicationSet);
    }

    // filter day level
    public static ArrayList<Attack> getUniqueArrayByDayLevel(ArrayList<Attack> array) {
        Set<String> uniqueDays = new HashSet<>();

        ArrayList<Attack> filteredArray = new ArrayList<>();
        // Formats in the default time zone, so two attacks share a day only if their local dates
        // match.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        for (Attack att : array) {
            String asString = fmt.format(att.date);
            // Keeps the first attack seen for each day, in input order, and drops later ones.
            if (!uniqueDays.contains(asString)) {
                filteredArray.add(att);
                uniqueDays.add(asString);
            }
        }

        return filteredArray;
    }

    // GDBK

    public GdbkType gdbkWork() {
        return GdbkType.values()[this.gdbkWorkValue];
    }

    public GdbkType gdbkHome() {
        return GdbkType.values()[this.gdbkHomeValue];
    }

    public GdbkType gdbkFreetime() {
        return GdbkType.values()[this.gdbkFreetimeValue];
    }

    public String gdbkWorkTypeAsString() {
        return gdbkWork().description();
    }

    public String gdbkHomeTypeAsString() {
        return gdbkHome().description();
    }

    public String gdbkFreetimeTypeAsString() {
        return gdbkFreetime().description();
    }

    @Override
    public int compareTo(Attack another) {
        // Orders attacks by date ascending; a null date on either side throws
        // NullPointerException.
        return this.date.compareTo(another.date);
    }

    public Date getDate() {
        // Returns the same date field as the public date member.
        return realmGet$date();
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public Date realmGet$date() {
        return date;
    }

    public void realmSet$date(Date date) {
        this.date = date;
    }

    public int realmGet$duration() {
        return duration;
    }

    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    public int realmGet$intensityValue() {
        return intensityValue;
    }

    public void realmSet$intensityValue(int intensityValue) {
        this.intensityValue = intensityValue;
    }

    public void realmSet$typeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public void realmSet$medicationEffectValue(int medicationEffectValue) {
        this.medicationEffectValue = medicationEffectValue;
    }

    public void realmSet$gdbkWorkValue(int gdbkWorkValue) {
        this.gdbkWorkValue = gdbkWorkValue;
    }

    public void realmSet$gdbkHomeValue(int gdbkHomeValue) {
        this.gdbkHomeValue = gdbkHomeValue;
    }

    public void realmSet$gdbkFreetimeValue(int gdbkFreetimeValue) {
        this.gdbkFreetimeValue = gdbkFreetimeValue;
    }
}
