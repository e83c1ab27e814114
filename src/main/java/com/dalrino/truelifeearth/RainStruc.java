/*
 * Holds one raindrop. Its bottom point and length are random, with the length capped by type (5%,
 * 20% or 40% of screen height) and held to at least 5px. The top point stays at 0 until the caller
 * supplies both ends through setNewPos.
 */
package com.dalrino.truelifeearth;

import java.util.Random;

public class RainStruc {
	private float tX, tY, bX, bY;
	private float spriteLen;
	
	public RainStruc (int type, int sWd, int sHt) {
		// maximum sprite length by rain type
		if (type == 0) spriteLen = (float) (sHt*0.05);
		else if (type == 1) spriteLen = (float) (sHt*0.2);
		else spriteLen = (float) (sHt*0.4);
		
		// generate random, length, position to the screen
		Random random = new Random();
		bX = random.nextFloat() * sWd;
		bY = random.nextFloat() * sHt;
		// The cap is scaled by a random fraction; any result under 5 is raised to 5.
		spriteLen = random.nextFloat() * spriteLen;
		// Min sprite length
		if (spriteLen < 5) spriteLen = 5;
	}
	
	// get variable
	public float getBottomX() { return bX; }
	public float getBottomY() { return bY; }
	public float getTopX() { return tX; }
	public float getTopY() { return tY; }
	public float getSpriteLen() { return spriteLen; }
	
	public void setNewPos(float newBX, float newBY, float newTX, float newTY) {
		tX = newTX; tY = newTY;
		bX = newBX; bY = newBY;
	}
}
