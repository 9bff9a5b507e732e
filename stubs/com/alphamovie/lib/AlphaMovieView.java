// Stand-in for the AlphaMovieView library (not served), which plays a video with an alpha channel
// over other views: a plain VideoView that plays an asset in a loop, drawn above the surface views
// behind it (the camera preview). Its transparency is not kept.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AlphaMovieView extends VideoView {
    private static final String TAG = "AlphaMovieView";

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderMediaOverlay(true);
        setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
    }

    /** VideoView plays files and URIs only, so the asset is copied to the cache dir first. */
    public void setVideoFromAssets(String assetName) {
        File file = new File(getContext().getCacheDir(), assetName);
        try (InputStream in = getContext().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read asset " + assetName, e);
            return;
        }
        setVideoPath(file.getPath());
        start();
    }
}
