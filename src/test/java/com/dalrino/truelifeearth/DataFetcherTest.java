/*
 * Drives DataFetcher's static parsers directly with hand-built JSON and checks the strings its
 * getters return. The setup before each test first runs one real fetch through the local weather
 * server that Host starts, because that fetch fills the table of weather names. It also resets
 * cityID and consumes any pending flags, so the flags it waits for come only from this fetch.
 * Times are checked in UTC, and every field is static, so each assertion depends on what the
 * previous parse left.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** Parsing of the three OpenWeatherMap answers, and the location rules. */
@RunWith(RobolectricTestRunner.class)
public class DataFetcherTest {
	/**
	 * The %s sits inside the wind object, so a test can add the variable wind range or leave it
	 * out.
	 */
	private static final String WEATHER = "{\"id\":2643743,\"dt\":1700000000,"
			+ "\"sys\":{\"sunrise\":1700000000,\"sunset\":1700030000,\"country\":\"GB\"},"
			+ "\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\"}],"
			+ "\"main\":{\"temp\":5.6,\"temp_min\":4.8,\"temp_max\":6.4,\"pressure\":1008,\"humidity\":91},"
			+ "\"clouds\":{\"all\":92},\"wind\":{\"speed\":5.1,\"deg\":225%s}}";

	/** A 3-hourly or history entry at dt (seconds) with the weather id. */
	private static String entry(long dt, int id, String rest) {
		// The description is "d" followed by the id, so a name taken from the entry differs from
		// the table's name for the same id.
		return "{\"dt\":" + dt + ",\"weather\":[{\"id\":" + id + ",\"main\":\"m\",\"description\":\"d" + id
				+ "\",\"icon\":\"10d\"}]" + rest + "}";
	}

	@Before
	public void fetchedOnce() throws Exception {
		// Sunrise and history hours are formatted in the default zone, so UTC fixes the expected
		// strings.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The description table is built by the first fetch; wait for its answers to be parsed.
		Host.placeDevice(51.5, -0.1);
		DataFetcher.setLocation(51.5, -0.1);
		DataFetcher.cityID = "";
		DataFetcher.consumeData();
		DataFetcher.consumeDataHourly();
		DataFetcher.runFetch();
		// The fetch runs off the test thread; waitFor pumps the looper until both flags are set,
		// or gives up after 20 s.
		assertTrue(Host.waitFor(() -> DataFetcher.hasData() && DataFetcher.hasDataHourly()));
	}

	@Test
	public void currentWeatherIsParsedAndFormatted() {
		DataFetcher.readAndParseJSON(String.format(WEATHER, ",\"var_beg\":195,\"var_end\":255"));
		assertTrue(DataFetcher.hasData());
		assertEquals("500:light rain", DataFetcher.getWeatherid());
		assertEquals("1700000000", DataFetcher.getLastupdate());
		assertEquals("2023-11-14T22:13:20", DataFetcher.getSunRise());
		assertEquals("GB", DataFetcher.getCountry());
		assertEquals("5.60", DataFetcher.getTemperature());
		assertEquals("92.00", DataFetcher.getCloudiness());
		assertEquals("5.10", DataFetcher.getWind_speed());
		assertEquals("225.00", DataFetcher.getWind_bearing());
		// The range's start comes back as given, without decimals, unlike the formatted values
		// above.
		assertEquals("195", DataFetcher.getWind_bearing_begin());
		DataFetcher.consumeData();
		assertFalse(DataFetcher.hasData());

		// Without the wind's variable range the wind stays as it came, and the data still counts.
		DataFetcher.readAndParseJSON(String.format(WEATHER, ""));
		assertTrue(DataFetcher.hasData());
		assertEquals("5.1", DataFetcher.getWind_speed());
		assertEquals("225", DataFetcher.getWind_bearing());

		// An answer without the expected fields clears the data flag and resets the update time to
		// -1.0, the value the device tests read as nothing fetched.
		DataFetcher.readAndParseJSON("{}");
		assertFalse(DataFetcher.hasData());
		assertEquals("-1.0", DataFetcher.getLastupdate());
	}

