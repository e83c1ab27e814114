/*
 * Holds one snowflake with a random position and a radius whose cap grows with screen width by
 * type: 0.3%, 0.4%, 0.5% or 0.6%. Any radius of 3 or less becomes 3. The type and screen size are
 * kept so setNewRadius can redraw the radius under the same rule. The position changes only
 * through setNewPos.
 */
package com.dalrino.truelifeearth;

import java.util.Random;

public class SnowStruc {
	private int stype, wd, ht;
	private float x, y, r;
	
	public SnowStruc (int type, int sWd, int sHt) {
		stype = type;
		wd = sWd;
		ht = sHt;
		// randomize this crap
		Random random = new Random();
		x = random.nextFloat()*sWd;
		y = random.nextFloat()*sHt;
		if (type == 0) r = (float) ((sWd*0.003)*random.nextFloat());
		else if (type == 1) r = (float) ((sWd*0.004)*random.nextFloat());
		else if (type == 2) r = (float) ((sWd*0.005)*random.nextFloat());
		else r = (float) ((sWd*0.006)*random.nextFloat());
		// For example, a width of 1080 and type 3 give a cap of 6.48, and any draw below 3 is
		// raised to 3.
		if (r <= 3) r = 3;
	}
	
	// get x position
	public float getPosX() {
		return x;
	}
	
	// get y position
	public float getPosY() {
		return y;
	}

	public float getRadius() {
		return r;
	}
	
	// regenerate radius
	public void setNewRadius () {
		// randomize this crap
		Random random = new Random();
		if (stype == 0) r = (float) ((wd*0.003)*random.nextFloat());
		else if (stype == 1) r = (float) ((wd*0.004)*random.nextFloat());
		else if (stype == 2) r = (float) ((wd*0.005)*random.nextFloat());
		else r = (float) ((wd*0.006)*random.nextFloat());
		if (r <= 3) r = 3;
	}
	
	public void setNewPos(float nx, float ny) {
		x = nx; y = ny;
	}
}
