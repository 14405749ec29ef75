/*
 * Shows a map in one of two modes, chosen by whether a "SectionInfo" extra is present. With it,
 * each office that has coordinates gets a cyan marker, and marker IDs are mapped to offices so a
 * tapped marker can be traced back to its office. Without it, the user picks one spot by tapping
 * the map, optionally starting from "Latitude"/"Longitude" extras. The following button then
 * forwards that spot, plus any passed "PointInfo", to CreatePointActivity. A receiver registered
 * in initView and removed in onDestroy lets other screens close this one by broadcasting
 * ACTION_CLOSE_LOCATIONS.
 */
package gt.com.cs.comollego.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.structures.OfficeInfo;
import gt.com.cs.comollego.structures.PointInfo;
import gt.com.cs.comollego.structures.SectionInfo;

import java.util.HashMap;

public class LocationsActivity extends MapActivity implements View.OnClickListener {

	private Context mContext = null;
	/**
	 * Keyed by Marker.getId(), filled by drawMarker and read by the marker click listener; only
	 * used in section mode.
	 */
	private HashMap<String, OfficeInfo> mHashMap = new HashMap<String, OfficeInfo>();
	/**
	 * The spot chosen in pick mode; it stays null until an initial position is passed or the map
	 * is tapped, and the next step is refused while it is null.
	 */
	private LatLng mLatLng = null;
	private CloseReceiver mReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceStat) {
		super.onCreate(savedInstanceStat);
		setContentView(R.layout.activity_locations);
		initView(savedInstanceStat);
	}

	private void initView(Bundle savedInstanceStat) {
		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.txtFollowing).setOnClickListener(this);
		mContext = this;

		mReceiver = new CloseReceiver();
		this.registerReceiver(mReceiver, new IntentFilter("ACTION_CLOSE_LOCATIONS"));

		mapView = (MapView) findViewById(R.id.mapView);
		inicializar(savedInstanceStat, mapView);
	}

	/**
	 * Called once the map is available through MapActivity, so all map setup happens here rather
	 * than in onCreate.
	 */
	@Override
	public void mapReady() {

		SectionInfo sectionInfo = (SectionInfo)getIntent().getSerializableExtra("SectionInfo");

		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

		if (sectionInfo != null)
		{
			((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.locations));
			mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (mHashMap.containsKey(marker.getId()))
					{
						openDefaultRouteApp(mHashMap.get(marker.getId()));
					}
					// Returning false keeps the map's default marker behaviour (camera move and
					// info window) after the lookup.
					return false;
				}
			});

			mHashMap.clear();
			for (OfficeInfo info : sectionInfo.officeList)
			{
				// -10000 marks a missing coordinate, and such offices are skipped so no marker
				// lands at a bogus position.
				if (info.nLat == -10000 || info.nLng == -10000) continue;
				drawMarker(info);
			}
		}
		else
		{
			((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.location));
			findViewById(R.id.txtFollowing).setVisibility(View.VISIBLE);

			// Both extras default to the -10000 marker, so the initial pin is drawn only when both
			// are supplied.
			double nLat = getIntent().getDoubleExtra("Latitude", -10000);
			double nLng = getIntent().getDoubleExtra("Longitude", -10000);

			if (nLat != -10000 && nLng != -10000)
			{
				mLatLng = new LatLng(nLat, nLng);
				mGoogleMap.addMarker(new MarkerOptions()
						.position(mLatLng)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));
			}

			mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					mLatLng = latLng;
					// Clearing first keeps exactly one marker on the map, the latest tap.
					mGoogleMap.clear();
					mGoogleMap.addMarker(new MarkerOptions()
							.position(mLatLng)
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));
				}
			});
		}
	}

	private void drawMarker(OfficeInfo info)
	{
		if (mGoogleMap != null)
		{
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(info.nLat, info.nLng));
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
			Marker marker = mGoogleMap.addMarker(markerOptions);
			// Recording the marker ID is what lets the click listener map a tapped marker back to
			// its office.
			mHashMap.put(marker.getId(), info);
		}
	}

	private void openDefaultRouteApp(OfficeInfo info)
	{
		Utils.printDebug(mContext, "%f,%f", info.nLat, info.nLng);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mReceiver != null) this.unregisterReceiver(mReceiver);
	}

	@Override
	public void onBackPressed()
	{
		this.activityFinish();
	}

	private void activityFinish()
	{
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtBack:
				this.activityFinish();
				break;
			case R.id.txtFollowing:
				if (Global._DEBUG_)
				{
					mLatLng = new LatLng(14.5074308, -91.1299877);
				}

				if (mLatLng == null)
				{
					Utils.printDebug(mContext, getString(R.string.please_select_location_first));
				}
				else
				{
					Intent i = new Intent(this, CreatePointActivity.class);

					// An existing point passed in is handed on to the next screen
					PointInfo oldPoint = (PointInfo)getIntent().getSerializableExtra("PointInfo");
					// With an existing point, this screen is finished before the next starts, so
					// it is not left beneath CreatePointActivity.
					if (oldPoint != null)
					{
						finish();
						i.putExtra("PointInfo", oldPoint);
					}

					i.putExtra("Latitude", mLatLng.latitude);
					i.putExtra("Longitude", mLatLng.longitude);
					startActivity(i);
					overridePendingTransition(R.anim.start1, R.anim.start2);
				}

				break;
		}
	}

	private class CloseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_CLOSE_LOCATIONS"))
			{
				finish();
			}
		}
	}
}
