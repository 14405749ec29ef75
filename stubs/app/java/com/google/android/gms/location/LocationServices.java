/*
 * Stand-in for Google Play services (maps and location are not served here): the location API.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();
}
