/*
 * Hosts a Google map whose setup is driven by a Play services connection. onStart builds and
 * connects a location API client, onConnected asks the MapView for its map, and onMapReady
 * configures it: it turns on the my-location layer or requests fine location, sets a hybrid map
 * with a wide starting camera, then calls the empty mapReady hook. Each location change stores
 * latitude, longitude and accuracy, zooms in on the first fix only, and calls the empty
 * locationChanged hook. Lifecycle calls reach mapView only while it is set.
 */
package gt.com.cs.comollego.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import gt.com.cs.comollego.global.Utils;

public class MapActivity extends FragmentActivity
            implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Last fix reported by the my-location listener; all three stay null until the first location
     * change arrives.
     */
    protected Double latitud;
    protected Double longitud;
    protected Float precision;
    /**
     * True until the first fix, so the camera jumps to the user once and later moves are left to
     * the user.
     */
    protected Boolean esperandoUbicacion = true;

    /**
     * Never assigned in this class; every lifecycle forward and the getMapAsync call check it for
     * null.
     */
    protected MapView mapView;

    protected GoogleApiClient mGoogleApiClient;
    protected GoogleMap mGoogleMap;

    /**
     * Passes the activity's saved state to the MapView's onCreate, which the view needs before its
     * other lifecycle calls; mv is not stored in mapView.
     */
    public void inicializar(Bundle savedInstanceState, MapView mv){
        if(mv != null) mv.onCreate(savedInstanceState);
        else{
            Utils.printDebug(this, "No fue posible dibujar mapa.");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;


        // If permission was already granted, the blue dot and its button turn on here; otherwise
        // they wait for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            // Request code 100 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

        // Establece el tipo de mapa
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Zoom a Guatemala
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(14.5074308,-91.1299877), 9));
        // Maneja eventos de actualizacion de ubicacion
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override public void onMyLocationChange(Location location) {
                latitud = location.getLatitude();
                longitud = location.getLongitude();
                precision = location.getAccuracy();//Mide y actualiza la precisión en metros

                // Example: the first fix moves the camera from zoom 9 to 17 around it; every later
                // fix only refreshes the fields and calls locationChanged.
                if(esperandoUbicacion){
                    esperandoUbicacion = false;
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 17));//zoom mas cerca
                }

                locationChanged();
            }
        });

        mapReady();
    }
    /**
     * Empty overridable hooks, run after map setup and after each stored location change.
     */
    public void mapReady(){}
    public void locationChanged(){}

    @Override
    public void onResume() {
        super.onResume();
        if(this.mapView != null)this.mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.mapView != null)this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.mapView != null)this.mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.mapView != null)this.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(this.mapView != null)this.mapView.onLowMemory();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        try{
            // The map only starts loading once Play services connects; any exception here is just
            // logged.
            if(this.mapView!=null)this.mapView.getMapAsync(this);
            else Utils.printDebug(this, "Imposible dibujar mapa.");
        }catch (Exception e){
            Utils.printDebug(this, e.getLocalizedMessage());
        }

    }
    @Override
    public void onConnectionSuspended(int i) {
        Utils.printDebug(this, "Conexion a Google Services suspendida");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.printDebug(this, "Error en conexion a Google Services: " + connectionResult.getErrorMessage());
    }
    @Override
    public void onStart() {
        super.onStart();

        // A new client is built on every start and disconnected in onStop, so onConnected, and
        // with it getMapAsync, runs again after each return to the foreground.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }
    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty result array, as from a cancelled request, leaves location off; the
                // re-check satisfies setMyLocationEnabled's permission requirement.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mGoogleMap.setMyLocationEnabled(true);
                        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
                return;
            }
        }
    }
}
