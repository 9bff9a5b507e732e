/*
 * Scores the triptan threshold from symptom answers held in one TriptanThreshold.
 * getTableViewModel creates it and binds the list rows to it. Tapping intensity, location or
 * character opens a choice dialog whose listener writes the picked value into mThreshold, and the
 * other three rows toggle a flag on it directly. After each change updateData refreshes the list
 * and calculateThreshold redraws the progress bar and status text from getThreshold().
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Intensity;
import de.britevex.migraene_app.model.TriptanThreshold;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Berechnung des Triptanschwellenwertes
 */
public class TriptanActivity extends ParentListViewActivity
{

  private static final String TAG = "TriptanActivity";
  private TriptanThreshold mThreshold;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chronification);
    setTitle(R.string.triptan_label_header);

    // mThreshold is assigned only in getTableViewModel, so calculateThreshold depends on that
    // having run during these setup calls; otherwise it would dereference null.
    this.setup();
    this.setupListView();
    this.calculateThreshold();
  }

  @Override
  protected AdapterView.OnItemClickListener getOnItemClickListener()
  {
    return new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        TableViewModel.VIEW_MODEL_ROW_TYPES type = (mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType());
        if (type == null)
        {
          ;
        }
        else
        {
          switch (type)
          {

            case ROW_THRESHOLD_INTENSITY:
            {
              TriptanActivity.this.showIntensitySelection();
            }
            break;

            case ROW_THRESHOLD_LOCATION:
            {
              TriptanActivity.this.showLocationSelection();
            }
            break;

            case ROW_THRESHOLD_CHARACTER:
            {
              TriptanActivity.this.showCharacterSelection();
            }
            break;

            case ROW_THRESHOLD_ACTIVITY:
            {
              // Boolean answers change on tap with no dialog, and updateData both refreshes the
              // row and recomputes the score.
              mThreshold.toggleActivity();
              TriptanActivity.this.updateData();
            }
            break;

            case ROW_THRESHOLD_NAUSEA:
            {
              mThreshold.toggleNausea();
              TriptanActivity.this.updateData();
            }
            break;

            case ROW_THRESHOLD_SENSITIVITY:
            {
              mThreshold.toggleSensitivity();
              TriptanActivity.this.updateData();
            }
            break;
          }
        }
      }
    };
  }

  @Override
  protected TableViewModel getTableViewModel()
  {
    // Every call creates a new TriptanThreshold and discards earlier answers; the listeners and
    // calculateThreshold always use the instance in this field.
    mThreshold = new TriptanThreshold();
    return TableViewModel.getTriptanTableViewModel(mThreshold);
  }

  private void showIntensitySelection()
  {
    List<String> items = new ArrayList<>();
    items.add(getString(R.string.triptan_label_low));
    items.add(getString(R.string.triptan_label_moderate));
    items.add(getString(R.string.triptan_label_severe));


    // Labels are listed low, moderate, severe. The listener's changeValue gets an int from the
    // dialog and passes it unchanged to setIntensity.
    showDialog(
            getString(R.string.triptan_label_painintensity),
            items.toArray(new String[0]),
            new IntensityClickListener());
  }

  private void showLocationSelection()
  {
    List<String> items = new ArrayList<>();
    items.add(getString(R.string.triptan_label_bilateral));
    items.add(getString(R.string.triptan_label_unilateral));

    showDialog(
            getString(R.string.triptan_label_painlocalization),
            items.toArray(new String[0]),
            new LocationClickListener());
  }

  private void showCharacterSelection()
  {
    List<String> items = new ArrayList<>();
    items.add(getString(R.string.triptan_label_dull));
    items.add(getString(R.string.triptan_label_stabbing));

    showDialog(
            getString(R.string.triptan_label_paincharacter),
            items.toArray(new String[0]),
            new CharacterClickListener());
  }


  @Override
  protected void updateData()
  {
    // The table model is kept, not rebuilt, because its rows are bound to the same mThreshold
    // whose values just changed.
    mAdapter.notifyDataSetChanged();
    this.calculateThreshold();
  }

  private void calculateThreshold()
  {
    int count = mThreshold.getThreshold();
    ProgressBar progressBar = findViewById(R.id.progress);
    TextView textView = findViewById(R.id.textView);

    // The bar runs from 0 to 11. A score of 5 or more shows the reached text in the MILD color and
    // anything lower shows the not-reached text in the SEVERE color; for example, 4 fills 4 of 11
    // and counts as not reached.
    progressBar.setMax(11);
    progressBar.setProgress(count);

    if (count >= 5)
    {
      textView.setText(R.string.triptan_label_reached);
      setColorInProgessBar(progressBar, Intensity.MILD.getColor());
    }
    else
    {
      textView.setText(R.string.triptan_label_notreached);
      setColorInProgessBar(progressBar, Intensity.SEVERE.getColor());
    }
  }

  /**
   * Inner classes, so each write goes to the activity's current mThreshold; how and when
   * changeValue is called is set by BaseInputListener.
   */
  private class IntensityClickListener extends ParentActivity.BaseInputListener
  {

    @Override
    protected void changeValue(int value)
    {
      mThreshold.setIntensity(value);
    }
  }

  private class LocationClickListener extends ParentActivity.BaseInputListener
  {

    @Override
    protected void changeValue(int value)
    {
      mThreshold.setLocation(value);
    }
  }

  private class CharacterClickListener extends ParentActivity.BaseInputListener
  {

    @Override
    protected void changeValue(int value)
    {
      mThreshold.setCharacter(value);
    }
  }
}
