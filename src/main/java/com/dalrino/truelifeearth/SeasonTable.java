package com.dalrino.truelifeearth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Each table is indexed by year minus 2014, and all four have the same length.
 */
public class SeasonTable {
	private static String Spring[] = { // March equinox
								"2014-03-20T16:57:00", // UTC time 1657
								"2015-03-20T22:45:00", // UTC time 2245
								"2016-03-20T04:30:00", // UTC time 0430
								"2017-03-20T10:29:00", // UTC time 1029
								"2018-03-20T16:15:00", // UTC time 1615
								"2019-03-20T21:58:00", // UTC time 2158
								"2020-03-20T03:50:00" // UTC time 0350
								};
	private static String Summer[] = { // June solstice
								"2014-06-21T10:51:00", // UTC time 1051
								"2015-06-21T16:38:00", // UTC time 1638
								"2016-06-20T22:34:00", // UTC time 2234
								"2017-06-21T04:24:00", // UTC time 0424
								"2018-06-21T10:07:00", // UTC time 1007
								"2019-06-21T15:54:00", // UTC time 1554
								"2020-06-20T21:43:00" // UTC time 2143
								};
	private static String Authum[] = { // Sept equinox
								"2014-09-23T08:29:00", // UTC time 0829
								"2015-09-23T08:20:00", // UTC time 0820
								"2016-09-22T14:21:00", // UTC time 1421
								"2017-09-22T20:02:00", // UTC time 2002
								"2018-09-23T01:54:00", // UTC time 0154
								"2019-09-23T07:50:00", // UTC time 0750
								"2020-09-22T13:31:00" // UTC time 1331
								};
	private static String Winter[] = { // Dec solstice
								"2014-12-21T23:03:00", // UTC time 2303
								"2015-12-22T04:48:00", // UTC time 0448
								"2016-12-21T10:44:00", // UTC time 1044
								"2017-12-21T16:28:00", // UTC time 1628
								"2018-12-21T22:22:00", // UTC time 2222
								"2019-12-22T04:19:00", // UTC time 0419
								"2020-12-21T10:02:00" // UTC time 1002
								};
	// tables start with 2014 and cover up to 2020; later years give null
	public static String getSpring(int yr) {
		// Years past the end of the table return null.
		if ((yr-2014) < Spring.length) return Spring[yr-2014];
		return null;
	}
	public static String getSummer(int yr) {
		if ((yr-2014) < Summer.length) return Summer[yr-2014];
		return null;
	}
	public static String getAuthum(int yr) {
		if ((yr-2014) < Authum.length) return Authum[yr-2014];
		return null;
	}
	public static String getWinter(int yr) {
		if ((yr-2014) < Winter.length) return Winter[yr-2014];
		return null;
	}
	
	/**
	 * hm equal to "North" gives northern seasons, and any other value gives southern ones.
	 */
	public static String getCurrentSeason(String hm) {
		// get the index of year
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar comparison = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The tables are in UTC, and so is f.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		int y = c.get(Calendar.YEAR);
		// Returned when the year is outside the tables or parsing fails.
		String season = "Summer"; // if program go wrong, it is summer
		// year outside the tables
		if (getSpring(y) == null) return season;
	    try {
			comparison.setTime(f.parse(getSpring(y)));
			if (c.getTimeInMillis() > comparison.getTimeInMillis()) {
				comparison.setTime(f.parse(getSummer(y)));
				if (c.getTimeInMillis() > comparison.getTimeInMillis()) {
					comparison.setTime(f.parse(getAuthum(y)));
					// After the September equinox counts as Authum (north), and after the
					// December solstice as Winter (north).
					if (c.getTimeInMillis() > comparison.getTimeInMillis()) {
						comparison.setTime(f.parse(getWinter(y)));
						if (c.getTimeInMillis() > comparison.getTimeInMillis()) {
							if (hm.equals("North")) season = "Winter";
							else season = "Summer";
						} else {
							if (hm.equals("North")) season = "Authum";
							else season = "Spring";
						}
					} else {
						if (hm.equals("North")) season = "Summer";
						else season = "Winter";
					}
				} else {
					if (hm.equals("North")) season = "Spring";
					else season = "Authum";
				}
			} else {
				// Before the March equinox counts as Winter (north).
				if (hm.equals("North")) season = "Winter";
				else season = "Summer";
			}
		} catch (ParseException e) {}
	    return season;
	}
}
