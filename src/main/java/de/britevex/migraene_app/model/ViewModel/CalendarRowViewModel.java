/*
 * Row model for a calendar cell that holds a day label, a title, an optional icon, two background
 * drawables and a day text color resource. Its setContent finds each view by id in cell_calendar
 * and copies the matching value onto it, so the views shown depend only on these fields at bind
 * time.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.britevex.migraene_app.R;

public class CalendarRowViewModel extends RowViewModel {
  protected String label;
  protected String dayLabel;
  protected Drawable dayDrawable;
  protected Drawable backgroundDrawable;
  protected Drawable icon;
  protected int dayTextColorResource;

  /**
   * The day label comes first and the title second, and the last argument is a color resource id
   * rather than a resolved color value.
   */
  CalendarRowViewModel(String dayLabel, String label, Drawable dayDrawable, Drawable backgroundDrawable, Drawable icon, int dayTextColorResource) {
    this.label = label;
    this.dayLabel = dayLabel;
    this.dayDrawable = dayDrawable;
    this.backgroundDrawable = backgroundDrawable;
    this.icon = icon;
    this.dayTextColorResource = dayTextColorResource;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView dayTextView = rowView.findViewById(R.id.day);
    TextView titleTextView = rowView.findViewById(R.id.title);
    ImageView iconImageView = rowView.findViewById(R.id.icon);
    // A null icon leaves the image view untouched, so whatever that view already shows stays
    // visible.
    if (icon != null) {
      iconImageView.setImageDrawable(icon);
    }
    View dayBackgroundView = rowView.findViewById(R.id.dayBackground);
    View backgroundView = rowView.findViewById(R.id.background);
    // Both drawables are applied as given, and passing null removes the background of that view.
    dayBackgroundView.setBackgroundDrawable(dayDrawable);
    backgroundView.setBackgroundDrawable(backgroundDrawable);
    dayTextView.setText(dayLabel);
    // dayTextColorResource must be a color resource id, or getColor throws.
    dayTextView.setTextColor(ContextCompat.getColor(context, dayTextColorResource));
    titleTextView.setText(label);
  }

  @Override
  public int layout() {
    return R.layout.cell_calendar;
  }
}
