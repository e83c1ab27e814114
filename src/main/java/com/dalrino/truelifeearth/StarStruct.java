package com.dalrino.truelifeearth;

import android.graphics.Rect;

import java.util.Random;

/**
 * Holds one star with a random position and radius inside the bound's size and a brightness state
 * from 0 to 6.
 */
public class StarStruct {
	float posX, posY;
	int radius, state;
	
	public StarStruct (Rect bound) {
		Random random = new Random();
		posX = random.nextInt(bound.width());
		posY = random.nextInt(bound.height());
		double rRatio = 0.004629629629629629*bound.width();
		// For example, a width of 1080 gives 5.0, so the radius is 0 to 4.
		radius = random.nextInt((int) rRatio);
		state = random.nextInt(7);
	}
	
	public float getPosX () { return posX; }
	public float getPosY () { return posY; }
	public int getRadius () { return radius; }
	// cycles through states 0 to 6
	public int getState() {
		// The state advances before it is returned and wraps from 6 to 0, so each call changes it.
		state++;
		if (state > 6) state = 0;
		return state;
	}
}
