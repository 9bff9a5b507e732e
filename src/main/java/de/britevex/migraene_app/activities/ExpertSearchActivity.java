/*
 * Shows experts from a bundled CSV resource as markers on a Google map and offers a phone call or
 * website for each one. Addresses are loaded and de-overlapped before the map is requested, so the
 * markers are placed at the shifted positions. Markers are added in the same order as mAddresses,
 * and lookups from a marker back to its address depend on that matching order. The MapView needs
 * each activity lifecycle call forwarded to it.
 */
package de.britevex.migraene_app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Address;
import de.britevex.migraene_app.utilities.CSVFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpertSearchActivity extends ParentActivity implements OnMapReadyCallback {
    private static final String TAG = "ExpertSearchActivity";

    private MapView mMapView;
    private GoogleMap mGoogleMap;

    /**
     * Parallel to mAddresses: the marker at index i belongs to the address at index i.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<>();
    private ArrayList<Address> mAddresses;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_search);

        getSupportActionBar().setTitle(R.string.expert_title);
        showCancelButton();
        setup();

        loadAdresses();

        mMapView = findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expert_search, menu);
        return true;
    }


    // OBLIGATORY LIFECYCLE METHODS FOR MAPVIEW

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void locationPermissionGranted() {
        super.locationPermissionGranted();

        // setMyLocationEnabled throws a SecurityException without fine location permission, so the
        // permission is checked again here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // mGoogleMap is assigned in onMapReady before checkForLocationPermission is called
            // there.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    // END OF LIFE CYCLE METHODS


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Adding markers in list order keeps mMarkers aligned with mAddresses for
        // getAddressForMarker.
        for (Address address : mAddresses) {
            Marker marker = mGoogleMap.addMarker(
                    address.getMarkerOptions());
            mMarkers.add(marker);
        }

        checkForLocationPermission();
        mGoogleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                final Address address = getAddressForMarker(marker);
                AlertDialog.Builder dialog = new AlertDialog.Builder(ExpertSearchActivity.this);

                dialog.setTitle("Kontakt").setMessage("Wie wollen Sie\n" + address.expert + "\nkontaktieren?");

                // The call button appears only for addresses with a phone number, and the website
                // button only for addresses with a link; "Abbruch" always just closes the dialog.
                if (address.hasPhone()) {
                    dialog.setNeutralButton("Anruf", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            performCall(address.phone);
                        }
                    });
                }

                dialog.setNegativeButton("Abbruch", null);

                if (address.hasLink()) {
                    dialog.setPositiveButton("Webseite", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openUrl(address.link);
                        }
                    });
                }

                dialog.show();
            }
        });

        // Fixed initial camera centre and zoom, set after the markers are added.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.0, 10.1), 5.7f));
    }

    private void loadAdresses() {
        Log.d(TAG, "loadAdresses");
        InputStream is = getResources().openRawResource(R.raw.experts);
        // Must finish before the map is ready, because onMapReady iterates mAddresses.
        mAddresses = new CSVFile(is).read();

        optimizeGpsCoordinatesOfAddresses(mAddresses);
    }

    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated once and reused for every marker's info window.
         */
        private final View mContentsView;

        MyInfoWindowAdapter() {
            mContentsView = getLayoutInflater().inflate(R.layout.maps_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // 1. Return null here, so that getInfoContents() is called next.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // 2. Customize the contents of the infowindow
            Address address = getAddressForMarker(marker);

            TextView addressView = mContentsView.findViewById(R.id.address);
            addressView.setText(marker.getSnippet());

            TextView category = mContentsView.findViewById(R.id.category);
            category.setText(address.category.stringValue());
            category.setTextColor(address.category.getColor());


            // Both branches set visibility, because the reused view still holds the state from the
            // previously shown marker.
            if (address.hasPhone()) {
                TextView tel = mContentsView.findViewById(R.id.tel);
                tel.setText("Tel: " + address.phone);
                tel.setVisibility(View.VISIBLE);
            } else {
                mContentsView.findViewById(R.id.tel).setVisibility(View.GONE);
            }

            if (address.hasLink()) {
                TextView web = mContentsView.findViewById(R.id.web);
                web.setText("Web: " + address.link);
                web.setVisibility(View.VISIBLE);
            } else {
                mContentsView.findViewById(R.id.web).setVisibility(View.GONE);
            }

            return mContentsView;
        }
    }

    /**
     * Destination point on a sphere: moves distanceMeters from the origin along a bearing given in
     * degrees clockwise from north. With bearing 0 the longitude term is atan2(0, ...) = 0 and the
     * latitude rises by the angular distance, so 10 m gives 10 / 6372797.6 ≈ 1.569e-6 rad ≈
     * 0.0000899 degrees north.
     */
    private Location locationWithBearing(double bearing, double distanceMeters, double originalLat, double originalLng) {
        double distanceRadians = distanceMeters / 6372797.6;
        // 6372797.6 = radius of Earth in meters
        double bearingRadians = bearing * Math.PI / 180.0;
        double fromLatRadians = originalLat * Math.PI / 180.0;
        double fromLngRadians = originalLng * Math.PI / 180.0;

        double toLatRadians = Math.asin(Math.sin(fromLatRadians) *
                Math.cos(distanceRadians) + Math.cos(fromLatRadians) *
                Math.sin(distanceRadians) * Math.cos(bearingRadians));

        double toLngRadians = fromLngRadians + Math.atan2(
                Math.sin(bearingRadians) * Math.sin(distanceRadians) *
                        Math.cos(fromLatRadians), Math.cos(distanceRadians) - Math.sin(fromLatRadians) *
                        Math.sin(toLatRadians));

        Location newLoc = new Location("migrane");
        newLoc.setLatitude(toLatRadians * 180.0 / Math.PI);
        newLoc.setLongitude(toLngRadians * 180.0 / Math.PI);
        return newLoc;
    }

    /**
     * Spreads markers that share exact coordinates onto a 10 m circle so that they can be tapped
     * one by one; it changes the Address objects in place.
     */
    private void optimizeGpsCoordinatesOfAddresses(ArrayList<Address> addresses) {
        HashMap<String, ArrayList<Address>> coordinateToAddressDictionary = new HashMap<>();

        //group all addresses by coordinates
        for (Address address : addresses) {
            // The key is built from the exact double values, so only identical coordinates are
            // grouped.
            String key = address.lat + "," + address.lng;
            ArrayList<Address> list = coordinateToAddressDictionary.get(key);

            if (list != null) {
                list.add(address);
            } else {
                list = new ArrayList<>();
                list.add(address);
                coordinateToAddressDictionary.put(key, list);
            }
        }

        //add coordinate offset for disambiguation
        for (Map.Entry<String, ArrayList<Address>> entry : coordinateToAddressDictionary.entrySet()) {
            if (entry.getValue().size() > 1) {
                int index = 0;

                for (Address address : entry.getValue()) {
                    // Spreads the group evenly: with 3 addresses the bearings are 0, 120 and 240
                    // degrees. Every member is moved, including the first one, which goes due
                    // north.
                    double angle = 360.0 / entry.getValue().size() * index;
                    Location location = locationWithBearing(angle, 10, address.lat, address.lng);
                    address.lat = location.getLatitude();
                    address.lng = location.getLongitude();
                    index++;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            startActivityForResult(new Intent(this, ExpertLegendActivity.class), ACTIVITY_SCREEN_EXPERT_LEGEND);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private Address getAddressForMarker(Marker marker) {
        // A marker that is not in mMarkers gives index -1, and get then throws an
        // IndexOutOfBoundsException.
        int index = mMarkers.indexOf(marker);
        return mAddresses.get(index);
    }
}
