/*
 * Fetches the current weather for a location over HTTP and turns the reply into WeatherData. query
 * builds the request URL and sends it through one Volley queue, created lazily and shared by all
 * calls. On success it stores the raw reply in SkConfig and then hands the parsed data to the
 * listener. getCachedWeatherData rebuilds WeatherData from that stored reply.
 */
package de.britevex.migraene_app.utilities.weather;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.model.ViewModel.WeatherData;
import de.britevex.migraene_app.utilities.SkConfig;

public class WeatherManager {

    private static String TAG = "WeatherManager";
    private static RequestQueue requestQueue;

    public static void query(Location location, final WeatherListener weatherListener) {
        // location must be non-null. Its coordinates are appended as decimal text, so 52.52 and
        // 13.4 give "lat=52.52&lon=13.4".
        String url = SkConfig.getInstance().getWeatherServiceUrl() + "/data/2.5/weather?appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        // The app id is masked so it does not end up in the log
        Log.d(TAG, "weather url: " + url.replaceFirst("appid=[^&]*", "appid=***"));

        Context context = MigraineApplication.getContext();

        // Created on first use from the application context and kept in the static field, so later
        // queries reuse the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
            Log.d(TAG, "query - request queue created");
        }

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        WeatherData weatherData = WeatherData.getWeatherDataForResponse(response);

                        // The raw string is cached, not the parsed object, which is why
                        // getCachedWeatherData parses it again.
                        SkConfig.getInstance().setWeatherCacheEntry(response);
                        if (weatherListener != null) weatherListener.weatherLoaded(weatherData);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * The response cached by the last query while it is younger than 30 minutes, else null.
     */
    public static WeatherData getCachedWeatherData() {
        String response = SkConfig.getInstance().getWeatherCacheEntry();
        // Parses the stored reply again on every call; with no stored reply it returns null.
        return response != null ? WeatherData.getWeatherDataForResponse(response) : null;
    }
}
