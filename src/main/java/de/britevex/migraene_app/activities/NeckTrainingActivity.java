/*
 * Lists neck-training videos from a YouTube playlist and records each tapped video as a
 * SpecialEventCounter named "nt_view" that stores the video id. The playlist and info-button
 * fields are set before super.onCreate so they are in place when the parent's onCreate runs.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.SpecialEventCounter;
import de.britevex.migraene_app.model.YoutubeVideo;
import de.britevex.migraene_app.utilities.Utils;

import java.util.Date;

public class NeckTrainingActivity extends YoutubeListActivity {

    private final static String TAG = "NeckTrainingActivity";
    public static final String EVENT_NAME = "nt_view";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.playlistId = getString(R.string.yt_play_list_neck_training);
        setTitle(R.string.drawer_neck);
        this.showInfoButton = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void OnVideoClicked(YoutubeVideo video) {
        Log.i(Utils.TAG, "[NeckTrainingActivity] OnVideoClicked: ");
        // The start and finish calls wrap the new record and its three fields in one transaction,
        // so they are committed together.
        DatabaseManager.start();
        SpecialEventCounter specialEventCounter = DatabaseManager.createSpecialEvent();
        specialEventCounter.realmSet$date(new Date());
        specialEventCounter.realmSet$name(EVENT_NAME);
        specialEventCounter.realmSet$value(video.videoId);
        DatabaseManager.finish();
    }

    /**
     * The view's tag is an index into the parallel arrays neck_titles and neck_info. A non-numeric
     * tag throws NumberFormatException, and an index outside either array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void onClickInfo(View view) {
        int position = Integer.parseInt(view.getTag().toString());

        String[] titles = getResources().getStringArray(R.array.neck_titles);
        String[] infos = getResources().getStringArray(R.array.neck_info);

        showAlertView(titles[position], infos[position]);
    }


}
