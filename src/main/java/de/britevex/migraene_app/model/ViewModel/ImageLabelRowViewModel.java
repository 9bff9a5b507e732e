/*
 * Row model that pairs a text label with a drawable, and setContent writes both into the title and
 * image views of cell_image_label.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class ImageLabelRowViewModel extends RowViewModel {
  protected String label;
  protected Drawable drawable;

  ImageLabelRowViewModel(String label, Drawable drawable) {
    this.label = label;
    this.drawable = drawable;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView labelTextView = rowView.findViewById(R.id.title);
    ImageView image = rowView.findViewById(R.id.imageView);
    labelTextView.setText(label);
    // The drawable is set as given, and a null drawable leaves the image view empty.
    image.setImageDrawable(drawable);
  }

  @Override
  public int layout() {
    return R.layout.cell_image_label;
  }
}
