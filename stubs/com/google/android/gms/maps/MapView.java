// Stand-in for play-services-maps' MapView, which draws only through Google Play services (absent
// here). A plain FrameLayout: each marker is an image view placed by Web Mercator projection around
// the camera's centre; tapping it shows the InfoWindowAdapter's view above it, and tapping that calls
// the OnInfoWindowClickListener. Tapping the map hides the info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Map<View, Marker> markerViews = new LinkedHashMap<>();
    private View infoWindow;
    private View infoWindowMarkerView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE4, 0xEC, 0xE0));
        setOnClickListener(v -> hideInfoWindow());
    }

    // Lifecycle calls the activity forwards; the stand-in holds no resources that need them.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** Hands the map over on the main thread, as the real view does once the map is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void addMarkerView(Marker marker) {
        ImageView pin = new ImageView(getContext());
        if (marker.getIcon() != null) {
            pin.setImageResource(marker.getIcon().getResourceId());
        } else {
            pin.setImageResource(android.R.drawable.star_on);
        }
        pin.setContentDescription(marker.getTitle());
        // The pin's tag is its marker.
        pin.setTag(marker);
        pin.setOnClickListener(v -> showInfoWindow(v));
        markerViews.put(pin, marker);
        addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void showInfoWindow(View pin) {
        hideInfoWindow();
        final Marker marker = markerViews.get(pin);
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(getContext());
                text.setText(marker.getTitle() + (marker.getSnippet() != null ? "\n" + marker.getSnippet() : ""));
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            detach(contents);
            frame.addView(contents);
            window = frame;
        }
        detach(window);
        window.setOnClickListener(v -> {
            if (map.onInfoWindowClickListener != null) {
                map.onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        infoWindowMarkerView = pin;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
            infoWindowMarkerView = null;
        }
    }

    /** Adapters may hand out the same view each time, still inside the previous window. */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, Marker> entry : markerViews.entrySet()) {
            View pin = entry.getKey();
            float[] point = toScreen(entry.getValue().getPosition());
            int x = Math.round(point[0]);
            int y = Math.round(point[1]);
            // The pin's tip (bottom centre) sits on the position.
            pin.layout(x - pin.getMeasuredWidth() / 2, y - pin.getMeasuredHeight(),
                    x + (pin.getMeasuredWidth() + 1) / 2, y);
        }
        if (infoWindow != null) {
            int x = (infoWindowMarkerView.getLeft() + infoWindowMarkerView.getRight()) / 2;
            int width = infoWindow.getMeasuredWidth();
            int x0 = Math.max(0, Math.min(x - width / 2, getWidth() - width));
            int y1 = Math.max(infoWindow.getMeasuredHeight(), infoWindowMarkerView.getTop());
            infoWindow.layout(x0, y1 - infoWindow.getMeasuredHeight(), x0 + width, y1);
        }
    }

    private float[] toScreen(LatLng position) {
        LatLng centre = map.camera.target;
        double scale = 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
        double x = (position.longitude - centre.longitude) / 360.0 * scale;
        double y = (mercatorY(position.latitude) - mercatorY(centre.latitude)) * scale;
        return new float[]{(float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y)};
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
