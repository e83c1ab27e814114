/*
 * Checks SunCalc at latitude and longitude 0 on the March 2024 equinox, where the sun passes
 * nearly overhead at noon UTC. SunCalc keeps its results in static fields, so each getter reads
 * the last getSunPosition call, whose return value is the azimuth.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

/** The sun over the equator at Greenwich on the March equinox of 2024. */
@RunWith(RobolectricTestRunner.class)
public class SunCalcTest {

	@Before
	public void utc() {
		// The rise and set strings are matched as UTC times, so the default zone is set to UTC
		// before each test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private double sunAt(String utc) {
		return SunCalc.getSunPosition(Date.from(Instant.parse(utc)), 0, 0, -1, 999);
	}

	@Test
	public void elevationAndAzimuthFollowTheDay() {
		sunAt("2024-03-20T12:00:00Z");
		assertTrue(SunCalc.getElevation() > 85);
		// Three hours before noon the hour angle is 45 degrees, so at the equator the sun stands
		// 45 degrees up, due east.
		assertEquals(90, sunAt("2024-03-20T09:00:00Z"), 3);
		assertEquals(45, SunCalc.getElevation(), 3);
		// Refraction lifts the sun by under a tenth of a degree at that height.
		assertEquals(SunCalc.getElevation(), SunCalc.getApparentElevation(), 0.1);
		assertEquals(270, sunAt("2024-03-20T15:00:00Z"), 3);
		sunAt("2024-03-20T00:00:00Z");
		assertTrue(SunCalc.getElevation() < -80);
		// At midnight the sun is far below the horizon, and refraction cannot lift it back above
		// zero.
		assertTrue(SunCalc.getApparentElevation() < 0);
	}

	@Test
	public void sunriseAndSunsetAreFormattedInUtc() {
		sunAt("2024-03-20T12:00:00Z");
		// Half a day of light, moved a few minutes by the equation of time and refraction.
		assertTrue(SunCalc.getSunRiseTime(), SunCalc.getSunRiseTime().matches("2024-03-20T06:0\\d:\\d\\d"));
		assertTrue(SunCalc.getSunSetTime(), SunCalc.getSunSetTime().matches("2024-03-20T18:1\\d:\\d\\d"));
	}
}
