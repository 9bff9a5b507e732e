/*
 * Lists the tutorial video playlist by setting the inherited playlistId and the title before
 * calling the parent's onCreate.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;

import de.britevex.migraene_app.R;

/**
 * liste aller tutorial videos
 */
public class TutorialYoutubeListActivity extends YoutubeListActivity
{

  private static final String TAG = "TutorialYoutubeList";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    playlistId = getString(R.string.yt_play_list_tutorial);
    setTitle(R.string.drawer_videomanual);
    super.onCreate(savedInstanceState);

  }

}
