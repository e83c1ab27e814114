/*
 * Checks WindMill.getBlades, which sets the tip points aX/aY, bX/bY and cX/cY around a hub at (10,
 * 20) for a length of 100.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindMillTest {

	@Test
	public void bladeTipsTurnClockwiseFromUpAndStand120DegreesApart() {
		WindMill mill = new WindMill(100);
		// At 0, blade a points up (20 − 100 = −80, y grows downward). Blades b and c sit 120
		// degrees on, at 10 ± 100·sin 120 = ±86.60 and y = 20 + 100·cos 60 = 70.
		mill.getBlades(10, 20, 0);
		assertEquals(10, mill.aX, 0.01);
		assertEquals(-80, mill.aY, 0.01);
		assertEquals(10 + 86.60, mill.bX, 0.01);
		assertEquals(70, mill.bY, 0.01);
		assertEquals(10 - 86.60, mill.cX, 0.01);
		assertEquals(70, mill.cY, 0.01);
		// Ninety degrees turns blade a clockwise to the right: (110, 20).
		mill.getBlades(10, 20, 90);
		assertEquals(110, mill.aX, 0.01);
		assertEquals(20, mill.aY, 0.01);
		// One turn past 360 is the same angle.
		mill.getBlades(10, 20, 450);
		assertEquals(110, mill.aX, 0.01);
		assertEquals(20, mill.aY, 0.01);
		assertEquals(10 - 50, mill.bX, 0.01);
		assertEquals(20 + 86.60, mill.bY, 0.01);
	}
}
