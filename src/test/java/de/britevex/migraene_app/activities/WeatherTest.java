/*
 * Runs a local service server and points SkConfig's weather URL at it. It grants fine location and
 * drives Robolectric's shadow LocationManager, opens AttackInputActivity, and polls today's attack
 * until it carries weather. The first test supplies a last-known fix. It then opens a second entry
 * with the server stopped and no fix, and expects the cached weather. The second test has no
 * last-known fix, pushes one simulated update, and expects the update listeners to be removed
 * afterwards. The expected temperatures of 12 and -2 are what the test requires the server to
 * answer for the two coordinates.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.utilities.SkConfig;

import java.util.ArrayList;

import localservices.LocalServicesServer;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The weather of an attack: a new attack dated today gets the weather where the device is. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Replaced inside the first test, so tearDown always stops whichever instance is current.
     */
    private LocalServicesServer server;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        // The device clock (DateUtils.isToday) reads today, as the attack's date does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Port 0 lets the server pick a free port, which getPort reads back for the URL.
        server = LocalServicesServer.start(0);
        SkConfig.getInstance().setWeatherServiceUrl("http://localhost:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Shadow of the application's LocationManager; the tests set a last-known fix or push
        // updates through it.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds a GPS fix stamped with the current time, so its age is close to zero.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Today's attack (the one being entered), once it has weather; waits up to 10 s. */
    private static Attack todaysAttackWithWeather() throws InterruptedException {
        // 500 rounds with a 20 ms sleep give roughly 10 s. Each round first runs pending
        // main-looper tasks, so callbacks posted by the weather fetch land before the query.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<Attack> today = Attack.getAttacksForDay(DateTime.now());
            // Takes the first attack of today; the tests rely on it being the only one.
            if (!today.isEmpty() && today.get(0).hasWeather()) return today.get(0);
            Thread.sleep(20);
        }
        throw new AssertionError("no weather");
    }

    @Test
    public void newAttackGetsTheWeatherOfTheLastKnownLocationAndThenTheCachedOne() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(53.6, 10.1)); // near Hamburg
        AttackInputActivity first = Robolectric.buildActivity(AttackInputActivity.class).setup().get();
        Attack attack = todaysAttackWithWeather();
        assertEquals(12, attack.getWeatherData().getTemp(), 0);
        assertEquals(1004, attack.getWeatherData().getPressure(), 0);
        // Closing the input drops the new attack (RealmStoreTest checks this), so the attack read
        // after the second setup is the second one.
        first.onBackPressed();

        // Within 30 minutes, with the service gone and no location, the cache still answers.
        server.stop();
        // Clearing the fix leaves the cache as the only source of weather.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildActivity(AttackInputActivity.class).setup();
        // Read straight after setup, without polling, so the cached answer must be there at once.
        assertEquals(12, Attack.getAttacksForDay(DateTime.now()).get(0).getWeatherData().getTemp(), 0);
        // A fresh server so tearDown has a running instance to stop.
        server = LocalServicesServer.start(0);
    }

    @Test
    public void withoutALastLocationTheFirstUpdateIsUsedAndUpdatesStop() throws Exception {
        Robolectric.buildActivity(AttackInputActivity.class).setup();
        // Runs the activity's startup tasks so its location request is registered before the
        // simulated fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        locations.simulateLocation(fix(48.2, 11.5)); // near Munich
        assertEquals(-2, todaysAttackWithWeather().getWeatherData().getTemp(), 0);
        // An empty listener list shows the request was removed after the first fix.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
