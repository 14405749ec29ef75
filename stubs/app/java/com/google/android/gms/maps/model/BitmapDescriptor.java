/*
 * Stand-in for Google Play services (maps and location are not served here): a marker's icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
