package de.britevex.migraene_app.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.YoutubeVideo;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * List of the videos of one playlist; a tap plays the video. Subclasses set playlistId (and
 * showInfoButton) before super.onCreate.
 */
public class YoutubeListActivity extends ParentListViewActivity {

    private static final String TAG = "YoutubeListActivity";

    private static RequestQueue sRequestQueue;

    protected String playlistId;
    protected boolean showInfoButton = false;
    /**
     * Null until the playlist is loaded.
     */
    private ArrayList<YoutubeVideo> mVideoList;

    public interface YoutubeListLoaderListener {
        /**
         * @param videoList the playlist's videos, or null when it could not be loaded
         */
        void OnPlayListLoaded(ArrayList<YoutubeVideo> videoList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        showCancelButton();
        setup();

        loadYoutubePlayList(playlistId, this, new YoutubeListLoaderListener() {
            @Override
            public void OnPlayListLoaded(ArrayList<YoutubeVideo> videoList) {
                if (videoList == null) {
                    Toast.makeText(YoutubeListActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    return;
                }
                mVideoList = videoList;
                mAdapter.tableViewModel = getTableViewModel();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getYoutubeVideoTableViewModel(mVideoList, showInfoButton);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One row per video, in list order.
                YoutubeVideo video = mVideoList.get(position);
                OnVideoClicked(video);
                showYoutubeVideo(video.videoId, YoutubeListActivity.this);
            }
        };
    }

    /**
     * Hook for subclasses; called before a tapped video plays.
     */
    protected void OnVideoClicked(YoutubeVideo video) {
        // Override it in subclasses, if necessary
    }

    /**
     * Loads the playlist's items from the video platform's data API (base address from SkConfig)
     * and calls the listener back on the main thread, with null on any failure.
     */
    public static void loadYoutubePlayList(String playlistId, Context context, final YoutubeListLoaderListener listener) {
        if (sRequestQueue == null)
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        String url = SkConfig.getInstance().getVideoServiceUrl()
                + "/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=" + playlistId
                + "&key=" + context.getString(R.string.yt_data_api_key);

        sRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.OnPlayListLoaded(parsePlayList(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(Utils.TAG, "[YoutubeListActivity] loadYoutubePlayList: " + error);
                        listener.OnPlayListLoaded(null);
                    }
                }));
    }

    /**
     * One YoutubeVideo per item; index is the item's position in the playlist, counted from 0.
     * Returns null when the answer is not a playlist.
     */
    private static ArrayList<YoutubeVideo> parsePlayList(JSONObject response) {
        try {
            JSONArray items = response.getJSONArray("items");
            ArrayList<YoutubeVideo> videos = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                YoutubeVideo video = new YoutubeVideo();
                video.index = snippet.optInt("position", i);
                video.title = snippet.getString("title");
                video.videoId = snippet.getJSONObject("resourceId").getString("videoId");
                // Removed videos come without thumbnails.
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                if (thumbnails != null && thumbnails.optJSONObject("default") != null)
                    video.thumb = thumbnails.getJSONObject("default").getString("url");
                videos.add(video);
            }
            return videos;
        } catch (Exception e) {
            Log.e(Utils.TAG, "[YoutubeListActivity] parsePlayList: " + e);
            return null;
        }
    }

    public static void showYoutubeVideo(String videoId, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.error_message_no_browser), Toast.LENGTH_LONG).show();
        }
    }
}
