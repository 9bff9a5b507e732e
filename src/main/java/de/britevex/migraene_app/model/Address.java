/*
 * Holds one expert address parsed from a semicolon-separated line and turns it into a map marker.
 * The marker's title is the expert, its snippet is the multi-line address and its pin icon comes
 * from the category. hasPhone and hasLink tell whether those optional fields hold text.
 */
package de.britevex.migraene_app.model;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Address {
    
    public ExpertCategory category;
    
    public String city; // Stadt
    
    public String expert;
    
    public double lat;
    
    public String link;
    
    public double lng;
    
    public String phone;
    
    public String street;
    
    public String zip;
    
    public MarkerOptions getMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(new LatLng(lat, lng));
        markerOptions.title(this.expert != null ? this.expert : "");
        markerOptions.snippet(this.getFullAddress());
        // Needs category to be set; a parsed address takes it from the ninth field.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(category.getPinResourceId()));

        return markerOptions;

    }

    private String getFullAddress() {
        // Yields the expert, a blank line, the street, then zip and city together on one line.
        return this.expert + "\n\n" + this.street + "\n" + this.zip + " " + this.city;
    }

    public boolean hasPhone() {
        return this.phone != null && this.phone.length() > 0;
    }

    public boolean hasLink() {
        return this.link != null && this.link.length() > 0;
    }

    public static Address parseFromString(String lineWithAddress) {
        String[] addressElements = lineWithAddress.split(";");
        // A line needs at least nine fields, in this order: zip, city, street, phone, link,
        // latitude, longitude, expert, category. Shorter lines return null, and any extra fields
        // are ignored.
        if (addressElements.length > 8) {
            Address addressObj = new Address();
            addressObj.zip = addressElements[0];
            addressObj.city = addressElements[1];
            addressObj.street = addressElements[2];
            addressObj.phone = addressElements[3];
            addressObj.link = addressElements[4];
            // Category
            addressObj.category = ExpertCategory.parseFromString(addressElements[8]);
            // coordinates
            addressObj.lat = Double.parseDouble(addressElements[5]);
            addressObj.lng = Double.parseDouble(addressElements[6]);
            addressObj.expert = addressElements[7];

            return addressObj;
        }
        return null;
    }
}
