/*
 * Shows the therapy video playlist by setting the inherited playlistId and the title before
 * calling the parent's onCreate.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;

import de.britevex.migraene_app.R;

public class TherapyYoutubeListActivity extends YoutubeListActivity {

    private static final String TAG = "TherapyYoutubeList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playlistId = getString(R.string.yt_play_list_therapy);
        setTitle(R.string.drawer_video_therapy);
        super.onCreate(savedInstanceState);

    }

}
