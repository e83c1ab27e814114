/*
 * Registers itself with the system location service for updates from whichever of the network and
 * GPS providers are enabled. It seeds the stored fix from each provider's last known location, and
 * from then on every new fix passes through keepNewest. The latitude and longitude getters read
 * that one stored fix, so callers need canGetLocation to be true before using them. Address lookup
 * through the geocoder works from the coordinates it is given, not from the stored fix.
 * stopUsingGPS unregisters the listener; until it is called, updates keep arriving.
 */
package com.dalrino.truelifeearth;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the newest location fix from the enabled providers, starting with the last known one.
 * canGetLocation is read by the view timer's thread.
 */
public class LocManager implements LocationListener {
	private Context contxt;
	private LocationManager locationManager;
	private Location location;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	public boolean canGetLocation = false;

	public LocManager(Context context) {
		contxt = context;
		locationManager = (LocationManager) contxt
				.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Provider state is read only once, here; the provider callbacks are empty, so enabling or
		// disabling a provider later changes nothing.
		try {
			// Updates at most once a minute or every 100 m, from each enabled provider.
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 60000, 100, this);
				// Seeding from the last known fix gives a location at once, before the first
				// update arrives.
				keepNewest(locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 60000, 100, this);
				keepNewest(locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void keepNewest(Location loc) {
		// Ties go to the fix seen later (>=), so with equal times the GPS fix read second replaces
		// the network one; a null or older fix is ignored.
		if (loc != null && (location == null || loc.getTime() >= location.getTime())) {
			location = loc;
			canGetLocation = true;
		}
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/**
	 * The geocoder's first address as one line, its lines joined by ", ". "" when none is found.
	 */
	public String getGeoData(double lat, double lon) {
		try {
			Geocoder geocoder = new Geocoder(contxt, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String line = "";
				// With no address lines the maximum index is -1, so the loop never runs and the
				// result is the empty string.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) line += ", ";
					line += address.getAddressLine(i);
				}
				return line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean serviceNotAvailable() {
		// True only when neither provider was enabled at construction.
		return !isGPSEnabled && !isNetworkEnabled;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location loc) {
		keepNewest(loc);
	}

	// Abstract before API 30, so older hosts need them.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
