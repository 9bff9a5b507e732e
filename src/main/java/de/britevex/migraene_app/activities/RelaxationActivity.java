/*
 * Plays a relaxation audio track, chosen by the "child" and "short" intent extras, behind a single
 * play/pause button, and shows the elapsed playback time through a once-per-second timer. Back
 * presses and every menu item except the clock go through checkClosingCondition. That method stops
 * playback and, if more than 60 seconds have passed since the first play, stores a RelaxationEvent
 * with the current badge. When a badge is earned it shows an achievement dialog before finishing.
 * mPlayer is created in setupViews during onCreate, and every later method reads it, so setupViews
 * must run before any of them.
 */
package de.britevex.migraene_app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Badge;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.RelaxationEvent;
import de.britevex.migraene_app.utilities.Utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RelaxationActivity extends ParentActivity {

    private static final String TAG = "####RelaxationActivity";
    /**
     * Child mode selects the kids layout, the kids track and the kids button drawables.
     */
    private boolean mChildMode;
    /**
     * Short mode only selects the short track, and only when child mode is off.
     */
    private boolean mShortMode;
    private MediaPlayer mPlayer;
    private Button mPlayerButton;
    private Timer mTimer;
    private TextView mTimerTextView;
    private AlertDialog mDialog;
    /**
     * Both playback fields hold the same player position in milliseconds, taken by
     * checkPlaybackPosition.
     */
    private int playedPlaybackDuration;
    private int playedPlaybackTime;
    private boolean playedSuccesfull;
    /**
     * Set on the first play and never cleared, so the 60-second check counts paused time as well.
     */
    private Date startDate = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras default to false, so an intent without extras gives the adult layout and the
        // full track.
        mChildMode = getIntent().getBooleanExtra("child", false);
        mShortMode = getIntent().getBooleanExtra("short", false);

        if (mChildMode) {
            setContentView(R.layout.activity_relaxation_kids);
        } else {
            setContentView(R.layout.activity_relaxation);
        }

        showCancelButton();
        setTitle(getString(R.string.relaxation_title));

        // setupViews looks up views, so it has to come after setContentView.
        setupViews();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The timer goes first, so no tick reads the released player.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mPlayer.stop();
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i(Utils.TAG, "[RelaxationActivity] onBackPressed: " + this);
        // super is not called here; the activity only finishes through close(), either directly or
        // from the achievement dialog.
        checkClosingCondition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.relaxation_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        Log.e(TAG, "onOptionsItemSelected");
        int id = item.getItemId();
        // The clock item opens the reminder settings. Every other item, including home/up, falls
        // through to the closing check.
        if (id == R.id.action_clock) {
            Intent intent = new Intent(this, RelaxationSettingsActivity.class);
            startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION_SETTINGS);
            return true;
        }
        // handle back pressed
        return checkClosingCondition();
    }

    /**
     * Always returns true. Wall-clock seconds since the first play decide the outcome. If play
     * started at 10:00:00 and the user closes at 10:01:30, timeDiff is 90 and an event is saved.
     * Closing at 10:00:45 gives 45, and the activity just closes. Integer division truncates, so
     * 60.9 seconds becomes 60, which is not above 60.
     */
    private boolean checkClosingCondition() {
        Log.e(TAG, "checkClosingCondition: ");
        // After stop, isPlaying is false, so the running timer cancels itself on its next tick.
        mPlayer.stop();

        checkPlaybackPosition();
        if (startDate != null) {
            // milliseconds to seconds
            long timeDiff = (new Date().getTime() - startDate.getTime()) / 1000;
            if (timeDiff > 60) {
                // Call Realm Achievements here

                Log.d(TAG, "position reached success limit");
                Log.i(Utils.TAG, "[RelaxationActivity] checkClosingCondition: ");
                // All database writes for the event sit between start() and finish().
                DatabaseManager.start();

                // create data base relaxation object
                RelaxationEvent event = DatabaseManager.createRelaxationEvent();
                event.realmSet$date(new Date());
                // Both stored values are the player position in milliseconds at the moment of
                // closing.
                event.realmSet$maxPlaybackTime(playedPlaybackDuration);
                event.realmSet$duration(playedPlaybackTime);

                // calculate and Save current Achievement
                Badge achievement = Badge.getCurrentApplicableAchievement();
                event.setBadge(achievement);

                RelaxationEvent.getAllAchievements();
                RelaxationEvent.getAllEventsSortedByDate();
                DatabaseManager.finish();

                // When a badge is earned, the activity stays open. close() runs from the dialog's
                // OK button, or when the dialog is cancelled by back or a tap outside it.
                if (achievement != Badge.None) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RelaxationActivity.this);

                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.dialog_achievement, null);
                    View badge = view.findViewById(R.id.badge_view);
                    setupStamp(badge, achievement, 0, null);

                    Button achievementsButton = view.findViewById(R.id.achievements_button);
                    achievementsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAchievements();
                        }
                    });

                    Button okButton = view.findViewById(R.id.ok_button);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            close();
                        }
                    });

                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            close();
                        }
                    });
                    dialogBuilder.setView(view);
                    // Kept in a field so the OK button listener can dismiss it.
                    mDialog = dialogBuilder.show();
                    // Returns without close(); the dialog's listeners finish the activity later.
                    return true;
                }
            }
        }

        // Reached when play never started, 60 seconds or fewer passed, or no badge applies.
        close();
        return true;
    }

    private void close() {
        Log.d(TAG, "close");
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Track priority is child, then short, then full: with both extras true, the kids track plays.
     */
    void setupViews() {
        if (mChildMode) {
            mPlayer = MediaPlayer.create(this, R.raw.relaxation_kids);
        } else if (mShortMode) {
            mPlayer = MediaPlayer.create(this, R.raw.relaxation_short);
        } else {
            mPlayer = MediaPlayer.create(this, R.raw.relaxation);
        }
        mTimerTextView = findViewById(R.id.timer_text_view);
        mPlayerButton = findViewById(R.id.start_button);
        mPlayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "buton pressed");
                        if (mPlayer.isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                        showButton();
                    }
                }
        );

        Button achievementsButton = findViewById(R.id.achievements_button);
        achievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAchievements();
            }
        });

        // The player has not started yet, so this sets the play drawable.
        showButton();

        int time = mPlayer.getCurrentPosition();
    }

    private void showAchievements() {
        Intent intent = new Intent(this, AchievementsActivity.class);
        startActivity(intent);
    }

    private void checkPlaybackPosition() {
        playedPlaybackDuration = mPlayer.getCurrentPosition();
        playedPlaybackTime = mPlayer.getCurrentPosition();
    }

    private void play() {
        // Only the first play sets the start, so resuming after a pause keeps the original time.
        if (startDate == null) {
            startDate = new Date();
        }

        Log.d(TAG, "play");
        mPlayer.start();

        // Each play creates a new Timer and cancels the one before. A timer cancels itself on the
        // first tick where the player is no longer playing, whether paused or at the end of the
        // track.
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer();
        mTimer = timer;
        // Zero delay and a 1000 ms period: the first tick runs at once. Each tick then hops from
        // the timer thread to the UI thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "timer exceeded");
                        checkPlaybackPosition();
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mTimerTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // formatElapsedTime takes seconds: a position of 75400 ms
                                    // becomes 75, shown as "01:15".
                                    mTimerTextView.setText(DateUtils.formatElapsedTime(mPlayer.getCurrentPosition() / 1000));
                                }
                            });

                        } else {
                            // Cancels the local timer rather than mTimer, so a tick from an older
                            // timer stops only itself.
                            timer.cancel();
                            timer.purge();
                            // Restores the play drawable once playback has paused or the track has
                            // ended.
                            showButton();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    private void pause() {
        Log.d(TAG, "pause");
        mPlayer.pause();
    }

    /**
     * A playing player gets the resume drawable and a stopped one gets the play drawable, with the
     * kids variants in child mode.
     */
    void showButton() {
        if (mPlayer.isPlaying()) {
            Log.d(TAG, "is playing");
            if (mChildMode) {
                mPlayerButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.img_relax_kids_resume));
            } else {
                mPlayerButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.img_relax_resume));
            }
        } else {
            Log.d(TAG, "is paused");
            if (mChildMode) {
                mPlayerButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.img_relax_kids_play));
            } else {
                mPlayerButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.img_relax_play));
            }
        }
    }

}
