/*
 * Checks the ambient light colour CustomFilter gives across elevation bands, how rain, snow and
 * lightning override it, and the day stage each call leaves behind. It also checks the moon alpha
 * it gives for positions close together, far apart and below the horizon.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFilterTest {
	private final CustomFilter filter = new CustomFilter();

	private int light(double elevation, int rain, int snow, boolean lightning) {
		// The mask drops the alpha byte, so only red, green and blue are compared.
		return filter.ambientLighting(elevation, rain, snow, lightning).getColorMultiply() & 0xFFFFFF;
	}

	@Test
	public void skyLightFollowsTheElevationBands() {
		assertEquals(0x202030, light(-20, -1, -1, false));
		assertEquals(0, filter.getDayStage());
		assertEquals(0x3F3F3F, light(-10, -1, -1, false));
		assertEquals(0x7F7F7F, light(0, -1, -1, false));
		assertEquals(0xA0A0A0, light(10, -1, -1, false));
		assertEquals(4, filter.getDayStage());
		assertEquals(0xFFFFFF, light(40, -1, -1, false));
		assertEquals(6, filter.getDayStage());
	}

	@Test
	public void rainOrSnowReplacesTheSkyLightOnlyWhenDarker() {
		// Rain level 5 under a high sun gives a dark grey and day stage 1, while level 2 at
		// elevation 10 is no darker than the sky, so the sky value and stage 4 remain.
		assertEquals(0x705F5F, light(40, 5, -1, false));
		assertEquals(1, filter.getDayStage());
		assertEquals(0xA0A0A0, light(10, 2, -1, false));
		assertEquals(4, filter.getDayStage());
		assertEquals(0x202030, light(-20, 0, -1, false));
		assertEquals(0, filter.getDayStage());
		assertEquals(0x8F8F8F, light(40, -1, 3, false));
		// Lightning gives full white light even at -20 in rain, while the day stage still follows
		// the sky.
		assertEquals(0xFFFFFF, light(-20, 5, -1, true));
		assertEquals(0, filter.getDayStage());
	}

	@Test
	public void moonOverTheSunIsAnEclipse() {
		assertEquals(60, filter.moonAlphaIndex(50, 180, 10, 52, 183, 10));
		// Positions far apart give 0, and a negative first elevation gives 255 whatever the rest.
		assertEquals(0, filter.moonAlphaIndex(50, 180, 10, 20, 90, 10));
		assertEquals(255, filter.moonAlphaIndex(-20, 180, 10, 20, 90, 10));
	}
}
