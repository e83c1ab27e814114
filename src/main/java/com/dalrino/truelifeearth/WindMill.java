/*
 * Builds an Android Path for a three-blade windmill centred at a point and turned by an angle in
 * degrees. getBlades first runs drawBlades, which fills the twelve coordinate fields, then joins
 * them into three thin triangles. Each triangle runs from the centre to a blade tip and then to a
 * short side point. Blades are 120 degrees apart, and each side point sits 45 degrees ahead of its
 * blade at a tenth of the blade length.
 */
package com.dalrino.truelifeearth;

import android.graphics.Path;

public class WindMill 
{
	/**
	 * Replaced by the constructor, which is the only one.
	 */
	private float bladeLength = 100;
	private float sideLength = 10;
	
	/**
	 * Blade tip and side point coordinates written by drawBlades and read straight after by
	 * getBlades.
	 */
	float aX;
	float aY;
	float apX;
	float apY;
	float bX;
	float bY;
	float bpX;
	float bpY;
	float cX;
	float cY;
	float cpX;
	float cpY;

	public WindMill(float bl)
	{
		bladeLength = bl;
		// Side points lie at 10% of the blade length, so a blade of 200 gives 20.
		sideLength = bladeLength*0.1f;
	}
	
	/**
	 * Each blade is traced centre, tip, side point and back to the centre: with a at 0, length 100
	 * and centre (0, 0), that is (0, -100), then (7.07, -7.07).
	 */
	public Path getBlades(float cx, float cy, float a) 
	{
		drawBlades(cx, cy, a);
		Path p = new Path();
		p.moveTo(cx, cy);
		p.lineTo(aX, aY);
		p.lineTo(apX, apY);
		p.lineTo(cx, cy);
		p.lineTo(bX, bY);
		p.lineTo(bpX, bpY);
		p.lineTo(cx, cy);
		p.lineTo(cX, cY);
		p.lineTo(cpX, cpY);
		p.lineTo(cx, cy);

		return p;
	}

