/*
 * Checks UnitUtil's formatting, parsing and clock helpers. formatUKString groups with commas and
 * uses a point; formatLocaleString follows the default locale. Parse failures give null from the
 * formatters and 0 from strToDouble. getCurrentMin gives the minute of the local day.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class UnitUtilTest {
	/**
	 * Saved at construction, so restoreLocale can undo the Locale.GERMANY that the formatting test
	 * sets.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void ukAndLocaleFormatting() {
		assertEquals("1,234.50", UnitUtil.formatUKString(1234.5, 2));
		// Trailing letters are dropped: "12abc" parses as 12.
		assertEquals("12.0", UnitUtil.formatUKString("12abc", 1));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("1.234,50", UnitUtil.formatLocaleString(1234.5, 2));
		assertEquals("2,5", UnitUtil.formatLocaleString("2,5", 1));
	}

	@Test
	public void parseFailuresGiveNullOrZero() {
		assertNull(UnitUtil.formatUKString("abc", 2));
		assertNull(UnitUtil.formatUKString((String) null, 2));
		assertNull(UnitUtil.formatLocaleString("x", 1));
		assertEquals(0.0, UnitUtil.strToDouble(""), 0);
		assertEquals(0.0, UnitUtil.strToDouble("junk"), 0);
		assertEquals(2.5, UnitUtil.strToDouble("2.5"), 0);
	}

	@Test
	public void currentMinuteIsLocalInAHalfHourZone() {
		TimeZone zone = TimeZone.getDefault();
		// India is 5:30 ahead of UTC, so a count taken in UTC would be 330 minutes off.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		Calendar local = Calendar.getInstance();
		int minute = local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE);
		// The tolerance of 1 covers a minute turning over between the two reads.
		assertEquals(minute, UnitUtil.getCurrentMin(), 1);
		TimeZone.setDefault(zone);
	}
}
