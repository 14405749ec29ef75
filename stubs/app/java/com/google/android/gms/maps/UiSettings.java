/*
 * Stand-in for Google Play services (maps and location are not served here): keeps the map's control settings.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public boolean myLocationButtonEnabled;
    public boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
