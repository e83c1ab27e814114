/*
 * Checks MoonCalc against three moon events of April 2024 seen from one place: a total eclipse, a
 * first quarter and a full moon. Each test first runs SunCalc for the same instant, because
 * calculateMoonPosition takes the sun's right ascension and declination from SunCalc's static
 * getters. Results are then read from MoonCalc's and SunCalc's static getters, so they always
 * reflect the last moonAt call.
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

/** The moon against published facts of April 2024, seen from Dallas (32.78 N, 96.80 W). */
@RunWith(RobolectricTestRunner.class)
public class MoonCalcTest {
	/**
	 * Set by moonAt for the same instant, so a test can compare the moon's azimuth with the sun's.
	 */
	private double sunAzimuth;

	@Before
	public void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private double moonAt(String utc, String hemisphere) {
		Date date = Date.from(Instant.parse(utc));
		sunAzimuth = SunCalc.getSunPosition(date, -96.80, 32.78, -1, 999);
		return MoonCalc.calculateMoonPosition(date, -96.80, 32.78, hemisphere,
				SunCalc.getSunRA(), SunCalc.getSunDec());
	}

	@Test
	public void totalEclipsePutsTheDarkMoonOnTheSun() {
		double azimuth = moonAt("2024-04-08T18:40:00Z", "North");
		assertEquals(sunAzimuth, azimuth, 2);
		assertEquals(SunCalc.getElevation(), MoonCalc.getMoonElevation(), 2);
		assertTrue(MoonCalc.getMoonLux() < 1);
	}

	@Test
	public void firstQuarterIsHalfLitAndWaxingOnTheSouthernSide() {
		moonAt("2024-04-15T19:13:00Z", "South");
		assertEquals(50, MoonCalc.getMoonLux(), 3);
		// The same instant gives true for South and false for North, so the hemisphere argument
		// alone flips the waxing flag.
		assertTrue(MoonCalc.getWax());
		moonAt("2024-04-15T19:13:00Z", "North");
		assertFalse(MoonCalc.getWax());
	}

	@Test
	public void fullMoonIsLitAndOppositeTheSun() {
		double azimuth = moonAt("2024-04-23T23:49:00Z", "North");
		assertTrue(MoonCalc.getMoonLux() > 99);
		assertEquals(180, Math.abs(azimuth - sunAzimuth), 10);
		assertEquals(-SunCalc.getElevation(), MoonCalc.getMoonElevation(), 10);
		assertTrue(azimuth >= 0 && azimuth < 360);
	}
}
