/*
 * Shows a map centred on the location stored for this device and lets the user drag a pin to a new
 * spot. The button returns the pin's coordinates as pinLatitude and pinLongitude with RESULT_OK.
 * The MapView is passed the activity's create, resume, pause and destroy calls, which it needs in
 * order to run. Drag events keep the marker reference current, and the button reads the pin's
 * final position.
 */
package net.telveno.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.telveno.R;
import net.telveno.db.DBHelper;
import net.telveno.model.IcabzLocation;
import net.telveno.utils.Utils;

public class GetLocationActivity extends BaseMapActivity {

	private GoogleMap gmap;
	private double pinLatitude;
	private double pinLongitude;
	private Marker current;
	private MapView map = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_getlocation);

		map = findViewById(R.id.map);

		map.onCreate(savedInstanceState);
		
		try {
			// This must run before the factories below are used. Without map services there is no
			// map to set up, so the screen closes and the caller gets no location.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			finish();
			return;
		}
		gmap = map.getMap();
		gmap.getUiSettings().setZoomControlsEnabled(false);
		gmap.getUiSettings().setMyLocationButtonEnabled(false);

		DBHelper dbHelper = new DBHelper(GetLocationActivity.this);
		// Starts from the location last stored for this device, looked up by its identifier; the
		// camera opens there at zoom level 16.
		IcabzLocation location = dbHelper.getCurrentLocation(Utils.getDeviceIMEI(GetLocationActivity.this));
		pinLatitude = location.getLatitude();
		pinLongitude = location.getLongitude();
		// Move to current location
		gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pinLatitude, pinLongitude), 16));

		MarkerOptions mp = new MarkerOptions().position(getPoint(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin))
				.draggable(true);

		current = gmap.addMarker(mp);

		gmap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Keeps the reference to the marker whose drag ended, which the button reads.
				current = marker;
			}
		});

		findViewById(R.id.btnGetLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Read at click time, so a pin that was never dragged returns the stored starting
				// location.
				pinLatitude = current.getPosition().latitude;
				pinLongitude = current.getPosition().longitude;

				Intent intent = new Intent();
				intent.putExtra("pinLatitude", pinLatitude);
				intent.putExtra("pinLongitude", pinLongitude);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private LatLng getPoint(double lat, double lon) {
		return new LatLng(lat, lon);
	}

	@Override
	protected void onResume() {
		map.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		map.onDestroy();
		super.onDestroy();
	}
}
