/*
 * Checks SeasonTable's per-year lookup of equinox and solstice times as ISO strings, and that
 * getCurrentSeason answers "Summer" for both hemispheres once the clock is past the tables.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.Test;

public class SeasonTableTest {

	@Test
	public void tablesAreIndexedByYear() {
		assertEquals("2014-03-20T16:57:00", SeasonTable.getSpring(2014));
		assertEquals("2017-06-21T04:24:00", SeasonTable.getSummer(2017));
		assertEquals("2019-09-23T07:50:00", SeasonTable.getAuthum(2019));
		assertEquals("2020-12-21T10:02:00", SeasonTable.getWinter(2020));
		// 2021 is past the tables, so the lookup gives null rather than throwing.
		assertNull(SeasonTable.getSpring(2021));
	}

	@Test
	public void aYearPastTheTablesFallsBackToSummer() {
		// The clock reads a year after 2020.
		assertEquals("Summer", SeasonTable.getCurrentSeason("North"));
		assertEquals("Summer", SeasonTable.getCurrentSeason("South"));
	}
}
