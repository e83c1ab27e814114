/*
 * Computes the moon's position in the observer's sky, its lit percentage and a flag choosing which
 * side DrawView lights. It goes from a date, the observer's place and the sun's equatorial
 * coordinates, through ecliptic coordinates and then equatorial ones. The sun's RA and declination
 * must be for the same moment, so SunCalc's calculation has to run first, and
 * calculateMoonPosition has to run before the getters. The results live in unsynchronised static
 * fields, so concurrent callers overwrite each other's values.
 */
package com.dalrino.truelifeearth;

import java.util.Date;

/**
 * The moon's place and phase from a low-precision lunar theory (the main periodic terms, good to
 * about a degree). Like SunCalc, results are kept in static fields, and the getters return what
 * the most recent call left.
 */
public class MoonCalc
{
	private static double moonElevation = 0;
	private static double moonLux = 0;
	private static boolean wax = false;

	private static double sin(double deg)
	{
		return Math.sin(Math.toRadians(deg));
	}

	private static double cos(double deg)
	{
		return Math.cos(Math.toRadians(deg));
	}

	/**
	 * Returns the moon's azimuth in degrees, clockwise from north, in 0..360, and refreshes the
	 * elevation, lit percentage and wax flag. A null date means now. sunRA and sunDec are the
	 * sun's right ascension and declination in degrees, as SunCalc leaves them.
	 */
	public static double calculateMoonPosition(Date date, double longitude, double latitude, String hemisphere, double sunRA, double sunDec)
	{
		if (date == null)
		{
			date = new Date();
		}
		// Days and Julian centuries from J2000.0; the Unix epoch is JD 2440587.5.
		double d = date.getTime() / 86400000.0 + 2440587.5 - 2451545.0;
		// Example: 2000-01-01T12:00Z has getTime 946728000000, so d = 10957.5 + 2440587.5 -
		// 2451545 = 0 and T = 0.
		double T = d / 36525.0;

		// Ecliptic longitude, latitude and horizontal parallax (which gives the distance).
		double lambda = 218.32 + 481267.881 * T
				+ 6.29 * sin(135.0 + 477198.87 * T) - 1.27 * sin(259.3 - 413335.36 * T)
				+ 0.66 * sin(235.7 + 890534.22 * T) + 0.21 * sin(269.9 + 954397.74 * T)
				- 0.19 * sin(357.5 + 35999.05 * T) - 0.11 * sin(186.5 + 966404.03 * T);
		double beta = 5.13 * sin(93.3 + 483202.02 * T) + 0.28 * sin(228.2 + 960400.89 * T)
				- 0.28 * sin(318.3 + 6003.15 * T) - 0.17 * sin(217.6 - 407332.21 * T);
		double parallax = 0.9508 + 0.0518 * cos(135.0 + 477198.87 * T)
				+ 0.0095 * cos(259.3 - 413335.36 * T) + 0.0078 * cos(235.7 + 890534.22 * T)
				+ 0.0028 * cos(269.9 + 954397.74 * T);

		// Ecliptic to equatorial, with the obliquity of the ecliptic.
		double eps = 23.4393 - 0.0130 * T;
		// atan2 puts the right ascension in the right quadrant but in -180..180. The hour angle
		// and elongation only use it inside sin and cos, and the waxing test normalises the
		// difference, so the range does no harm.
		double ra = Math.toDegrees(Math.atan2(sin(lambda) * cos(eps) - Math.tan(Math.toRadians(beta)) * sin(eps), cos(lambda)));
		double dec = Math.toDegrees(Math.asin(sin(beta) * cos(eps) + cos(beta) * sin(eps) * sin(lambda)));

		// Local sidereal time gives the hour angle, positive west of the meridian.
		double lst = 280.46061837 + 360.98564736629 * d + longitude;
		double ha = lst - ra;
		double alt = Math.toDegrees(Math.asin(sin(latitude) * sin(dec) + cos(latitude) * cos(dec) * cos(ha)));
		// The negated east-west term measures azimuth from north through east: a moon west of the
		// meridian (positive hour angle) gives a negative value, which becomes a value past 180.
		double az = Math.toDegrees(Math.atan2(-cos(dec) * sin(ha),
				sin(dec) * cos(latitude) - cos(dec) * cos(ha) * sin(latitude)));
		// Java's % keeps the dividend's sign, so -30 % 360 is -30; adding 360 and taking % again
		// gives 330.
		az = ((az % 360) + 360) % 360;
		// Seen from the surface, not the earth's centre, the moon stands lower by up to its
		// parallax (about a degree).
		moonElevation = alt - Math.toDegrees(Math.asin(sin(parallax) * cos(alt)));

		// The elongation from the sun sets the lit part: 0 at new moon, 100 at full.
		double cosElong = sin(sunDec) * sin(dec) + cos(sunDec) * cos(dec) * cos(sunRA - ra);
		// Example: at quarter moon the elongation is 90 degrees, cosElong = 0, and moonLux = 50.
		moonLux = (1 - cosElong) / 2 * 100;
		// Waxing while the moon is less than 180 degrees east of the sun. DrawView's wax branch
		// lights the left half, as a waxing moon looks from the South; from the North the
		// waning moon is the one lit on the left.
		boolean waxing = (((ra - sunRA) % 360) + 360) % 360 < 180;
		// Any hemisphere other than exactly "North", null included, keeps the unflipped value.
		wax = "North".equals(hemisphere) ? !waxing : waxing;
		return az;
	}

	public static double getMoonElevation()
	{
		return moonElevation;
	}

	public static double getMoonLux()
	{
		return moonLux;
	}

	public static boolean getWax()
	{
		return wax;
	}
}
