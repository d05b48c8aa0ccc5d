/*
 * Listens for location fixes from every enabled provider except the passive one, on the main
 * looper. It keeps the newest latitude, longitude, fix time and a reverse-geocoded address line in
 * fields that the getters read. Each fix also goes to ServiceCore as a PositionReport whenever
 * ServiceCore holds a session id. The constructor starts listening by itself; stop removes every
 * registration, and start may register again.
 */
package com.fenvevik.database;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenvevik.model.PositionReport;
import com.fenvevik.surface.ServiceCore;

import java.sql.Timestamp;
import java.util.List;

/**
 * Keeps the last location fix for the fall warning and the SOS, and reports each fix to the
 * backend while a session is held.
 */
public final class FalldownMonitor implements LocationListener {
	private Context context;
	private LocationManager locationManager;
	private boolean running = false;
	private double latitude;
	private double longitude;
	private String address;
	private long time = 0;

	public FalldownMonitor(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		start();
	}

	public final void start() {
		try {
			// The passive provider repeats the others' fixes.
			for (String provider : locationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					// A minimum time of 60000 ms and a minimum distance of 0 ask for about one fix
					// a minute even when the phone does not move, and the main looper makes
					// onLocationChanged run on the main thread.
					locationManager.requestLocationUpdates(provider, 60000L, 0f, this, Looper.getMainLooper());
				}
			}
			// Reached only when every request went through; a SecurityException leaves running as
			// it was.
			running = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		locationManager.removeUpdates(this);
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final String getAddress() {
		return address;
	}

	/**
	 * The time of the last fix, or now when there is none yet.
	 */
	public final Timestamp getTime() {
		// A time of 0 marks that no fix has come yet, so callers always get a Timestamp and never
		// null.
		return new Timestamp(time == 0 ? System.currentTimeMillis() : time);
	}

	@Override
	public final void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		time = location.getTime();
		try {
			List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty()) {
				// A failed or empty lookup keeps the previous address, which may then belong to an
				// earlier fix.
				address = found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ServiceCore.getSessionId() != null) {
			ServiceCore.dispatch(new PositionReport(ServiceCore.getSessionId(), time, latitude, longitude));
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
