/*
 * Stand-in for Google Play services (maps and location are not served here): a marker put on the map.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final String mId;
    private final LatLng mPosition;

    public Marker(String id, LatLng position) {
        mId = id;
        mPosition = position;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
