/*
 * Builds the paths for one lightning flash: one to three jagged Android Path bolts that share a
 * random start point and vertical span, plus a random frequency value. The constructor picks the
 * span, and generateBolt walks each bolt downward with random sideways jitter, sometimes adding
 * one branch. Callers step through the bolts by index with getBolt and getMaxStage.
 */
package com.dalrino.truelifeearth;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Random;

public class LightningStruc {
	private int deviation = 5;
	private int freq;
	private ArrayList<Path> boltPath = new ArrayList<Path>();
	private double zaps;
	private int lightningType;

	/**
	 * The start x keeps at least 10px from the left edge. The start y falls in the top third and
	 * the end y in the middle third; sHt/3 uses integer division.
	 */
	public LightningStruc (int type, int sWd, int sHt) {
		float startX, startY, endY;
		Random random = new Random();

		// randomize this crap
		do {
			startX = 10 + (random.nextFloat()*(sWd-10));	// Padding 10
			startY = (random.nextFloat()*(sHt/3));
			endY = (sHt/3) + (random.nextFloat()*(sHt/3));
		} while (startY > endY);
		
		boltPath.add(generateBolt(startX, startY, endY));
		// nextInt(3) yields 0, 1 or 2, so the flash has 1, 2 or 3 bolts.
		int i = random.nextInt(3);
		if (i == 1) {
			boltPath.add(generateBolt(startX, startY, endY));
		} else if (i == 2) {
			boltPath.add(generateBolt(startX, startY, endY));
			boltPath.add(generateBolt(startX, startY, endY));
		}
		
		lightningType = type;
		
		// set frequency
		if (lightningType == 4) {
			// wider frequency range for type 4
			freq = random.nextInt(50)+8;
		} else {
			// Type 4 gives a frequency from 8 to 57; every other type gives 16 to 47.
			freq = random.nextInt(32)+16;
		}
	}

	// path
	private Path generateBolt(float startX, float startY, float endY) {
		float x,y;
		Path path = new Path();

		x = startX; y = startY;
		path.moveTo(x, y);
		// zaps is the number of steps. For example, startY 100 and endY 400 give 301/5 = 60.2, so
		// the loop runs 61 steps of 5px each.
		zaps = ((((endY-startY+1))/(deviation)));
		float branchX=-1f, branchY=-1f;
		
		// Determine whether there is a branch
		Random random = new Random();
		int branchPoint = -1;
		if (zaps > 5) {
			// A branch exists only when there are more than 5 steps, and it starts at step 1 to
			// floor(zaps).
			branchPoint = random.nextInt((int) zaps)+1;
		}
		
		int i=0;
		do {
			y+=deviation;
			x = x + (random.nextInt(deviation*2) - deviation);
			path.lineTo(x,y);			

			if (branchPoint > -1 && i == branchPoint) {
				branchX = x;
				branchY = y;
			}
			
			i++;
		} while (i < zaps);

		// Branch
		if (branchPoint > -1){
			path.moveTo(branchX, branchY);
			y = branchY; x = branchX;
			i=0;
			do {
				y+=deviation/2;
				// Each branch step moves 2px down (5/2 in integer division) and -3 to +6px
				// sideways, so the branch drifts right.
				x = x + (random.nextInt(deviation*2) - deviation + (deviation/2));
				path.lineTo(x,y);
				
				i++;
			} while (i < zaps-branchPoint);
		}
		
		return path;
	}

	/**
	 * An index at or beyond the bolt count returns null.
	 */
	public Path getBolt (int i) {
		if (i < boltPath.size()) return boltPath.get(i);
		return null;
	}
	
	public int getMaxStage() {
		return boltPath.size();
	}
	
	public int getFreq() {
		return freq;
	}
}
