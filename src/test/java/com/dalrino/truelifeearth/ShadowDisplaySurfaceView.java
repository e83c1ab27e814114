/*
 * Robolectric shadow for SurfaceView that lets drawing code run. getHolder returns the shadow's
 * one DisplayHolder. Its lockCanvas gives a Canvas over a display-sized Bitmap, and its
 * unlockCanvasAndPost swaps that Bitmap with the posted one and counts the frame. Tests read
 * getFrame and getFramesPosted to see the last post.
 */
package com.dalrino.truelifeearth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display surface: Robolectric's own SurfaceView shadow gives no Surface and no
 * Canvas. This one hands out a valid Surface and a Canvas over a display-sized Bitmap, and keeps
 * the last frame posted.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	/**
	 * Injected by Robolectric; lockCanvas reads the display size from its resources.
	 */
	@RealObject private SurfaceView surfaceView;
	private final DisplayHolder holder = new DisplayHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * Null until the first unlockCanvasAndPost.
	 */
	public Bitmap getFrame() {
		return holder.posted;
	}

	public int getFramesPosted() {
		return holder.frames;
	}

	private class DisplayHolder extends FakeSurfaceHolder {
		// Only its isValid() is asked for; an ImageReader's Surface is valid under native graphics.
		private final Surface surface =
				ImageReader.newInstance(8, 8, PixelFormat.RGBA_8888, 1).getSurface();
		private Bitmap drawing, posted;
		private int frames;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			// Only made when no Bitmap is waiting: before the first lock, and again after the
			// first post, when the swap leaves drawing null.
			if (drawing == null) {
				DisplayMetrics m = surfaceView.getResources().getDisplayMetrics();
				drawing = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Double buffering: the finished bitmap becomes posted, and the old posted one is
			// drawn over next. From the third frame on, two bitmaps alternate, so a frame starts
			// with the content of two posts back, not blank.
			Bitmap done = drawing;
			drawing = posted;
			posted = done;
			frames++;
		}
	}
}
