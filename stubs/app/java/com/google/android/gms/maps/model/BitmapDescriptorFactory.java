/*
 * Stand-in for Google Play services (maps and location are not served here): makes marker icons.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_CYAN = 180.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
