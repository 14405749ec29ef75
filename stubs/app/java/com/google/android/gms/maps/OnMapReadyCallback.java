/*
 * Stand-in for Google Play services (maps and location are not served here): the map-ready callback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