	@Test
	public void weatherNamesComeInThreeForms() {
		DataFetcher.readAndParseJSON(String.format(WEATHER, ""));
		assertEquals("light rain", DataFetcher.getWeathername("500:light rain"));
		// A bare id is looked up in the table built by the fetch, null falls back to the current
		// weather's name, and an id missing from the table gives null.
		assertEquals("broken clouds", DataFetcher.getWeathername("803"));
		assertEquals("light rain", DataFetcher.getWeathername(null));
		assertNull(DataFetcher.getWeathername("805"));
	}

	@Test
	public void forecastKeepsSixSlotsAndHistoryOneEntryPerHourFilledUpTo24() {
		StringBuilder list = new StringBuilder();
		// Eight 3-hourly entries, ids 800 to 807, starting at 1700006400 s.
		for (int i = 0; i < 8; i++) list.append(i > 0 ? "," : "").append(entry(1700006400L + i * 10800, 800 + i, ""));
		DataFetcher.readAndParseJSONHourly("{\"list\":[" + list + "]}");
		assertTrue(DataFetcher.hasDataHourly());
		assertEquals(6, DataFetcher.getWeatherIconHourly().size());
		// Hours are stored in milliseconds, while firstForecastHr keeps the seconds.
		assertEquals("1700006400000", DataFetcher.getWeatherHourHourly().get(0));
		assertEquals("1700006400", DataFetcher.firstForecastHr);
		// An empty list keeps the forecast.
		DataFetcher.readAndParseJSONHourly("{\"list\":[]}");
		assertEquals(6, DataFetcher.getWeatherIconHourly().size());

		// The parser takes 273 from kelvin values: 293.15 gives 20.15 and a temp_min of 290 gives
		// 17.00.
		String rest = ",\"wind\":{\"speed\":2,\"deg\":90},\"clouds\":{\"all\":40},"
				+ "\"main\":{\"temp\":293.15,\"temp_min\":290,\"temp_max\":300}";
		// 00:00, 00:30 and 01:00 UTC of 2023-11-15: the half hour repeats the first hour.
		DataFetcher.readAndParseJSONHistory("{\"list\":[" + entry(1700006400L, 500, rest) + ","
				+ entry(1700008200L, 501, rest) + "," + entry(1700010000L, 502, rest) + "]}");
		assertTrue(DataFetcher.hasDataHistory());
		assertEquals("500", DataFetcher.getWeatherIdHistory().get(0));
		// Hour 0 keeps the first entry (500), so 501 is dropped and 502 fills hour 1.
		assertEquals("502", DataFetcher.getWeatherIdHistory().get(1));
		assertEquals(2, DataFetcher.getTempAHistory().size());
		assertEquals("20.15", DataFetcher.getTempAHistory().get(0));
		assertEquals("17.00", DataFetcher.getTempLHistory().get(0));
		// Two hours, then three for each of the six forecast slots, 20 in all.
		assertEquals(20, DataFetcher.getWeatherIdHistory().size());
		// Index 2 is the first fill from the forecast: slot 0 (800) covers indices 2 to 4, and
		// slot 1 (801) starts at index 5.
		assertEquals("800", DataFetcher.getWeatherIdHistory().get(2));
		assertEquals("801", DataFetcher.getWeatherIdHistory().get(5));
	}

	@Test
	public void locationSetsTheSeasonalBandAndHemisphere() {
		// Latitudes of 45 and -45 both give band 1, 10 gives 0 and 70 gives -1; the equator counts
		// as North.
		DataFetcher.setLocation(45, 0);
		assertEquals(1, DataFetcher.seasonState());
		assertEquals("North", DataFetcher.getHemisphere());
		DataFetcher.setLocation(-45, 0);
		assertEquals(1, DataFetcher.seasonState());
		assertEquals("South", DataFetcher.getHemisphere());
		DataFetcher.setLocation(10, 0);
		assertEquals(0, DataFetcher.seasonState());
		DataFetcher.setLocation(70, 0);
		assertEquals(-1, DataFetcher.seasonState());
		DataFetcher.setLocation(0, 0);
		assertEquals("North", DataFetcher.getHemisphere());
	}
}
