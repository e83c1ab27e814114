/*
 * Holds one cloud sprite for the scene. The constructor picks one of seven cloud drawables at
 * random, decodes it and gives it a random position within a span several times the size of the
 * given rect. Callers then move and scale the cloud through the setters, and must call
 * destroyCloud when it is no longer drawn, which recycles the bitmap and leaves getCloud returning
 * null.
 */
package com.dalrino.truelifeearth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.dalrino.testpro.R;

import java.util.Random;

public class CloudStruc {

    private float posX, posY, scaleFactor;
    private int cloudType;
    private Bitmap bitmap;
    private float cloudWidth;
    private float cloudHeight;

    public CloudStruc(Context contxt, Rect rect, int type) {

        cloudType = type;
        // The stored width and height are the rect's size, not the bitmap's size.
        cloudWidth = rect.width();
        cloudHeight = rect.height();

        Random random = new Random();
        // nextInt(7) yields 0 to 6: values 0 to 5 select cloud1 to cloud6, and 6 falls to the
        // final else, which selects cloud7.
        int ct = random.nextInt(7);
        if(ct == 0) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud1);
        }
        else if(ct == 1) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud2);
        }
        else if(ct == 2) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud3);
        }
        else if(ct == 3) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud4);
        }
        else if(ct == 4) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud5);
        }
        else if(ct == 5) {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud6);
        }
        else {
            bitmap = BitmapFactory.decodeResource(contxt.getResources(), R.drawable.cloud7);
        }

		// Spreads clouds over three widths of the rect, so for a width of 1080, posX is in 0 to
		// 3239; a zero-width rect makes nextInt throw IllegalArgumentException.
		posX = random.nextInt(rect.width()*3);
		// Must run after the bitmap is decoded, since the offset uses its height; for a height of
		// 1920 and a 200-pixel bitmap, posY lies in -600 to 10919.
		posY = random.nextInt(rect.height()*6)-bitmap.getHeight()*3;
		scaleFactor = 1.0f;
    }

    public Bitmap getCloud() {return bitmap;}
    public int getCloudType() {return cloudType;}
    public float getPosX() {return posX;}
    public float getPosY() {return posY;}
    public void setPosX(float px) {posX = px;}
    public void setPosY(float py) {posY = py;}
    public float getCloudWidth() {return cloudWidth;}
    public float getCloudHeight() {return cloudHeight;}
    public void setScaleFactor(float newSF) {scaleFactor = newSF;}
    public float getScaleFactor() {return scaleFactor;}

    /**
     * Can be called repeatedly, because an already recycled or null bitmap is skipped.
     */
    public void destroyCloud()
    {
        if(bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        bitmap = null;
    }


}
