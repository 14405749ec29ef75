/*
 * Stand-in for Google Play services (maps and location are not served here): an API the client asks for.
 */
package com.google.android.gms.common.api;

public class Api {
}
