/*
 * Row for a video entry: it shows a title and a thumbnail fetched from imageUrl through the shared
 * Volley image loader. An info button is shown only when requested. The button carries the row's
 * index as its tag, so a handler that reads the tag can tell which entry was tapped. No
 * constructor sets rowType, so getRowType() returns null.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.VolleySingleton;

public class YoutubeVideoRowViewModel extends RowViewModel {
    protected String imageUrl;
    protected String label;
    protected Drawable backgroundDrawable;
    /**
     * Position passed in by the caller and written to the info button's tag.
     */
    protected int index;
    protected boolean showInfoButton;


    YoutubeVideoRowViewModel(String title, String imageUrl, int index, boolean showInfoButton)
    {
        this.imageUrl = imageUrl;
        this.label = title;
        this.index = index;
        this.showInfoButton = showInfoButton;
    }

    @Override
    public int layout()
    {
        return R.layout.cell_video_youtube;
    }

    @Override
    public void setContent(View v, Context c)
    {
        TextView title = v.findViewById(R.id.title);
        NetworkImageView img = v.findViewById(R.id.imageView);
        ImageButton infoButton = v.findViewById(R.id.info_button);


        title.setText(this.label);
        // NetworkImageView loads the image asynchronously and cancels the previous request when
        // the view is rebound with a new URL.
        img.setImageUrl(this.imageUrl, VolleySingleton.getInstance().getImageLoader());

        if(showInfoButton)
        {
            // The tag is the index as a String, e.g. index 3 gives "3".
            infoButton.setTag("" + index);
            infoButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE removes the button's space from the layout; the tag is left unchanged.
            infoButton.setVisibility(View.GONE);
        }
    }
}
