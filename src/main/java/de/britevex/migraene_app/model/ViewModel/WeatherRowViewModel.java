/*
 * Row that shows a label, temperature and pressure as preformatted strings, plus a weather icon.
 * The icon string is drawn with a font loaded from the app's assets, so its characters render as
 * glyphs of that font.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;

public class WeatherRowViewModel extends RowViewModel {
  protected String label;
  protected String temperature;
  protected String pressure;
  protected String icon;

  /**
   * All values are display-ready strings; this row does no formatting or reflection.
   */
  WeatherRowViewModel(String label, String temperature, String pressure, String icon, TableViewModel.VIEW_MODEL_ROW_TYPES row_type)
  {
    this.label = label;
    this.temperature = temperature;
    this.pressure = pressure;
    this.icon = icon;

    this.rowType = row_type;
  }

  @Override
  public int layout()
  {
    return R.layout.cell_weather;
  }

  @Override
  public void setContent(View v, Context c)
  {
    TextView title = v.findViewById(R.id.title);
    TextView temperature = v.findViewById(R.id.temperature);
    TextView pressure = v.findViewById(R.id.pressure);
    TextView icon = v.findViewById(R.id.weather_icon);

    title.setText(this.label);
    temperature.setText(this.temperature);
    pressure.setText(this.pressure);
    // The font is loaded from the application-wide context on each setContent call, not from the
    // Context parameter.
    Typeface weatherFont = Typeface.createFromAsset(MigraineApplication.getContext().getAssets(), "fonts/climacons.ttf");
    icon.setTypeface(weatherFont);
    icon.setText(this.icon);
  }
}
