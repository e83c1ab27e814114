/*
 * Launches the whole app with Robolectric's connectivity and location services and the weather
 * server that Host starts, and checks what the view timer does with them. Before each test
 * DataFetcher's static state is reset to nothing fetched, so an update time of -1.0 and an empty
 * cityID mean no answer was parsed. Expected values come from the server's resource table for
 * London, picked by the current UTC 3-hour block, so the checks follow the clock. Fetching runs on
 * other threads, so the tests wait with Host.waitFor while the looper is pumped.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The device's network and location, and the live weather they let the view timer fetch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWeatherTest {
	private ActivityController<MainActivity> controller;

	@Before
	public void placeNearLondon() throws Exception {
		// Set again before every test, because one test switches to another zone and the default
		// is shared by the whole JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Host.placeDevice(51.47, -0.45);
		// Nothing fetched yet.
		DataFetcher.cityID = "";
		// Parsing an empty object clears the current data and sets the update time to -1.0.
		DataFetcher.readAndParseJSON("{}");
		DataFetcher.consumeDataHourly();
		DataFetcher.consumeDataHistory();
		// Nulling the lists lets the tests wait for them to become non-null, which shows a fresh
		// parse.
		DataFetcher.weathericonHourly = null;
		DataFetcher.weatherHistoryid = null;
	}

	/** Starts the app and lets the view timer start; its fetching tick comes 5 s later. */
	private MainActivity launch() {
		controller = Host.launch();
		// The 2 s jump is taken without drawing frames, and it leaves the first fetching tick to
		// be awaited in real time.
		Host.skipLooper(2000);
		return controller.get();
	}

	@After
	public void end() {
		controller.pause().stop().destroy();
	}

	/** London's rows of the stand-in's data, one for every 3 hours of the UTC day. */
	private List<String[]> londonRows() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/weatherstub/cities.tsv")));
		List<String[]> rows = new ArrayList<String[]>();
		boolean london = false;
		String line;
		while ((line = in.readLine()) != null) {
			// A line starting with "city" heads each city's block, and the flag keeps only the
			// tab-separated rows under a header containing London.
			if (line.startsWith("city")) london = line.contains("London");
			else if (london) rows.add(line.split("\t"));
		}
		return rows;
	}

	@Test
	public void viewTimerFetchesTheNearestCitysWeather() throws Exception {
		// A device nine hours east of UTC: its day's history starts at 15:00 UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		MainActivity activity = launch();
		assertTrue(Host.waitFor(() -> DataFetcher.getWeatherIconHourly() != null
				&& !DataFetcher.getLastupdate().equals("-1.0")));
		// Hours since the epoch mod 24 give the UTC hour, and dividing by 3 gives the row; 14:00
		// UTC is row 4. Column 1 holds the id, column 3 the name and columns 5 to 7 the
		// temperatures.
		String[] now = londonRows().get((int) (System.currentTimeMillis() / 3600000 % 24 / 3));
		assertEquals("GB", DataFetcher.getCountry());
		assertEquals(now[3], DataFetcher.getWeathername());
		assertEquals(now[1] + ":" + now[3], DataFetcher.getWeatherid());
		assertEquals(Double.parseDouble(now[5]), Double.parseDouble(DataFetcher.getTemperature()), 0.001);
		assertEquals(Double.parseDouble(now[6]), Double.parseDouble(DataFetcher.getTemperature_min()), 0.001);
		assertEquals(Double.parseDouble(now[7]), Double.parseDouble(DataFetcher.getTemperature_max()), 0.001);
		// The view timer's next tick hands the forecast on, and DrawView finds its icons.
		DrawView view = Host.view(activity);
		// The field is private and read by reflection; it is set only once a later tick hands the
		// forecast to the view.
		assertTrue(Host.waitFor(() -> Host.field(view, "wForeCast") != null));
		assertEquals(6, ((List<?>) Host.field(view, "wForeCast")).size());

		// Now that the city is known, the next fetch brings the local day's history, hour by hour.
		DataFetcher.runFetch();
		assertTrue(Host.waitFor(() -> DataFetcher.getWeatherIdHistory() != null));
		List<String[]> rows = londonRows();
		assertEquals(24, DataFetcher.getWeatherIdHistory().size());
		for (int h = 0; h < 24; h++) {
			// At UTC+9 local hour h is UTC hour (h + 15) % 24: local 0 is 15:00 UTC, row 5, and
			// local 9 is 00:00 UTC, row 0.
			assertEquals(rows.get((h + 15) % 24 / 3)[1], DataFetcher.getWeatherIdHistory().get(h));
		}
		// Parsed from the answer, not filled up from the forecast, to the local day's last hour.
		assertEquals(Double.parseDouble(rows.get(4)[5]),
				Double.parseDouble(DataFetcher.getTempAHistory().get(23)), 0.2);
	}

	@Test
	public void viewTimerAsksTheGeocoderForTheAddress() throws Exception {
		DrawView view = Host.view(launch());
		assertTrue(Host.waitFor(() -> Host.field(view, "address") != null));
		// The view timer sets the address on the view, so the test waits for the field instead of
		// reading it at once.
		assertEquals("London, GB", Host.field(view, "address"));
	}

	@Test
	public void withoutNetworkNothingIsRequested() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network ConnectionDetector reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		// Sleeps in real time past the 5 s tick, then runs the looper once so that any work posted
		// to the main thread would execute.
		Thread.sleep(6000);
		Host.runLooper(1);
		assertEquals("-1.0", DataFetcher.getLastupdate());
		// An empty cityID shows that no city lookup happened either.
		assertEquals("", DataFetcher.cityID);
	}

	@Test
	public void withoutLocationServiceAskOnceToEnableIt() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, LocManager.serviceNotAvailable is true.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity activity = launch();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Extra looper time gives later ticks the chance to ask again, and counting by title
		// checks that the dialog appeared only once.
		Host.runLooper(20);
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ("Location service not enable.".equals(shadowOf((AlertDialog) d).getTitle().toString())) shown++;
		}
		assertEquals(1, shown);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runLooper(1);
		// The positive button opens the system location settings, and still nothing has been
		// fetched.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("-1.0", DataFetcher.getLastupdate());
	}
}
