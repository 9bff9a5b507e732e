/*
 * Opens the expert map screen and checks the pins it places, their icons and positions, and the
 * contact dialog reached through a pin's info window. openMap must run first in each test: it
 * builds the activity, runs the main-looper work queued during setup, and stores the activity and
 * MapView in fields that pins(), pin() and contact() then use. Pins are the map's direct children
 * tagged with a Marker. The expected pins come from the lines of the raw experts resource.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.britevex.migraene_app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The expert map's pins, info windows and contact offers. */
@RunWith(RobolectricTestRunner.class)
public class ExpertSearchTest {

    /**
     * Both fields are set by openMap and reused by the helpers for the rest of the test.
     */
    private ExpertSearchActivity search;
    private MapView map;

    private List<ImageView> openMap() {
        search = Robolectric.buildActivity(ExpertSearchActivity.class).setup().get();
        // Work posted during setup must have run before the map's children are read.
        shadowOf(Looper.getMainLooper()).idle();
        map = search.findViewById(R.id.mapview);
        // Drops the location permission request the map asks for.
        while (shadowOf(search).getNextStartedActivity() != null) ;
        return pins();
    }

    /**
     * Only direct children are scanned, and only those tagged with a Marker count as pins. Each
     * pin is cast to ImageView.
     */
    private List<ImageView> pins() {
        List<ImageView> pins = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) pins.add((ImageView) map.getChildAt(i));
        }
        return pins;
    }

    /**
     * Pins are matched by marker title, which holds the expert column used as the name. The first
     * match wins, and a missing name fails with that name.
     */
    private ImageView pin(List<ImageView> pins, String expert) {
        for (ImageView pin : pins) if (expert.equals(((Marker) pin.getTag()).getTitle())) return pin;
        throw new AssertionError("no pin " + expert);
    }

    /** Taps the pin, then its info window; returns the contact dialog. */
    private AlertDialog contact(ImageView pin) {
        // The pin click opens the info window. The window's top view is found by climbing from the
        // address field to the map's direct child, and the click goes there.
        pin.performClick();
        View window = map.findViewById(R.id.address);
        while (window.getParent() != map) window = (View) window.getParent();
        window.performClick();
        // The latest dialog is taken globally, so it must be the one this click just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachExpertHasItsCategoryPinAndSharedPlacesAreSpread() throws Exception {
        List<ImageView> pins = openMap();
        List<String[]> experts = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                search.getResources().openRawResource(R.raw.experts), StandardCharsets.UTF_8))) {
            // Blank lines are skipped so they do not count as experts. Each remaining line is
            // split on ';'.
            for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) experts.add(line.split(";"));
        }
        assertEquals(experts.size(), pins.size());

        Map<String, List<LatLng>> byPlace = new HashMap<>();
        for (String[] expert : experts) {
            // Column 7 is the marker title, column 8 the category suffix of the pin drawable, and
            // columns 5 and 6 the latitude and longitude text.
            ImageView pin = pin(pins, expert[7]);
            // getIdentifier returns 0 for an unknown category. That can never equal the drawable's
            // resource id, so a bad category fails here.
            int categoryPin = search.getResources().getIdentifier("ic_pin_cat_" + expert[8], "drawable", search.getPackageName());
            assertEquals(expert[7], categoryPin, shadowOf(pin.getDrawable()).getCreatedFromResId());
            // Experts are grouped by their raw coordinate text. Only entries written with
            // identical strings count as sharing a place.
            byPlace.computeIfAbsent(expert[5] + ";" + expert[6], k -> new ArrayList<>()).add(((Marker) pin.getTag()).getPosition());
        }
        float[] metres = new float[1];
        for (Map.Entry<String, List<LatLng>> place : byPlace.entrySet()) {
            // A place with a single expert is not checked for spreading.
            if (place.getValue().size() < 2) continue;
            String[] raw = place.getKey().split(";");
            for (int i = 0; i < place.getValue().size(); i++) {
                LatLng p = place.getValue().get(i);
                // Each pin of a shared place must lie 10 m (±0.5 m) from the listed point and more
                // than 5 m from every other pin at that place. For example, two pins 10 m away on
                // opposite sides are 20 m apart and pass.
                Location.distanceBetween(Float.parseFloat(raw[0]), Float.parseFloat(raw[1]), p.latitude, p.longitude, metres);
                assertEquals(10, metres[0], 0.5);
                for (int j = 0; j < i; j++) {
                    LatLng q = place.getValue().get(j);
                    Location.distanceBetween(p.latitude, p.longitude, q.latitude, q.longitude, metres);
                    assertTrue(place.getKey(), metres[0] > 5);
                }
            }
        }
    }

    @Test
    public void infoWindowOffersCallAndWebsite() {
        // One known expert's window must show the phone line with its prefix and an address
        // containing the expected street.
        AlertDialog dialog = contact(pin(openMap(), "Dr. med. Anna Beispiel"));
        assertEquals("Tel: 030 5550101", ((TextView) map.findViewById(R.id.tel)).getText().toString());
        assertTrue(((TextView) map.findViewById(R.id.address)).getText().toString().contains("Friedrichstraße 10"));

        // The neutral button dials and the positive button opens the website. Each is followed by
        // an idle, so the started intent is queued before it is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:030 5550101", call.getDataString());

        // The dialog is gone after the first button, so the pin and window are clicked again for a
        // new dialog.
        contact(pin(pins(), "Dr. med. Anna Beispiel")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.neuro-mitte.example", web.getDataString());
    }

    @Test
    public void anExpertWithoutPhoneShowsNoTelAfterOneWithAndOffersNoCall() {
        // An expert with a phone is tapped first, so the check proves that the window hides the
        // tel line for the second expert instead of keeping the earlier text. The dialog also
        // hides the call button.
        List<ImageView> pins = openMap();
        pin(pins, "Dr. med. Anna Beispiel").performClick();
        AlertDialog dialog = contact(pin(pins, "Dr. med. Lea Probe"));
        assertEquals(View.GONE, map.findViewById(R.id.tel).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.web).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }
}
