// Stand-in for play-services-location's LocationCallback: receives the updates the stand-in
// FusedLocationProviderClient hands on from LocationManager.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
