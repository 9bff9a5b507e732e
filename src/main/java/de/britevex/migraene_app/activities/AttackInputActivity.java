/*
 * Collects and edits one migraine attack in a table-driven input screen, then saves it. onCreate
 * takes an attack handed over through CalendarActivity.sharedAttack or creates a new one,
 * optionally dated from the "date" extra. For a new attack dated today it uses cached weather, or
 * asks for location permission, locates the user and queries weather. Row taps dispatch to dialogs
 * or toggles that change the attack, mark changes and refresh the adapter. Saving passes through a
 * medication-count warning and then a same-day duplicate check. The static sharedAttack carries
 * the attack to AcuteMedicationInputActivity and is cleared when that screen returns RESULT_OK.
 */
package de.britevex.migraene_app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnSuccessListener;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.GdbkType;
import de.britevex.migraene_app.model.Intensity;
import de.britevex.migraene_app.model.MedicationEffect;
import de.britevex.migraene_app.model.MigraineType;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.WeatherData;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.utilities.weather.WeatherListener;
import de.britevex.migraene_app.utilities.weather.WeatherManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class AttackInputActivity
  extends ParentInputActivity
  implements DatePickerDialog.OnDateSetListener, LocationListener
{
  private static final String TAG = "AttackInputActivity";
  /**
   * Hand-over slot for the medication screen: set just before startActivityForResult and cleared
   * in onActivityResult after a RESULT_OK.
   */
  public static Attack sharedAttack;
  /**
   * The attack being edited, either taken from CalendarActivity or newly created; every listener
   * and dialog below writes into it.
   */
  private Attack attack;
  private FusedLocationProviderClient fusedLocationClient;
  
  /**
   * A single callback instance is kept so removeLocationUpdates can match the same object that
   * requestLocationUpdates registered.
   */
  private LocationCallback locationCallback;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs first because the location client must exist before checkForLocationPermission can lead
    // to locateUser, and before onStop or onDestroy call stopLocationUpdates.
    registerGps();
    this.attack = CalendarActivity.sharedAttack;
    // Cleared right away so a later opening of this screen starts a new attack instead of reusing
    // this one.
    CalendarActivity.sharedAttack = null;
    if (this.attack == null)
    {
      this.attack = DatabaseManager.createAttack();
      // Marks the attack as new; loadWeather only queries weather while isNewObject is true, so
      // existing attacks keep their stored weather.
      setNewObject(true);
      if (getIntent().hasExtra("date"))
      {
        long dateMillis = getIntent().getExtras().getLong("date");
        // Zero is treated as no date given, so the attack keeps the date it got from createAttack.
        if (dateMillis != 0L)
        {
          this.attack.realmSet$date(new Date(dateMillis));
        }
      }
      // Weather is only filled in for attacks dated today, because the current weather says
      // nothing about a past day.
      if (DateUtils.isToday(this.attack.realmGet$date().getTime()))
      {
        WeatherData cachedWeatherData = WeatherManager.getCachedWeatherData();
        if (cachedWeatherData != null) {
          this.attack.setWeatherData(cachedWeatherData);
        } else {
          // When the permission is granted, locationPermissionGranted below continues with
          // locateUser.
          checkForLocationPermission();
        }
      }
    }
    // this.attack is assigned before the layout and setup run, since getTableViewModel reads it.
    setContentView(R.layout.activity_input);
    getSupportActionBar().setTitle("Schnelleingabe");
    showCancelButton();
    setup();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    Log.d(TAG, "onDestroy: ");
    // Also done in onStop; repeating it here keeps location callbacks from arriving after the
    // screen is gone.
    stopLocationUpdates();
  }
  
  private void registerGps()
  {
    Log.d(TAG, "registerGps");
    this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    this.locationCallback = new LocationCallback()
    {
      public void onLocationResult(LocationResult result)
      {
        AttackInputActivity.this.onLocationChanged(result.getLastLocation());
      }
    };
  }
  
  /**
   * Called from onStop, onDestroy and after the first fix in onLocationChanged, always with the
   * same callback object.
   */
  private void stopLocationUpdates()
  {
    Log.d(TAG, "stopLocationUpdates: ");
    this.fusedLocationClient.removeLocationUpdates(this.locationCallback);
  }
  
  protected void startLocationUpdates()
  {
    Log.d(TAG, "startLocationUpdates: ");
    // Asks for updates every 10000 ms, and no faster than every 1000 ms, without waiting for an
    // accurate fix.
    LocationRequest request = new LocationRequest.Builder(100, 10000L).setWaitForAccurateLocation(false).setMinUpdateIntervalMillis(1000L).build();
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(request);
    LocationSettingsRequest settingsRequest = builder.build();
    LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest);
    // Updates are requested only when fine or coarse location is granted; with neither, no fix
    // arrives and the attack gets no weather.
    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
      this.fusedLocationClient.requestLocationUpdates(request, this.locationCallback, Looper.myLooper());
    }
  }
  
  /**
   * Tries the last known location first; if that is null it falls back to continuous updates,
   * whose first fix goes through onLocationChanged. A SecurityException from revoked permission is
   * only logged.
   */
  private void locateUser()
  {
    try
    {
      Log.d(TAG, "locateUser: ");
      this.fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>()
      {
        public void onSuccess(Location location)
        {
          Log.d(TAG, "onSuccess: found last location - " + location);
          if (location != null)
          {
            AttackInputActivity.this.loadWeather(location);
            return;
          }
          AttackInputActivity.this.startLocationUpdates();
        }
      });
      return;
    }
    catch (SecurityException e)
    {
      Log.e(TAG, e.toString());
    }
  }
  
  protected void locationPermissionGranted()
  {
    locateUser();
  }
  
  /**
   * Updates stop at the first fix, so weather is queried once for that fix rather than on every
   * later update.
   */
  public void onLocationChanged(Location location)
  {
    Log.d(TAG, "onLocationChanged: " + location.getLatitude() + " " + location.getLongitude());
    stopLocationUpdates();
    loadWeather(location);
  }
  
  protected void onStart()
  {
    super.onStart();
  }
  
  /**
   * Updates stop when the screen is hidden and are not restarted in onStart, so a fix still
   * pending at that point never loads weather.
   */
  protected void onStop()
  {
    stopLocationUpdates();
    super.onStop();
  }
  
  protected TableViewModel getTableViewModel()
  {
    return TableViewModel.getAttackInputTableViewModel(this.attack);
  }
  
  /**
   * Maps each tapped row's type to its editor; rows with a null type, and types not listed, do
   * nothing.
   */
  protected AdapterView.OnItemClickListener getOnItemClickListener()
  {
    return new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType();
        if (rowType == null) {
          return;
        }
        switch (rowType)
        {
        default: 
          return;
        case ROW_INPUT_SAVE: 
          saveAttack();
          return;
        case ROW_INPUT_REMARKS: 
          showRemarksInputDialog();
          return;
        case ROW_INPUT_GDBK_FREETIME: 
          showGdbkFreetimeTypeSelection();
          return;
        case ROW_INPUT_GDBK_HOME: 
          showGdbkHomeTypeSelection();
          return;
        case ROW_INPUT_GDBK_WORK: 
          showGdbkWorkTypeSelection();
          return;
        case ROW_INPUT_MEDICATION_EFFECT: 
          showMedicationEffectTypeSelection();
          return;
        case ROW_INPUT_MEDICATION: 
          // Hands the attack to the medication screen through the static field; onActivityResult
          // clears it after a RESULT_OK.
          sharedAttack = attack;
          Intent intent = new Intent(AttackInputActivity.this, AcuteMedicationInputActivity.class);
          startActivityForResult(intent, ACTIVITY_SCREEN_ACUTE_MEDICATION_INPUT);
          return;
        case ROW_INPUT_AURA: 
          // Each toggle marks changes before flipping the flag, then redraws the table so the row
          // shows the new state.
          setHasChanges();
          attack.setAura(!attack.isAura());
          mAdapter.notifyDataSetChanged();
          return;
        case ROW_INPUT_SICKNESS: 
          setHasChanges();
          attack.setSickness(!attack.isSickness());
          mAdapter.notifyDataSetChanged();
          return;
        case ROW_INPUT_NAUSEA: 
          setHasChanges();
          attack.setNausea(!attack.isNausea());
          mAdapter.notifyDataSetChanged();
          return;
        case ROW_INPUT_ACTIVITY: 
          setHasChanges();
          attack.setActivity(!attack.isActivity());
          mAdapter.notifyDataSetChanged();
          return;
        case ROW_INPUT_WEATHER: 
          openWeatherUrl();
          return;
        case ROW_INPUT_DURATION: 
          showDurationSelection();
          return;
        case ROW_INPUT_INTENSITY: 
          showIntensityTypeSelection();
          return;
        case ROW_INPUT_TYPE: 
          showMigraineTypeSelection();
          return;
        case ROW_INPUT_DATE: 
          // The picker opens on today's date, not on the attack's date, and its maximum date of
          // now rules out future days.
          Calendar calendar = Calendar.getInstance();
          int year = calendar.get(Calendar.YEAR);
          int month = calendar.get(Calendar.MONTH);
          int day = calendar.get(Calendar.DAY_OF_MONTH);
          DatePickerDialog dialog = new DatePickerDialog(AttackInputActivity.this, AttackInputActivity.this, year, month, day);
          dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
          dialog.show();
          return;
        }
      }
    };
  }
  
  private void showMigraineTypeSelection()
  {
    showDialog("Kopfschmerztyp", MigraineType.allValueDescriptions().toArray(new String[0]), new TypeClickListener());
  }
  
  private void showIntensityTypeSelection()
  {
    showDialog("Intensität", Intensity.allValueDescriptions().toArray(new String[0]), new IntensityClickListener());
  }
  
  /**
   * Index i shows i + 1 hours, for example index 0 is "1 Stunde" and index 23 is "24 Stunden";
   * DurationClickListener stores index + 1, so the stored value equals the hours shown.
   */
  private void showDurationSelection()
  {
    // Choices from "1 Stunde" to "24 Stunden"
    String[] durations = new String[24];
    for (int i = 0; i < durations.length; i++)
    {
      StringBuilder builder = new StringBuilder("");
      int hours = i + 1;
      builder = builder.append(hours).append(" ");
      String unit;
      if (i == 0) {
        unit = "Stunde";
      } else {
        unit = "Stunden";
      }
      durations[i] = builder.append(unit).toString();
    }
    showDialog("Dauer", durations, new DurationClickListener());
  }
  
  private void showMedicationEffectTypeSelection()
  {
    showDialog("Effekt", MedicationEffect.allValueDescriptions().toArray(new String[0]), new EffectClickListener());
  }
  
  private void showGdbkWorkTypeSelection()
  {
    Log.d(TAG, "showGdbkWorkTypeSelection: ");
    ArrayList<String> descriptions = GdbkType.allValueDescriptions();
    showDialog(getString(R.string.input_gdbk_work), descriptions.toArray(new String[0]), new GdbkWorkTypeClickListener());
  }
  
  private void showGdbkHomeTypeSelection()
  {
    Log.d(TAG, "showGdbkHomeTypeSelection: ");
    ArrayList<String> descriptions = GdbkType.allValueDescriptions();
    showDialog(getString(R.string.input_gdbk_home), descriptions.toArray(new String[0]), new GdbkHomeTypeClickListener());
  }
  
  private void showGdbkFreetimeTypeSelection()
  {
    Log.d(TAG, "showGdbkFreetimeTypeSelection: ");
    ArrayList<String> descriptions = GdbkType.allValueDescriptions();
    showDialog(getString(R.string.input_gdbk_freetime), descriptions.toArray(new String[0]), new GdbkFreetimeTypeClickListener());
  }
  
  /**
   * Pre-fills existing remarks; OK stores the trimmed text and marks changes, while Cancel leaves
   * the attack unchanged. Because the dialog is not cancelable, only these two buttons close it.
   */
  protected void showRemarksInputDialog()
  {
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_text_input, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    ((TextView)view.findViewById(R.id.textView)).setText("Sonstige Bemerkungen");
    final EditText editText = view.findViewById(R.id.editText);
    String remarks = this.attack.getRemarks();
    if ((remarks != null) && (remarks.length() > 0)) {
      editText.setText(this.attack.getRemarks());
    }
    builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int which)
      {
        setHasChanges();
        attack.setRemarks(editText.getText().toString().trim());
        mAdapter.notifyDataSetChanged();
      }
    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int which)
      {
        dialogInterface.cancel();
      }
    });
    AlertDialog dialog = builder.create();
    // Opens the soft keyboard with the dialog so typing can start at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
  }
  
  /**
   * DatePicker months are zero-based and Joda months one-based, so picking March passes 2 and
   * builds month 3. The time is set to midnight, the weather is reset because it belonged to the
   * old date, and updateData rebuilds the table.
   */
  public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
  {
    setHasChanges();
    DateTime dateTime = new DateTime(year, month + 1, dayOfMonth, 0, 0);
    this.attack.realmSet$date(dateTime.toDate());
    this.attack.resetWeather();
    updateData();
  }
  
  protected void onDeleteItem()
  {
    Log.i(Utils.TAG, "[AttackInputActivity] onDeleteItem: ");
    // Removes the attack from the Realm store; callers must not touch it afterwards.
    this.attack.deleteFromRealm();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i(Utils.TAG, "[AttackInputActivity] onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", " + this);
    // Only a RESULT_OK from the medication screen is handled. If the attack now has medication and
    // no effect row exists, the effect defaults to NONE and its row is appended after the
    // medication row; with no medication, an existing effect row is removed and the effect set to
    // UNDEFINED. The + 1 matches the offset EffectClickListener stores.
    if ((requestCode == ACTIVITY_SCREEN_ACUTE_MEDICATION_INPUT) && (resultCode == RESULT_OK))
    {
      Log.i(Utils.TAG, "[AttackInputActivity] onActivityResult: ACTIVITY_SCREEN_ACUTE_MEDICATION_INPUT && RESULT_OK");
      setHasChanges();
      if (this.attack.hasAnyMedication())
      {
        if (!this.mAdapter.tableViewModel.hasRowWithType(TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION_EFFECT))
        {
          this.attack.realmSet$medicationEffectValue(MedicationEffect.NONE.intValue() + 1);
          this.mAdapter.tableViewModel.append(TableViewModel.getAttackInputMedicationEffectRow(this.attack), TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION);
        }
      }
      else if (this.mAdapter.tableViewModel.hasRowWithType(TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION_EFFECT))
      {
        this.attack.realmSet$medicationEffectValue(MedicationEffect.UNDEFINED.intValue() + 1);
        this.mAdapter.tableViewModel.removeFirstRowWithType(TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION_EFFECT);
      }
      this.mAdapter.notifyDataSetChanged();
      // The hand-over is finished, so the static reference is dropped.
      sharedAttack = null;
    }
  }
  
  protected void updateData()
  {
    Log.i(Utils.TAG, "[AttackInputActivity] updateData: " + this);
    // Rebuilds the whole table model from the attack rather than only redrawing, so rows that
    // depend on changed values such as date or weather show their new content.
    this.mAdapter.tableViewModel = getTableViewModel();
    this.mAdapter.notifyDataSetChanged();
  }
  
  private void loadWeather(Location location)
  {
    // Weather is only fetched for a new attack while a database transaction is open and a location
    // is known.
    if ((location != null) && (DatabaseManager.isInTransaction()) && (isNewObject()))
    {
      Log.d(TAG, "loadWeather - need weather");
      WeatherManager.query(location, new WeatherListener()
      {
        public void weatherLoaded(WeatherData weatherData)
        {
          // Checked again when the answer arrives, because the user may have saved or cancelled
          // meanwhile, leaving no transaction or an invalid attack.
          if ((weatherData != null) && (DatabaseManager.isInTransaction()) && (attack.isValid()))
          {
            Log.d(TAG, "loadWeather - weather loaded");
            attack.setWeatherData(weatherData);
            showWeather();
          }
        }
      });
    }
  }
  
  private void showWeather()
  {
    updateData();
  }
  
  /**
   * Counts the attacks stored for the attack's day. Above one, saving is blocked by a hint whose
   * only button closes it; zero or one proceeds to save.
   */
  private void checkAndSave()
  {
    ArrayList attacksForDay = Attack.getAttacksForDay(new DateTime(this.attack.realmGet$date()));
    Log.e(TAG, "checkAndSave: count=" + attacksForDay.size());
    if (attacksForDay.size() > 1)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.hint)).setMessage(getString(R.string.settings_double_entry_warning_text)).setNegativeButton("Abbrechen", null).show();
      return;
    }
    save();
  }
  
  /**
   * When the attack has medication and the warning setting is on, ten or more medications in the
   * last 30 days show a hint before saving. For example, a count of 12 replaces %d with 12, and OK
   * then continues to checkAndSave. Below ten, or without medication or the setting, it goes
   * straight to checkAndSave.
   */
  private void saveAttack()
  {
    if ((this.attack.hasMedication()) && (SkConfig.getInstance().getWarningAcuteMedication()))
    {
      int medicationCount = Attack.getMedicationCountForLast30Days();
      if (medicationCount < 10) {
        checkAndSave();
      } else {
        new AlertDialog.Builder(this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.settings_medicationwarning_text).replace("%d", "" + medicationCount)).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            checkAndSave();
          }
        }).show();
      }
    }
    else
    {
      checkAndSave();
    }
  }
  
  /**
   * Shows the bundled weather help page in the in-app web view.
   */
  private void openWeatherUrl()
  {
    Intent intent = new Intent(this, SettingsWebViewActivity.class);
    intent.putExtra("url", "file:///android_asset/html/weather.html");
    intent.putExtra("title", "Wetter");
    startActivity(intent);
  }
  
  /**
   * Matches showDurationSelection, where index 0 means one hour.
   */
  private class DurationClickListener
    extends ParentActivity.BaseInputListener
  {
    private DurationClickListener()
    {
      super();
    }
    
    protected void changeValue(int index)
    {
      setHasChanges();
      attack.realmSet$duration(index + 1);
    }
  }
  
  private class EffectClickListener
    extends ParentActivity.BaseInputListener
  {
    private EffectClickListener()
    {
      super();
    }
    
    /**
     * Stored one above the chosen index, the same offset onActivityResult uses when it writes NONE
     * or UNDEFINED.
     */
    protected void changeValue(int index)
    {
      setHasChanges();
      attack.realmSet$medicationEffectValue(index + 1);
    }
  }
  
  private class GdbkFreetimeTypeClickListener
    extends ParentActivity.BaseInputListener
  {
    private GdbkFreetimeTypeClickListener()
    {
      super();
    }
    
    /**
     * The three Gdbk listeners store the raw zero-based index, unlike the duration and effect
     * listeners, which add one.
     */
    protected void changeValue(int index)
    {
      setHasChanges();
      attack.realmSet$gdbkFreetimeValue(index);
    }
  }
  
  private class GdbkHomeTypeClickListener
    extends ParentActivity.BaseInputListener
  {
    private GdbkHomeTypeClickListener()
    {
      super();
    }
    
    protected void changeValue(int index)
    {
      setHasChanges();
      attack.realmSet$gdbkHomeValue(index);
    }
  }
  
  private class GdbkWorkTypeClickListener
    extends ParentActivity.BaseInputListener
  {
    private GdbkWorkTypeClickListener()
    {
      super();
    }
    
    protected void changeValue(int index)
    {
      setHasChanges();
      attack.realmSet$gdbkWorkValue(index);
    }
  }
  
  private class IntensityClickListener
    extends ParentActivity.BaseInputListener
  {
    private IntensityClickListener()
    {
      super();
    }
    
    protected void changeValue(int index)
    {
      setHasChanges();
      // Stored as the raw zero-based index of the chosen Intensity description.
      attack.realmSet$intensityValue(index);
    }
  }
  
  private class TypeClickListener
    extends ParentActivity.BaseInputListener
  {
    private TypeClickListener()
    {
      super();
    }
    
    protected void changeValue(int index)
    {
      setHasChanges();
      // Stored as the raw zero-based index of the chosen MigraineType description.
      attack.realmSet$typeValue(index);
    }
  }
}
