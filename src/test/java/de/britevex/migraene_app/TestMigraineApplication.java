package de.britevex.migraene_app;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric runs every test in
 * one JVM with a new Application, where a device starts a new process: the static singletons
 * (the app's and the rating library's), the FileProvider's cache of paths and once-per-process
 * flags are cleared before the app starts, so that no test sees another test's state.
 */
public class TestMigraineApplication extends MigraineApplication {

    @Override
    public void onCreate() {
        clear("de.britevex.migraene_app.utilities.SkConfig", "instance");
        clear("de.britevex.migraene_app.utilities.VolleySingleton", "instance");
        clear("de.britevex.migraene_app.utilities.weather.WeatherManager", "requestQueue");
        clear("de.britevex.migraene_app.activities.YoutubeListActivity", "sRequestQueue");
        clear("de.britevex.migraene_app.activities.DashboardActivity", "isInitialized");
        clear("de.britevex.migraene_app.activities.ParentActivity", "wasInBackground");
        clear("com.vorlonsoft.android.rate.AppRate", "singleton");
        clear("androidx.core.content.FileProvider", "sCache");
        super.onCreate();
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            if (Map.class.isAssignableFrom(field.getType())) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
