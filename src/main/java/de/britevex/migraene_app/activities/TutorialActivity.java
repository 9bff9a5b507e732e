/*
 * Plays, full screen, the video whose Uri arrives as the launching Intent's data, with a media
 * controller for playback, and closes the screen when the video ends.
 */
package de.britevex.migraene_app.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import de.britevex.migraene_app.R;

/**
 * Ein Video im Vollbild
 */
public class TutorialActivity extends AppCompatActivity
{

  private static final String TAG = "TutorialActivity";

  private VideoView mVideoView;
  private MediaController mMediaController;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, so this has to stay ahead of it.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activitiy_tutorial);
    getSupportActionBar().hide();

    this.setupVideo();
  }

  private void setupVideo()
  {
    mVideoView = findViewById(R.id.video);
    mMediaController = new MediaController(this);
    mMediaController.setAnchorView(mVideoView);

    mVideoView.setMediaController(mMediaController);

    // The caller supplies the video location as the Intent data, and no check is made before
    // playback starts.
    Uri videoUri = getIntent().getData();

    mVideoView.setVideoURI(videoUri);
    mVideoView.start();

    // Finishing on completion returns the user to the previous screen with no extra step.
    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        TutorialActivity.this.finish();
      }
    });
  }
}
