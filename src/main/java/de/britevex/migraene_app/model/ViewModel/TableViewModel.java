/*
 * Builds ordered lists of row view models that describe the app's table screens, including attack
 * entry, medication lists and input, the calendar month, questionnaires, reminders and settings.
 * Each static factory creates an empty TableViewModel, appends header, spacer, label, toggle and
 * button rows in display order, and returns it. A row's position in the list is its position on
 * screen. Rows that must later be found, inserted after or removed carry a VIEW_MODEL_ROW_TYPES
 * tag, which the lookup helpers match by first occurrence. Texts come from resources through the
 * application context, so factories need no Context argument, and yes/no answer lists are expanded
 * from string arrays with numbered question and answer ids.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.AcuteMedication;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.Hit6QuestionModel;
import de.britevex.migraene_app.model.Intensity;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.MedicationEffect;
import de.britevex.migraene_app.model.MedicationReminder;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.PgicEnum;
import de.britevex.migraene_app.model.RelaxationReminder;
import de.britevex.migraene_app.model.TriptanThreshold;
import de.britevex.migraene_app.model.WhodasAnswer;
import de.britevex.migraene_app.model.WhodasScore;
import de.britevex.migraene_app.model.YoutubeVideo;
import de.britevex.migraene_app.utilities.MedicationDeleteListener;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.SkMidasOnChangeListener;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TableViewModel {
    /**
     * Tags attached to rows so they can be located by type. Lookups return the first row whose
     * rowType equals the tag, so a tag used for lookup is only reliable when it appears once per
     * table. The medication reminder settings reuse the ROW_RELAX_* tags.
     */
    public enum VIEW_MODEL_ROW_TYPES {
        ROW_INPUT_DATE,
        ROW_INPUT_TYPE,
        ROW_INPUT_INTENSITY,
        ROW_INPUT_DURATION,
        ROW_INPUT_ACTIVITY,
        ROW_INPUT_NAUSEA,
        ROW_INPUT_SICKNESS,
        ROW_INPUT_AURA,
        ROW_INPUT_MEDICATION,
        ROW_INPUT_MEDICATION_EFFECT,
        ROW_INPUT_REMARKS,
        ROW_INPUT_WEATHER,
        ROW_INPUT_GDBK_WORK,
        ROW_INPUT_GDBK_HOME,
        ROW_INPUT_GDBK_FREETIME,

        ROW_INPUT_SAVE,
        ROW_THRESHOLD_INTENSITY,
        ROW_THRESHOLD_LOCATION,
        ROW_THRESHOLD_CHARACTER,
        ROW_RELAX_MODE,
        ROW_RELAX_TIME,
        ROW_RELAX_DATE,
        ROW_THRESHOLD_ACTIVITY,
        ROW_THRESHOLD_NAUSEA,
        ROW_THRESHOLD_SENSITIVITY,
        ROW_EVALUATION_TIMEFRAME,
        ROW_EVALUATION_YEAR,
        ROW_EVALUATION_MONTH,
        ROW_EVALUATION_EVALUATE,

        ROW_SETTINGS_RELAX_REMINDER,
        ROW_SETTINGS_ACUTE_WARNING,

        ROW_SETTINGS_MIDAS_REMINDER,
        ROW_SETTINGS_MIDAS,
        ROW_SETTINGS_MIDAS_PRINT,

        ROW_SETTINGS_HIT6_REMINDER,
        ROW_SETTINGS_HIT6,

        ROW_SETTINGS_PGIC_REMINDER,
        ROW_SETTINGS_PGIC,

        ROW_SETTINGS_WHODAS_REMINDER,
        ROW_SETTINGS_WHODAS,

        ROW_SETTINGS_BACKUP,
        ROW_SETTINGS_BACKUP_REMINDER,
        ROW_SETTINGS_BACKUP_LOAD,

        ROW_SETTINGS_MEDICATION_REMINDER,

        ROW_SETTINGS_ZDG_LOGIN,
        ROW_SETTINGS_ZDG_LOGOFF,
        ROW_SETTINGS_ZDG_SURVEY,
        ROW_SETTINGS_ZDG_ABOUT,
        ROW_ZDG_QUESTIONNAIRE_PRIVACY_LINK,

        ROW_SETTINGS_IMPRINT,
        ROW_SETTINGS_PRIVACY,
        ROW_SETTINGS_LICENSES,
        ROW_SETTINGS_IMAGE_RIGHTS
    };

    /**
     * Rows in display order. A row's list index is its position in the table, and every
     * index-based method reads this list directly.
     */
    private ArrayList<RowViewModel> model;
    
    // init
    TableViewModel() {
        // The constructor is package-private, so code outside this package obtains tables through
        // the static factories, each of which starts from this empty list.
        model = new ArrayList<>();
    }

    // Index
    public int indexForRowViewModel(RowViewModel row) {
        // indexOf compares with equals and returns the first matching position, or -1 when the row
        // is not in this table.
        return model.indexOf(row);
    }

    public RowViewModel getRowViewModelForIndex(int index) {
        // Out-of-range indexes, including the -1 returned by indexForRowViewModel, yield null
        // instead of an IndexOutOfBoundsException, so callers must null-check the result.
        if (index < 0 || index >= model.size()) {
            return null;
        }
        return model.get(index);
    }

    // Size
    public int getCount() {
        return model.size();
    }

    // Modification
    public void append(RowViewModel row) {
        model.add(row);
    }

    /**
     * Inserts directly after the first row tagged with viewModelRowType. For example, rows
     * [header, A tagged X, B] plus append(R, X) give [header, A, R, B]. When no row carries that
     * tag nothing is added, so the target row must already be in the table.
     */
    public void append(RowViewModel row, VIEW_MODEL_ROW_TYPES viewModelRowType) {
        RowViewModel existingRowViewModel = getFirstRowWithType(viewModelRowType);
        if (existingRowViewModel != null) {
            int existingIndex = model.indexOf(existingRowViewModel);
            model.add(existingIndex+1, row);
        }
    }

    public boolean hasRowWithType(VIEW_MODEL_ROW_TYPES viewModelRowType) {
        return getFirstRowWithType(viewModelRowType) != null;
    }

    /**
     * Scans linearly in display order, comparing enum constants by identity. It returns null when
     * no row matches, which hasRowWithType and both type-based mutators rely on.
     */
    private RowViewModel getFirstRowWithType(VIEW_MODEL_ROW_TYPES viewModelRowType) {
        for (RowViewModel row: model) {
            if (row.rowType == viewModelRowType) {
                return row;
            }
        }
        return null;
    }

    public void removeFirstRowWithType(VIEW_MODEL_ROW_TYPES viewModelRowType) {
        RowViewModel rowToRemove = getFirstRowWithType(viewModelRowType);
        if (rowToRemove != null) {
            // remove(Object) drops only this first match. Later rows with the same tag stay, so
            // repeated calls are needed to clear duplicates.
            model.remove(rowToRemove);
        }
    }

    // ****************************************************************************************************** //

    // helper
    protected static String getString(int resId) {
        // Resolves a string resource through MigraineApplication.getContext(), which lets the
        // static factories build texts without a Context parameter. That context must be available
        // whenever a factory runs.
        return MigraineApplication.getContext().getString(resId);
    }

    // ****************************************************************************************************** //

    // MARK: - Attack Input

    public static RowViewModel getAttackInputMedicationEffectRow(Attack attack) {
        // Built separately from the full attack table so the effect row can be added or removed on
        // its own, for instance inserted after the ROW_INPUT_MEDICATION row with append(row, type)
        // or dropped with removeFirstRowWithType. It keeps the same label and tag as in the full
        // table.
        return new LabelValueRowViewModel("Effekt", attack, "medicationEffectAsString", VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION_EFFECT);
    }

    /**
     * Rows follow a fixed order: header, date, type, intensity and duration, an optional weather
     * block, four yes/no rows, medication, an optional effect row, three large label rows,
     * remarks, and the save button. Each data row receives the attack, a name string and its own
     * tag.
     */
    public static TableViewModel getAttackInputTableViewModel(Attack attack) {
        TableViewModel viewModel = new TableViewModel();

        viewModel.append(new HeaderRowViewModel(getString(R.string.input_header)));

        viewModel.append( new LabelValueRowViewModel("Datum",  attack, "formattedDate", VIEW_MODEL_ROW_TYPES.ROW_INPUT_DATE));
        viewModel.append( new LabelValueRowViewModel("Kopfschmerztyp",  attack, "typeAsString", VIEW_MODEL_ROW_TYPES.ROW_INPUT_TYPE));
        viewModel.append( new LabelValueRowViewModel("Intensität",  attack, "intensityAsString", VIEW_MODEL_ROW_TYPES.ROW_INPUT_INTENSITY));
        viewModel.append( new LabelValueRowViewModel("Dauer",  attack, "durationAsString", VIEW_MODEL_ROW_TYPES.ROW_INPUT_DURATION));

        // The spacer and weather row appear only when the attack has weather data, so every later
        // row shifts by two positions between attacks with and without weather. Rows should
        // therefore be located by tag rather than by fixed index.
        if (attack.hasWeather()) {
            WeatherData data = attack.getWeatherData();
            viewModel.append( new SpacerRowViewModel() );
            // Temperature, pressure and icon are converted to strings here, so the row receives
            // the values as they are at build time.
            viewModel.append( new WeatherRowViewModel("Wetter", data.getTempString(), data.getPressureString(), data.getIcon().toString(), VIEW_MODEL_ROW_TYPES.ROW_INPUT_WEATHER));
        }

        viewModel.append( new SpacerRowViewModel() );

        viewModel.append(new YesNoObjectRowViewModel(getString(R.string.input_activity), attack,  "isActivity", VIEW_MODEL_ROW_TYPES.ROW_INPUT_ACTIVITY));
        viewModel.append(new YesNoObjectRowViewModel(getString(R.string.input_nausea),   attack,"isNausea", VIEW_MODEL_ROW_TYPES.ROW_INPUT_NAUSEA));
        viewModel.append(new YesNoObjectRowViewModel(getString(R.string.input_sickness), attack, "isSickness", VIEW_MODEL_ROW_TYPES.ROW_INPUT_SICKNESS));
        viewModel.append(new YesNoObjectRowViewModel(getString(R.string.input_aura),     attack,  "isAura", VIEW_MODEL_ROW_TYPES.ROW_INPUT_AURA));

        viewModel.append(new SpacerRowViewModel());
        viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.input_medication), attack,"getMedication", VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION));

        // The effect row is added only when the attack already has some medication. Otherwise it
        // is left out and can be added later through getAttackInputMedicationEffectRow.
        if (attack.hasAnyMedication()) {
            viewModel.append(getAttackInputMedicationEffectRow(attack));
        }
        viewModel.append(new SpacerRowViewModel());
        viewModel.append(new LargeLabelWithValueRowViewModel(getString(R.string.input_gdbk_work),     attack, "gdbkWorkTypeAsString",     VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_WORK));
        viewModel.append(new LargeLabelWithValueRowViewModel(getString(R.string.input_gdbk_home),     attack, "gdbkHomeTypeAsString",     VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_HOME));
        viewModel.append(new LargeLabelWithValueRowViewModel(getString(R.string.input_gdbk_freetime), attack, "gdbkFreetimeTypeAsString", VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_FREETIME));

        viewModel.append(new SpacerRowViewModel());
        viewModel.append(new MultiLineTextRowViewModel(getString(R.string.input_remarks),attack,  "getRemarks", VIEW_MODEL_ROW_TYPES.ROW_INPUT_REMARKS));
        // The save button is always the last row and is tagged ROW_INPUT_SAVE.
        viewModel.append(new ButtonRowViewModel(
                "Speichern",
                VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE));
        return viewModel;
    }

    // MARK: - Medication List

    public static TableViewModel getMedicationListTableViewModel(ArrayList<Medication> list) {
        // Produces one header followed by one two-value row per medication in list order. An empty
        // list yields only the header, and a null list throws when the loop iterates it.
        TableViewModel viewModel = new TableViewModel();
        viewModel.append(
                new HeaderRowViewModel(getString( R.string.medication_header)));

        for (Medication m: list) {
            viewModel.append(new TwoValueRowViewModel(m, "getRangeString", "getMedication"));
        }
        return viewModel;
    }

    // MARK: - Medication Input
    public static TableViewModel getMedicationInputTableViewModel(Medication m) {
        // Builds the input form for a single medication: a text input with a suggestion source,
        // from and to date rows, and a save button. All of these rows are built with the
        // constructors that take no VIEW_MODEL_ROW_TYPES argument.
        TableViewModel tableViewModel = new TableViewModel();
        tableViewModel.append( new SpacerRowViewModel() );
        tableViewModel.append( new TextInputRowViewModel(
                getString( R.string.medication_input_title),
                m,
                "getMedication",
                "getMedicationSuggests"));
        tableViewModel.append( new SpacerRowViewModel() );
        tableViewModel.append( new LabelValueRowViewModel("Von", m, "getFormattedFromDate") );
        tableViewModel.append( new LabelValueRowViewModel("Bis", m, "getFormattedToDate") );
        tableViewModel.append( new ButtonRowViewModel("Speichern") );
        return tableViewModel;
    }

    // ****************************************************************************************************** //

    // attack medication
    public static TableViewModel getAttackMedicationTableViewModel(ArrayList<AcuteMedication> acuteMedications,
                                                                   String medicationGroupName,
                                                                   MedicationDeleteListener medicationDeleteListener) {

        // Produces one of two mutually exclusive shapes. A null or empty list gives a single
        // header showing medicationGroupName, and any other list gives one medication row per
        // entry with no header. Every row shares the one delete listener passed in.
        TableViewModel tableViewModel = new TableViewModel();

        if (acuteMedications == null || acuteMedications.size() == 0) {
            tableViewModel.append( new HeaderRowViewModel(medicationGroupName) );
        } else {
            for (AcuteMedication am: acuteMedications) {
                tableViewModel.append( new MedicationStringRowViewModel(am.name, am.countsFor10_20, medicationDeleteListener));
            }
        }

        return tableViewModel;
    }

    // ****************************************************************************************************** //

    // calendar
    public static TableViewModel getCalendarTableViewModel(ArrayList<Attack> attacks,
                                                           String monthName) {
        // With no attacks, the table is a spacer plus a header from calendar_header_noentries in
        // which every "%@" is replaced by monthName. For example, a template "X %@" with monthName
        // "May" becomes "X May". The method then returns early.
        TableViewModel tableViewModel = new TableViewModel();
        if (attacks == null || attacks.size() == 0) {
            String noEntriesDescription = getString(R.string.calendar_header_noentries);
            String formatDescription = noEntriesDescription.replace("%@", monthName);
            tableViewModel.append( new SpacerRowViewModel() );
            tableViewModel.append( new HeaderRowViewModel(formatDescription) );
            return tableViewModel;
        }
        // add attacks
        String tableDescription = getString(R.string.calendar_header_table);
        String formatDescription = tableDescription.replace("%@", monthName);
        // A non-empty month starts with a left header from calendar_header_table, filled with
        // monthName the same way, followed by one row per attack in list order.
        tableViewModel.append(new LeftHeaderRowViewModel(formatDescription));

        if (attacks != null) {
            for (Attack a: attacks) {
                // The Joda pattern "d" gives the day of the month without padding, in DateTime's
                // default time zone. For example, an attack on the 7th shows "7" and one on the
                // 21st shows "21".
                String date = (new DateTime(a.realmGet$date())).toString("d");
                // The duration is appended as a raw number followed by "h", so a duration of 3
                // gives "<type> für 3h".
                String text = a.typeAsString() + " für " + a.realmGet$duration() + "h";
                Intensity intensity = a.intensity();

                // Text colour defaults to the standard colour and switches to the menstruation
                // colour for menstruation attacks. Both background drawables come from the
                // attack's intensity.
                int textColor = R.color.standardTextColor;
                if (a.isMenstruation()) {
                    textColor = R.color.menstruation;
                }

                // Attacks with medication show the drawable of their own effect, while all others
                // use the UNDEFINED effect drawable. As a result, every calendar row is given an
                // effect drawable.
                if (a.hasMedication()) {
                    MedicationEffect effectEnum = a.medicationEffect();
                    tableViewModel.append(
                            new CalendarRowViewModel(date, text,
                                    intensity.getCalendarDateBackgroundDrawable(),
                                    intensity.getCalendarBackgroundDrawable(),
                                    effectEnum.getDrawable(), textColor));
                } else {
                    tableViewModel.append(
                            new CalendarRowViewModel(date, text,
                                    intensity.getCalendarDateBackgroundDrawable(),
                                    intensity.getCalendarBackgroundDrawable(),
                                    MedicationEffect.UNDEFINED.getDrawable(),
                                    textColor));
                }
            }
        }
        return tableViewModel;
    }

    // chronification
    public static TableViewModel getChronificationTableViewModel() {
        // Builds three sections under one description header. Each section is a left header
        // followed by one yes/no row per string in its array. All rows get questionId 0, and
        // answerIds restart at 0 within each section, so sections are told apart only by row
        // position.
        TableViewModel viewModel = new TableViewModel();

        viewModel.append( new HeaderRowViewModel(getString(R.string.chronification_label_description)));
        viewModel.append( new SpacerRowViewModel());

        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.chronification_label_nutrition)));

        appendArrayOfYesNoRowViewModel(viewModel, R.array.chronification_nutriation);

        viewModel.append( new SpacerRowViewModel());
        viewModel.append( new LeftHeaderRowViewModel(getString( R.string.chronification_label_sparetime)));

        appendArrayOfYesNoRowViewModel(viewModel, R.array.chronification_sparetime);

        viewModel.append( new SpacerRowViewModel());
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.chronification_label_work) ));

        appendArrayOfYesNoRowViewModel(viewModel, R.array.chronification_work);
        return viewModel;
    }

    // quicktest
    public static TableViewModel getQuickTestTableViewModel() {
        // Builds four sections, each with a header, the yes/no rows from one string array, a
        // diagnosis-probability row starting with the R.string.no text, and a spacer. Every yes/no
        // row has questionId 0 and answerIds restart at 0 per section, so the ids alone do not say
        // which section a row belongs to; only its position does.
        TableViewModel viewModel = new TableViewModel();

        viewModel.append(new LeftHeaderRowViewModel(getString(R.string.quicktest_label_section_migraine)));

        appendArrayOfYesNoRowViewModel(viewModel, R.array.quick_test_migraine);
        viewModel.append( new TwoLabelRowViewModel(getString(R.string.quicktest_label_diagnosisprobability), getString(R.string.no)) );
        viewModel.append( new SpacerRowViewModel() );

        viewModel.append(new LeftHeaderRowViewModel(getString(R.string.quicktest_label_section_tension)));
        appendArrayOfYesNoRowViewModel(viewModel, R.array.quick_test_migraine_tension);
        viewModel.append( new TwoLabelRowViewModel(getString(R.string.quicktest_label_diagnosisprobability),  getString(R.string.no)) );
        viewModel.append( new SpacerRowViewModel() );

        viewModel.append(new LeftHeaderRowViewModel(getString(R.string.quicktest_label_section_medication)));
        appendArrayOfYesNoRowViewModel(viewModel, R.array.quick_test_migraine_medication);
        viewModel.append( new TwoLabelRowViewModel(getString(R.string.quicktest_label_diagnosisprobability),  getString(R.string.no)) );
        viewModel.append( new SpacerRowViewModel() );

        viewModel.append(new LeftHeaderRowViewModel(getString(R.string.quicktest_label_section_cluster)));
        appendArrayOfYesNoRowViewModel(viewModel, R.array.quick_test_migraine_cluster);
        viewModel.append( new TwoLabelRowViewModel(getString(R.string.quicktest_label_diagnosisprobability),  getString(R.string.no)) );
        viewModel.append( new SpacerRowViewModel() );

        return viewModel;
    }

    // triptan
    public static TableViewModel getTriptanTableViewModel(TriptanThreshold t) {
        // Builds three value rows for intensity, location and character and three yes/no rows for
        // the threshold object, each carrying its own ROW_THRESHOLD_* tag so it can be located by
        // type.
        TableViewModel viewModel = new TableViewModel();
        viewModel.append( new HeaderRowViewModel(getString(R.string.triptan_label_description)) );
        viewModel.append( new LabelValueRowViewModel(getString(R.string.triptan_label_painintensity), t, "getIntensityString", VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_INTENSITY) );
        viewModel.append( new LabelValueRowViewModel(getString(R.string.triptan_label_painlocalization),t, "getLocationString",  VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_LOCATION) );
        viewModel.append( new LabelValueRowViewModel(getString(R.string.triptan_label_paincharacter),t, "getCharacterString",  VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_CHARACTER) );
        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new YesNoObjectRowViewModel(getString(R.string.triptan_label_aggravation),  t, "isActivity", VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_ACTIVITY) );
        viewModel.append( new YesNoObjectRowViewModel(getString(R.string.triptan_label_nausea),        t, "isNausea", VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_NAUSEA) );
        viewModel.append( new YesNoObjectRowViewModel(getString(R.string.triptan_label_sensitivity), t, "isSensitivity", VIEW_MODEL_ROW_TYPES.ROW_THRESHOLD_SENSITIVITY) );
        return viewModel;
    }

    // relaxation settings
    public static TableViewModel getRelaxationSettingsTableViewModel(RelaxationReminder relax) {
        TableViewModel viewModel = new TableViewModel();

        viewModel.append( new HeaderRowViewModel(getString(R.string.relaxation_settings_header)) );
        viewModel.append( new LabelValueRowViewModel(getString(R.string.relaxation_settings_repeat), relax, "getModeString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_MODE));
        // Mode 0 yields only the header and the repeat row. Any other mode adds time and start
        // date rows plus a header with the next reminder date. Because the mode is read only here,
        // a mode change shows up only after the table is rebuilt.
        if (relax.getMode() != 0) {
            viewModel.append( new LabelValueRowViewModel(getString(R.string.relaxation_time),    relax, "getTimeString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_TIME));
            viewModel.append( new LabelValueRowViewModel(getString(R.string.relaxation_date),    relax, "getStartDateString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_DATE) );
            String nextRelaxationString = "Nächste Erinnerung:\n" + relax.getNextDateString();
            viewModel.append( new HeaderRowViewModel(nextRelaxationString) );
        }
        return viewModel;
    }

    // ****************************************************************************************************** //
    public static TableViewModel getMedicationSettingsTableViewModel(MedicationReminder medication) {
        // Uses the same layout and the same ROW_RELAX_* tags as the relaxation settings, so
        // type-based handling finds these rows under the relaxation tags. The differences are the
        // info header and a list of upcoming dates instead of a single one.
        TableViewModel viewModel = new TableViewModel();

        viewModel.append( new HeaderRowViewModel(getString(R.string.medication_settings_info)) );
        viewModel.append( new LabelValueRowViewModel(getString(R.string.medication_settings_repeat), medication, "getModeString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_MODE));
        if (medication.getMode() != 0 ) {
            viewModel.append( new LabelValueRowViewModel(getString(R.string.relaxation_time),    medication, "getTimeString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_TIME));
            viewModel.append( new LabelValueRowViewModel(getString(R.string.relaxation_date),    medication, "getStartDateString", VIEW_MODEL_ROW_TYPES.ROW_RELAX_DATE) );
            // Each upcoming date is appended followed by a newline. For example, dates "A" and "B"
            // give the title line, then "A", then "B", with a trailing newline. An empty list
            // leaves just the title line.
            String nextRemindersString = "Nächste Erinnerungen:\n";

            for (String next: medication.getNextDateStrings()) {
                nextRemindersString += (next) + "\n";
            }

            viewModel.append( new HeaderRowViewModel(nextRemindersString) );
        }
        return viewModel;
    }
    // ****************************************************************************************************** //

    public static TableViewModel getSettingsTableViewModel(boolean acuteWarningEnabled,
                                                           boolean midasReminderEnabled,
                                                           boolean hit6ReminderEnabled,
                                                           boolean pgicReminderEnabled,
                                                           boolean whodasReminderEnabled) {
        // Sections appear in this order: general, medication, MIDAS, HIT6, PGIC, WHODAS, backup,
        // an optional ZDG block, about, and a version line. The acute warning and four reminder
        // toggles take their checked state from the parameters, while the backup reminder reads
        // its state from SkConfig.
        TableViewModel viewModel = new TableViewModel();

        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_general)) );
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_relaxation), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_RELAX_REMINDER));
        {
            YesNoRowViewModel warningVM = new YesNoRowViewModel(getString(R.string.settings_medicationwarning), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ACUTE_WARNING);
            // checked is set after construction, so each toggle shows the passed state when the
            // table is built.
            warningVM.checked = acuteWarningEnabled;
            viewModel.append(warningVM);
        }

        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_medication)) );
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_medication), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MEDICATION_REMINDER));

        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_midas)) );

        {
            YesNoRowViewModel midasReminderVM = new YesNoRowViewModel(getString(R.string.settings_midasreminder), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MIDAS_REMINDER);
            midasReminderVM.checked = midasReminderEnabled;
            viewModel.append(midasReminderVM);
        }

        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_midasscore), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MIDAS));

        // The print row is added only when getLatestMidasScore returns a score, so it appears only
        // in tables built after a score exists.
        if (MidasScore.getLatestMidasScore() != null) {
            viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_midasscore_print), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MIDAS_PRINT));
        }

        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_HIT6)) );
        {
            YesNoRowViewModel hit6ReminderVM = new YesNoRowViewModel(getString(R.string.settings_hit6reminder), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_HIT6_REMINDER);
            hit6ReminderVM.checked = hit6ReminderEnabled;
            viewModel.append(hit6ReminderVM);
        }
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_hit6score), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_HIT6));

        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_PGIC)) );
        {
            YesNoRowViewModel pgicReminderVM = new YesNoRowViewModel(getString(R.string.settings_pgicreminder), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_PGIC_REMINDER);
            pgicReminderVM.checked = pgicReminderEnabled;
            viewModel.append(pgicReminderVM);
        }
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_pgicscore), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_PGIC));

        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_WHODAS)) );
        {
            YesNoRowViewModel whodasReminderVM = new YesNoRowViewModel(getString(R.string.settings_whodasreminder), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_WHODAS_REMINDER);
            whodasReminderVM.checked = whodasReminderEnabled;
            viewModel.append(whodasReminderVM);
        }
        viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.settings_whodasscore), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_WHODAS));

        viewModel.append( new SpacerRowViewModel() );
        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_backup)) );
        {
            YesNoRowViewModel backReminderVM = new YesNoRowViewModel(getString(R.string.settings_backup_reminder), 18, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP_REMINDER);
            backReminderVM.checked = SkConfig.getInstance().isBackupReminderEnabled();
            viewModel.append(backReminderVM);
        }
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_backup), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP));
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_backup_load), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP_LOAD));

        viewModel.append( new SpacerRowViewModel() );
        // Once isZdgEnded is true, the whole block is left out. Before that, the enabled state
        // adds logoff and questionnaire rows, otherwise only the login row is added, and the about
        // row follows in both cases.
        if (!SkConfig.getInstance().isZdgEnded()) {
            if (SkConfig.getInstance().isZdgEnabled()) {
                viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.settings_zdg_logoff), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ZDG_LOGOFF));
                viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.settings_zdg_questionnaire), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ZDG_SURVEY));
            } else {
                viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.settings_zdg_login), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ZDG_LOGIN));
            }
            viewModel.append(new LabelWithArrowRowViewModel(getString(R.string.settings_zdg_about), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ZDG_ABOUT));
        }

        viewModel.append( new LeftHeaderRowViewModel(getString(R.string.settings_header_about)) );
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_imprint), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_IMPRINT));
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_privacy), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_PRIVACY));
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_licenses), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_LICENSES));
        viewModel.append( new LabelWithArrowRowViewModel(getString(R.string.settings_rights), VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_IMAGE_RIGHTS));
        // Builds the version line from versionName and the numeric code. For example, versionName
        // "3.1" with code 80 gives "<app name> V3.1 (80) release".
        try {
            PackageManager packageManager = MigraineApplication.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MigraineApplication.getContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String versionCode;

            // From API level P (28) the long version code is read. Older releases offer only the
            // int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = "" + packageInfo.getLongVersionCode();
            } else {
                versionCode = "" + packageInfo.versionCode;
            }
            String versionText = getString(R.string.app_name) + " V" + versionName + " (" + versionCode + ") release";
            viewModel.append(new LeftHeaderRowViewModel(versionText));
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.append(new LeftHeaderRowViewModel(getString(R.string.app_name) + " v2.4.5 (72) release"));
        }

        return viewModel;
    }

    // ****************************************************************************************************** //

    public static TableViewModel getMidasTableViewModel(SkMidasOnChangeListener onChangeListener) {
        // Builds one header, one row per entry of the midas_questions array in resource order, and
        // a save button built without a row type. Every question row receives the same change
        // listener.
        TableViewModel model = new TableViewModel();

        model.append( new HeaderRowViewModel(getString(R.string.midas_description)) );

        Resources res = MigraineApplication.getContext().getResources();
        String[] questions = res.getStringArray(R.array.midas_questions);

        for(String question: questions) {
            model.append( new MidasRowViewModel(question, onChangeListener) );
        }

        // save button:
        model.append( new ButtonRowViewModel("Speichern") );

        return model;
    }

    public static TableViewModel getHit6TableViewModel(ArrayList<Hit6QuestionModel> models) {
        // Adds one row per Hit6QuestionModel in list order, labelled with its question and bound
        // to the model with the name "getString", then a save button tagged ROW_INPUT_SAVE. The
        // row count and order follow the passed list.
        TableViewModel model = new TableViewModel();

        model.append( new HeaderRowViewModel(getString(R.string.hit6_description)) );

        Resources res = MigraineApplication.getContext().getResources();
        String[] questions = res.getStringArray(R.array.hit6_questions);

        for(Hit6QuestionModel q: models) {
            model.append( new SmallLabelWithValueRowViewModel(q.question, q, "getString") );
        }

        // save button:
        model.append( new ButtonRowViewModel("Speichern", VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE) );

        return model;
    }

    public static TableViewModel getPgicTableViewModel(int selectionId) {
        Log.d("TVM", "getPgicTableViewModel");
        TableViewModel model = new TableViewModel();

        model.append( new HeaderRowViewModel(getString(R.string.pgic_title)) );
        model.append( new HeaderRowViewModel(getString(R.string.pgic_description)) );

        // answerId is the enum constant's zero-based position in PgicEnum.values(), so selectionId
        // must use the same numbering. For example, selectionId 2 checks the third row, and -1
        // checks none.
        int i = 0;
        for (PgicEnum pgic: PgicEnum.values()) {
            YesNoRowViewModel row = new YesNoRowViewModel(pgic.description());
            row.checked = i == selectionId;
            row.answerId = i;
            model.append(row);
            i++;
        }
        // save button:
        if (selectionId >= 0) {
            model.append(new ButtonRowViewModel("Speichern", VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE));
        }
        return model;
    }

    public static TableViewModel getWhodasTableViewModel(ArrayList<WhodasAnswer> answers) {
        TableViewModel model = new TableViewModel();

        model.append( new SpacerRowViewModel() );
        model.append( new HeaderRowViewModel(getString(R.string.whodas_description)) );
        model.append( new SpacerRowViewModel() );

        // WhodasScore numbers its questions from 1, so answer i pairs with question i+1; for
        // example, answers.get(0) gets question 1. The size of the answers list sets the number of
        // rows.
        for (int i = 0; i < answers.size(); i++) {
            String question = WhodasScore.getQuestion(i+1);
            WhodasAnswer a = answers.get(i);
            model.append( new SmallLabelWithValueRowViewModel(question, a, "getString") );
        }
        model.append( new ButtonRowViewModel("Speichern", VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE) );


        return model;
    }

    public static TableViewModel getExpertLegendTableViewModel() {
        // Builds a description header and eight category rows, each pairing a category string with
        // the pin drawables ic_pin_cat_1 to ic_pin_cat_8 in that order. The null argument loads
        // the drawables without a theme.
        TableViewModel model = new TableViewModel();

        Resources r = MigraineApplication.getContext().getResources();
        model.append( new LeftHeaderRowViewModel(getString(R.string.expertinfo_description)));

        model.append( new ImageLabelRowViewModel(getString(R.string.category_Internal),         ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_1, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_Neurology),        ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_2, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_Orthopedics),      ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_3, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_Neurosurgery),     ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_4, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_Anesthesiology),   ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_5, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_General),         ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_6, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_YouthPsychatry),   ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_7, null)));
        model.append( new ImageLabelRowViewModel(getString(R.string.category_Others),           ResourcesCompat.getDrawable(r, R.drawable.ic_pin_cat_8, null)));


        return model;
    }

    public static TableViewModel getYoutubeVideoTableViewModel(ArrayList<YoutubeVideo> videoList, boolean showInfoButton) {
        // A null list gives an empty table. Otherwise there is one row per video with its title,
        // thumbnail and index, and showInfoButton is applied to every row.
        TableViewModel model = new TableViewModel();

        if (videoList != null) {
            for (YoutubeVideo v: videoList) {
                model.append( new YoutubeVideoRowViewModel(v.title, v.thumb, v.index, showInfoButton));
            }
        }
        return model;
    }

    public static TableViewModel getEvaluationTableViewModel(String timespanString, String yearString) {
        // Builds a header, timeframe and year rows showing the given strings, and an evaluate
        // button. Each of the last three is tagged with a ROW_EVALUATION_* type so it can be
        // located by type.
        TableViewModel tableViewModel = new TableViewModel();
        Context applicationContext = MigraineApplication.getContext();

        Resources res = applicationContext.getResources();
        tableViewModel.append( new HeaderRowViewModel(getString(R.string.evaluation_label_description)) );

        tableViewModel.append( new TwoLabelRowViewModel(
                getString(R.string.evaluation_title),
                timespanString,
                VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_TIMEFRAME));

        tableViewModel.append( new TwoLabelRowViewModel(
                getString(R.string.evaluation_year),
                yearString,
                VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_YEAR));

        tableViewModel.append( new ButtonRowViewModel(
                getString(R.string.evaluation_button),
                VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_EVALUATE));

        return tableViewModel;
    }

    // ****************************************************************************************************** //

    public static TableViewModel getZdgSurveyViewModel() {
        TableViewModel model = new TableViewModel();

        // Entry i supplies the answer array for question i, with the shared rating array used at
        // zero-based positions 3 to 8. The zdg_questions array must not have more entries than
        // this table, or the lookup answerResIds[i] throws.
        int[] answerResIds = new int[]{
                R.array.zdg_answers_1,
                R.array.zdg_answers_2,
                R.array.zdg_answers_3,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_rating,
                R.array.zdg_answers_10,
                R.array.zdg_answers_11,
                R.array.zdg_answers_12,
                R.array.zdg_answers_13,
                R.array.zdg_answers_14,
                R.array.zdg_answers_15
        };

        model.append( new HeaderRowViewModel(getString(R.string.zdg_questionnaire_about), 22) );
        model.append( new SpacerRowViewModel() );

        String[] questions = MigraineApplication.getContext().getResources().getStringArray(R.array.zdg_questions);


        for (int i = 0; i < questions.length; i++) {

            model.append(new LeftHeaderRowViewModel(questions[i]));
            // Each question's rows get questionId i and answerIds counted from 0. Only the third
            // question (i == 2) is marked multiple choice.
            appendArrayOfYesNoRowViewModel(model, answerResIds[i], i, i == 2);
            model.append( new SpacerRowViewModel() );
        }

        // privacy consent and send button:

        int privacyQuestionId = questions.length;
        model.append( new LeftHeaderRowViewModel(getString(R.string.zdg_questionnaire_privacy)) ) ;

        {
            YesNoRowViewModel checkboxModel = new YesNoRowViewModel(getString(R.string.zdg_questionnaire_question));
            // The consent checkbox takes the question id just past the last survey question; for
            // example, 15 questions give id 15. It therefore never shares a questionId with an
            // answer row, and its single answer has id 0.
            checkboxModel.questionId = privacyQuestionId;
            checkboxModel.answerId = 0;
            model.append(checkboxModel);
        }

        // Tagged ROW_ZDG_QUESTIONNAIRE_PRIVACY_LINK so this row can be located by type among the
        // survey rows.
        model.append( new LabelWithArrowRowViewModel(getString(R.string.zdg_questionnaire_hint), VIEW_MODEL_ROW_TYPES.ROW_ZDG_QUESTIONNAIRE_PRIVACY_LINK) );
        model.append( new SpacerRowViewModel() );
        model.append( new ButtonRowViewModel(getString(R.string.zdg_questionnaire_send_title), VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE) );
        return model;
    }

    // ****************************************************************************************************** //

    public static void appendArrayOfYesNoRowViewModel(TableViewModel model, int strArrayId) {
        // Shortcut for lists that form a single question: questionId 0 and single choice.
        appendArrayOfYesNoRowViewModel(model ,strArrayId, 0, false);
    }

    /**
     * Expands a string array into one yes/no row per entry in resource order, numbering answerIds
     * 0, 1, 2 and so on, and giving every row the same questionId and multipleChoice flag. For
     * example, three answers with questionId 4 yield the id pairs (4,0), (4,1) and (4,2). An empty
     * array adds nothing.
     */
    public static void appendArrayOfYesNoRowViewModel(TableViewModel model, int strArrayId, int questionId, boolean multipleChoice) {
        Resources res = MigraineApplication.getContext().getResources();
        String[] strings = res.getStringArray(strArrayId);
        int answerId = 0;
        for (String s: strings) {
            YesNoRowViewModel vm = new YesNoRowViewModel(s);
            vm.questionId = questionId;
            vm.answerId = answerId;
            vm.multipleChoice = multipleChoice;
            model.append(vm);
            answerId ++;
        }
    }

}
