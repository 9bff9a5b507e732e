/*
 * Persists medication entries, each a name with a from date and a to date, and builds name
 * suggestions for input. Suggestions merge a fixed default list, names already saved as Medication
 * and names used in attacks, with duplicates removed and the result sorted. The acute variant then
 * moves the most recently used attack medications to the front. Stored entries are read through
 * DatabaseManager.getDefaultInstance and copied into plain lists, and compareTo orders them by
 * start date for getAllMedicationsSorted.
 */
package de.britevex.migraene_app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_model_MedicationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class Medication extends RealmObject implements Comparable<Medication>, Serializable,
        de_britevex_migraene_app_model_MedicationRealmProxyInterface {

    /**
     * Start of the intake period, which compareTo sorts on.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Free-text name. Null or empty names are left out of the suggestions.
     */
    private String medication;

    /**
     * Both dates start at the current time, so a new entry covers a zero-length range until its
     * dates are set.
     */
    public Medication() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$fromDate(new Date());
        realmSet$toDate(new Date());
    }

    public Date getFromDate() {
        return realmGet$fromDate();
    }

    public void setFromDate(Date fromDate) {
        realmSet$fromDate(fromDate);
    }

    public Date getToDate() {
        return realmGet$toDate();
    }

    public void setToDate(Date toDate) {
        realmSet$toDate(toDate);
    }

    public String getMedication() {
        return realmGet$medication();
    }

    public void setMedication(String medication) {
        realmSet$medication(medication);
    }

    /**
     * Formats both ends as day.month.two-digit year and joins them with " - ". This is shorter
     * than getFormattedDate, which uses a four-digit year.
     */
    public String getRangeString() {

        DateTime from = new DateTime(realmGet$fromDate());
        DateTime to = new DateTime(realmGet$toDate());

        String fromString = from.toString("dd.MM.yy");
        String toString = to.toString("dd.MM.yy");

        return fromString + " - " + toString;
    }

    /**
     * Formats as day.month.four-digit year in the default time zone, which DateTime(Date) uses.
     */
    private String getFormattedDate(Date date) {
        DateTime dateTime = new DateTime(date);
        return dateTime.toString("dd.MM.yyyy");
    }

    public String getFormattedFromDate() {
        return getFormattedDate(realmGet$fromDate());
    }

    public String getFormattedToDate() {
        return getFormattedDate(realmGet$toDate());
    }

    /**
     * Gives instance access to the static suggestion list. The result does not depend on this
     * entry.
     */
    public ArrayList<String> getMedicationSuggests()
    {
        return getMedicationSuggestList();
    }

    /**
     * The order of entries here does not matter, because getMedicationSuggestList puts everything
     * into a set and sorts it, and any duplicates collapse there too. A fresh ArrayList is
     * returned, so callers may modify it without affecting later calls.
     */
    public static ArrayList<String> defaultMedicationList() {
        String[] medications = {"Acetylsalicylsäure Brausetablette",
                                "Acetylsalicylsäure Tablette",
                                "Agomelatin",
                                "Aimovig",
                                "Ajovy",
                                "Allegro",
                                "Almogran",
                                "Almotriptan ",
                                "Amitriptylin",
                                "Amlodipin",
                                "Arcoxia",
                                "AscoTop Nasenspray",
                                "AscoTop Schmelztablette",
                                "AscoTop Tablette",
                                "ASS Brausetablette",
                                "ASS Tablette",
                                "Atacand",
                                "Beloc",
                                "Bisoprolol",
                                "Botox",
                                "Botulinumtoxin",
                                "Candesartan",
                                "Cefaly",
                                "Concor",
                                "Cymbalta",
                                "Diazepam",
                                "Diclofenac Tablette",
                                "Diclofenac Tropfen",
                                "Diclofenac Zäpfchen",
                                "Dimenhydrinat",
                                "Dociton",
                                "Dolortriptan",
                                "Domperidon",
                                "Duloxetin",
                                "Eletriptan",
                                "Emgality",
                                "Ergenyl",
                                "Eunerpan",
                                "Flunarizin",
                                "Fluoxetin",
                                "Fluxet",
                                "Formigran",
                                "Frovatriptan",
                                "Gabapentin",
                                "Ibuprofen Brausetablette",
                                "Ibuprofen Saft",
                                "Ibuprofen Tablette",
                                "Imigran Injekt",
                                "Imigran Nasenspray",
                                "Imigran Tablette",
                                "Inderal",
                                "Isoptin",
                                "Kortison",
                                "Lithium",
                                "Lorazepam",
                                "Lyrica",
                                "Magnesium",
                                "Maxalt Schmelztablette",
                                "Maxalt Tablette",
                                "MCP",
                                "Melperon",
                                "Metoclopramid",
                                "Metoprolol",
                                "Micardis",
                                "Mirtazapin",
                                "Mosegor",
                                "Motilium",
                                "Mutterkraut",
                                "Naproxen",
                                "Naramig",
                                "Naratriptan",
                                "Natil-N",
                                "Neurontin",
                                "Norvasc",
                                "Novaminsulfon Tablette",
                                "Novaminsulfon Tropfen",
                                "Novalgin",
                                "Orfiril",
                                "Paracetamol Brausetablette",
                                "Paracetamol Tablette",
                                "Paracetamol Zäpfchen",
                                "Paspertin",
                                "Pestwurz",
                                "Phenazon",
                                "Pizotifen",
                                "Pregabalin",
                                "Propranolol",
                                "Quetiapin",
                                "Relpax",
                                "Remergil",
                                "Rizatriptan Schmelztablette",
                                "Rizatriptan Tablette",
                                "Sandomigran",
                                "Saroten",
                                "Seroquel",
                                "Sertralin",
                                "Sibelium",
                                "Stangyl",
                                "Sumatriptan Injekt",
                                "Sumatriptan Nasenspray",
                                "Sumatriptan Tablette",
                                "Tavor",
                                "Telmisartan",
                                "Topamax",
                                "Topiramat",
                                "Trevilor",
                                "Trimipramin",
                                "Valdoxan",
                                "Valium",
                                "Valproat",
                                "Valproinsäure",
                                "Venlafaxin",
                                "Verapamil",
                                "Vitamin B2",
                                "Vomex",
                                "Zolmitriptan Nasenspray",
                                "Zolmitriptan Schmelztablette",
                                "Zolmitriptan Tablette",
                                "Zoloft",
                                "Pantoprazol",
                                "Omeprazol",
                                "Esomeprazol",
                                "Prednisolon",
                                "Dexamethason",
                                "Indometacin",
                                "Dolormin",
                                "Euminz",
                                "Coffein",
                                "Rayvow",
                                "Vyepti"
        };

        return new ArrayList<>(Arrays.asList(medications));
    }

    /**
     * Sorts by compareTo, so the earliest start date comes first.
     */
    public static ArrayList<Medication> getAllMedicationsSorted() {
        ArrayList<Medication> medications = getAllMedications();

        Collections.sort(medications);

        return medications;
    }

    public static ArrayList<Medication> getAllMedications() {
        // Obtain a Realm instance
        Realm realm = DatabaseManager.getDefaultInstance();

        RealmResults<Medication> results = realm.where(Medication.class).findAll();

        // toArray detaches the entries from the live RealmResults into an array. Wrapping the
        // result in a new ArrayList makes the list resizable, which Arrays.asList alone is not.
        List<Medication> arrayList = (List) Arrays.asList(results.toArray());

        return new ArrayList<>(arrayList);
    }

    /**
     * Collects the distinct non-empty names of all stored entries. Matching is exact, so "Abc" and
     * "abc" stay separate.
     */
    private static Set<String> allMedicationStrings() {

        Set<String> set = new HashSet<>();

        for (Medication medication : getAllMedications()) {
            if (medication.getMedication() != null && medication.getMedication().length() > 0) {
                set.add(medication.getMedication());
            }
        }

        return set;
    }

    /**
     * Starts from the full sorted list, removes each recent name, then puts the recent names in
     * front while keeping their order. For example, recent [A, B, C] is reversed to [C, B, A], and
     * each is inserted at index 0, giving A, B, C followed by the rest in sorted order. With no
     * recent names, the sorted list is returned unchanged.
     */
    public static ArrayList<String> getAcuteMedicationSuggestList() {
        ArrayList<String> medications = getMedicationSuggestList();

        ArrayList<String> latestMedications = Attack.latestMedicationStrings();

        if (latestMedications.size() > 0) {
            // Removing first keeps a recent name from appearing twice, once in front and once at
            // its sorted place.
            medications.removeAll(latestMedications);
            Collections.reverse(latestMedications);
            for (String medication : latestMedications) {
                medications.add(0, medication);
            }
        }

        return medications;
    }

    /**
     * The HashSet removes exact duplicates across the three sources, but its iteration order is
     * arbitrary, so the list is sorted afterwards. The sort uses String natural order, which
     * compares UTF-16 code units: uppercase letters sort before lowercase ones, and names starting
     * with an umlaut come after z.
     */
    public static ArrayList<String> getMedicationSuggestList() {
        Set<String> set = new HashSet<>(defaultMedicationList());
        set.addAll(allMedicationStrings());
        set.addAll(Attack.allMedicationStrings());
        ArrayList<String> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    /**
     * Compares start dates only. Entries with the same start keep their relative order in
     * Collections.sort, which is stable.
     */
    @Override
    public int compareTo(Medication that) {
        return this.getFromDate().compareTo(that.getFromDate());
    }

    @Override
    public Date realmGet$fromDate() {
        return fromDate;
    }

    @Override
    public String realmGet$medication() {
        return medication;
    }

    @Override
    public Date realmGet$toDate() {
        return toDate;
    }

    @Override
    public void realmSet$fromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    @Override
    public void realmSet$medication(String medication) {
        this.medication = medication;
    }

    @Override
    public void realmSet$toDate(Date toDate) {
        this.toDate = toDate;
    }
}
