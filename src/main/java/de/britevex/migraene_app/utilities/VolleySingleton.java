/*
 * Lazily builds one Volley request queue on the application context, plus an ImageLoader that
 * sends its requests through that queue. Decoded bitmaps are kept in an in-memory LRU cache keyed
 * by URL. getInstance creates the instance on its first call and returns that same instance
 * afterwards.
 */
package de.britevex.migraene_app.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import de.britevex.migraene_app.MigraineApplication;

/**
 * One Volley queue for the app, with an ImageLoader that keeps loaded images in memory.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(MigraineApplication.getContext());
        // ImageLoader asks getBitmap before it issues a request and hands each decoded image to
        // putBitmap. LruCache's default sizeOf counts entries, so the limit of 20 is a count of
        // bitmaps, not bytes.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // keeps the last 20 thumbnails
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static VolleySingleton getInstance() {
        if (instance == null) instance = new VolleySingleton();
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
