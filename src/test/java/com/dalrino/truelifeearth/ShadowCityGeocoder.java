/*
 * Robolectric shadow for Geocoder that answers reverse geocoding from WeatherStub's city list.
 * getFromLocation loads the cities, picks the one nearest the point, and wraps that city's name
 * and country code in a single Address. isPresent reports true, so code that checks it goes on to
 * ask.
 */
package com.dalrino.truelifeearth;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weatherstub.WeatherStub;

/**
 * Stand-in for the geocoding backend, a network service that can't be had here (Robolectric's
 * own Geocoder shadow answers nothing unless told): the address of a place is the nearest city
 * of the weather stand-in's cities.tsv, its lines the city's name and its country code.
 */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException {
		// load() rereads cities.tsv on every call and starts no server; fields 2 and 3 are the
		// name and the country code, as WeatherStub.current uses them.
		String[] city = WeatherStub.load().nearest(latitude, longitude);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, city[2]);
		address.setAddressLine(1, city[3]);
		List<Address> found = new ArrayList<Address>();
		// A maxResults of zero or less gives an empty list.
		if (maxResults > 0) found.add(address);
		return found;
	}
}
