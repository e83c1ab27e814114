package com.dalrino.truelifeearth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalrino.testpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startDrawsFrames() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		android.widget.FrameLayout fl = a.findViewById(R.id.plainlayout);
		DrawView dv = (DrawView) fl.getChildAt(0);
		ShadowDisplaySurfaceView s = Shadow.extract(dv);
		assertTrue(s.getFramesPosted() > 0);
		assertNotNull(s.getFrame());
		c.pause().stop().destroy();
	}
}