	/**
	 * Angles run clockwise from straight up in screen coordinates where y grows downward: 0 points
	 * up and 90 points right.
	 */
	private void drawBlades(float cx, float cy, float a) 
	{
		// Only one 360 is taken off, so a must be in [0, 720]; outside that range no branch
		// matches and a point keeps its previous coordinates.
		if (a > 360) a = a - 360;
		// Every quadrant branch works out to x = cx + L sin a and y = cy - L cos a, written with
		// angles reduced into 0 to 90.
		if (a >= 0 && a <= 90) 
		{
			aX = (float) (Math.sin(Math.toRadians(a)) * bladeLength) + cx;
			aY = cy - (float) (Math.cos(Math.toRadians(a)) * bladeLength);
		} 
		else if ((a > 90) && (a <= 180)) 
		{
			aX = (float) (Math.cos(Math.toRadians(a - 90)) * bladeLength) + cx;
			aY = (float) (Math.sin(Math.toRadians(a - 90)) * bladeLength) + cy;
		} 
		else if ((a > 180) && (a <= 270)) 
		{
			aX = cx - (float) (Math.sin(Math.toRadians(a - 180)) * bladeLength);
			aY = (float) (Math.cos(Math.toRadians(a - 180)) * bladeLength) + cy;
		} 
		else if ((a > 270) && (a <= 360)) 
		{
			aX = cx - (float) (Math.cos(Math.toRadians(a - 270)) * bladeLength);
			aY = cy - (float) (Math.sin(Math.toRadians(a - 270)) * bladeLength);
		}
		float aplus = a + 45f;
		if (aplus > 360) aplus = aplus - 360;
		if (aplus >= 0 && aplus <= 90) 
		{
			apX = (float) (Math.sin(Math.toRadians(aplus)) * sideLength) + cx;
			apY = cy - (float) (Math.cos(Math.toRadians(aplus)) * sideLength);
		} 
		else if ((aplus > 90) && (aplus <= 180)) 
		{
			apX = (float) (Math.cos(Math.toRadians(aplus - 90)) * sideLength) + cx;
			apY = (float) (Math.sin(Math.toRadians(aplus - 90)) * sideLength) + cy;
		} 
		else if ((aplus > 180) && (aplus <= 270)) 
		{
			apX = cx - (float) (Math.sin(Math.toRadians(aplus - 180)) * sideLength);
			apY = (float) (Math.cos(Math.toRadians(aplus - 180)) * sideLength) + cy;
		} 
		else if ((aplus > 270) && (aplus <= 360)) 
		{
			apX = cx - (float) (Math.cos(Math.toRadians(aplus - 270)) * sideLength);
			apY = cy - (float) (Math.sin(Math.toRadians(aplus - 270)) * sideLength);
		}
		// The second blade is 120 degrees on; because a is at most 360 here, a2 is at most 480 and
		// one subtraction brings it back into range.
		float a2 = a+120;
		if (a2 > 360) a2 = a2 - 360;
		if (a2 >= 0 && a2 <= 90) {
			bX = (float) (Math.sin(Math.toRadians(a2)) * bladeLength) + cx;
			bY = cy - (float) (Math.cos(Math.toRadians(a2)) * bladeLength);
		} else if ((a2 > 90) && (a2 <= 180)) {
			bX = (float) (Math.cos(Math.toRadians(a2 - 90)) * bladeLength) + cx;
			bY = (float) (Math.sin(Math.toRadians(a2 - 90)) * bladeLength) + cy;
		} else if ((a2 > 180) && (a2 <= 270)) {
			bX = cx - (float) (Math.sin(Math.toRadians(a2 - 180)) * bladeLength);
			bY = (float) (Math.cos(Math.toRadians(a2 - 180)) * bladeLength) + cy;
		} else if ((a2 > 270) && (a2 <= 360)) {
			bX = cx - (float) (Math.cos(Math.toRadians(a2 - 270)) * bladeLength);
			bY = cy - (float) (Math.sin(Math.toRadians(a2 - 270)) * bladeLength);
		}
		aplus = a2 + 45f;
		if (aplus > 360) aplus = aplus - 360;
		if (aplus >= 0 && aplus <= 90) 
		{
			bpX = (float) (Math.sin(Math.toRadians(aplus)) * sideLength) + cx;
			bpY = cy - (float) (Math.cos(Math.toRadians(aplus)) * sideLength);
		} 
		else if ((aplus > 90) && (aplus <= 180)) 
		{
			bpX = (float) (Math.cos(Math.toRadians(aplus - 90)) * sideLength) + cx;
			bpY = (float) (Math.sin(Math.toRadians(aplus - 90)) * sideLength) + cy;
		} 
		else if ((aplus > 180) && (aplus <= 270)) 
		{
			bpX = cx - (float) (Math.sin(Math.toRadians(aplus - 180)) * sideLength);
			bpY = (float) (Math.cos(Math.toRadians(aplus - 180)) * sideLength) + cy;
		} 
		else if ((aplus > 270) && (aplus <= 360)) 
		{
			bpX = cx - (float) (Math.cos(Math.toRadians(aplus - 270)) * sideLength);
			bpY = cy - (float) (Math.sin(Math.toRadians(aplus - 270)) * sideLength);
		}
		// The third blade adds another 120 degrees to a2, so with a at 30 the three blades point
		// at 30, 150 and 270.
		float a3 = a2+120;
		if (a3 > 360) a3 = a3 - 360;
		if (a3 >= 0 && a3 <= 90) 
		{
			cX = (float) (Math.sin(Math.toRadians(a3)) * bladeLength) + cx;
			cY = cy - (float) (Math.cos(Math.toRadians(a3)) * bladeLength);
		} 
		else if ((a3 > 90) && (a3 <= 180)) 
		{
			cX = (float) (Math.cos(Math.toRadians(a3 - 90)) * bladeLength) + cx;
			cY = (float) (Math.sin(Math.toRadians(a3 - 90)) * bladeLength) + cy;
		} 
		else if ((a3 > 180) && (a3 <= 270)) 
		{
			cX = cx - (float) (Math.sin(Math.toRadians(a3 - 180)) * bladeLength);
			cY = (float) (Math.cos(Math.toRadians(a3 - 180)) * bladeLength) + cy;
		} 
		else if ((a3 > 270) && (a3 <= 360)) 
		{
			cX = cx - (float) (Math.cos(Math.toRadians(a3 - 270)) * bladeLength);
			cY = cy - (float) (Math.sin(Math.toRadians(a3 - 270)) * bladeLength);
		}
		aplus = a3 + 45f;
		if (aplus > 360) aplus = aplus - 360;
		if (aplus >= 0 && aplus <= 90) 
		{
			cpX = (float) (Math.sin(Math.toRadians(aplus)) * sideLength) + cx;
			cpY = cy - (float) (Math.cos(Math.toRadians(aplus)) * sideLength);
		} 
		else if ((aplus > 90) && (aplus <= 180)) 
		{
			cpX = (float) (Math.cos(Math.toRadians(aplus - 90)) * sideLength) + cx;
			cpY = (float) (Math.sin(Math.toRadians(aplus - 90)) * sideLength) + cy;
		} 
		else if ((aplus > 180) && (aplus <= 270)) 
		{
			cpX = cx - (float) (Math.sin(Math.toRadians(aplus - 180)) * sideLength);
			cpY = (float) (Math.cos(Math.toRadians(aplus - 180)) * sideLength) + cy;
		} 
		else if ((aplus > 270) && (aplus <= 360)) 
		{
			cpX = cx - (float) (Math.cos(Math.toRadians(aplus - 270)) * sideLength);
			cpY = cy - (float) (Math.sin(Math.toRadians(aplus - 270)) * sideLength);
		}
	}
	
}
