/*
 * Exercises the running screen through MainActivity. It covers the frames DrawView's surface
 * posts, the control panel's radio buttons and check box, time travel by the seek bar, the About
 * dialog's store links, and pausing and resuming. Each test starts the app at 0,0 in UTC and gives
 * the looper a few milliseconds after every action, so the frames read next reflect it. Results
 * come from pixels through Host, where the land colour on the bottom row stands for the scene's
 * light and season. DrawView keeps state between steps, so the order of actions within a test
 * matters.
 */
package com.dalrino.truelifeearth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrino.testpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

/** The screen: the scene, its control panel and the About dialog, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Host.placeDevice(0, 0);
		// Where the view timer would put it: on the equator at Greenwich, noon is high day.
		DataFetcher.setLocation(0, 0);
		controller = Host.launch();
		activity = controller.get();
		// Two looper milliseconds let the first frames be posted before any test reads them.
		Host.runLooper(2);
	}

	@After
	public void end() {
		controller.pause().stop().destroy();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Three looper milliseconds after every click, so a frame is drawn with the change.
		Host.runLooper(3);
	}

	private int land() {
		return Host.landColor(Host.frame(activity));
	}

	private void travelTo(int minute) {
		((SeekBar) activity.findViewById(R.id.sbTime)).setProgress(minute);
		Host.runLooper(3);
	}

	@Test
	public void startPostsFramesWithControlsInPlace() {
		assertTrue(Host.surface(activity).getFramesPosted() > 0);
		// The top-left pixel differing from the land colour shows that the frame is not one flat
		// colour.
		assertNotEquals(land(), Host.frame(activity).getPixel(0, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controllayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvTimeofDay).getVisibility());
		assertFalse(activity.findViewById(R.id.sbTime).isEnabled());
		assertTrue(((RadioButton) activity.findViewById(R.id.rauto)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rwauto)).isChecked());
		assertEquals("About", ((TextView) activity.findViewById(R.id.tvabout)).getText().toString());
	}

	@Test
	public void tapOnSceneHidesAndShowsControls() {
		View panel = activity.findViewById(R.id.controllayout);
		click(R.id.plainlayout);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(R.id.plainlayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void seasonButtonsSwapTheLand() {
		click(R.id.rwinter);
		int winter = land();
		assertTrue(Color.blue(winter) >= Color.green(winter));
		click(R.id.rspring);
		int spring = land();
		assertTrue(Color.green(spring) > Color.red(spring) && Color.green(spring) > Color.blue(spring));
	}

	@Test
	public void weatherButtonsForceRainSnowOrFine() {
		click(R.id.cbTimeTravel);
		// Fixing the time at noon keeps the light steady, so the fine land colour can be compared
		// across the weather buttons.
		travelTo(720);
		click(R.id.rfine);
		int fine = land();
		assertEquals(0, Host.notLand(Host.frame(activity)));

		click(R.id.rshower);
		assertTrue(Host.luma(land()) < Host.luma(fine));
		assertTrue(Host.notLand(Host.frame(activity)) > 0);
		// The storm's bolt comes after its frequency (at most 57 frames), with a flash of full light.
		boolean bolt = false;
		for (int f = 0; f < 80 && !bolt; f++) {
			Host.runLooper(1);
			// A bolt lights the land fully, so for one frame it equals the fine land colour.
			bolt = land() == fine;
		}
		assertTrue(bolt);

		click(R.id.rsnowing);
		Host.runLooper(2);
		assertTrue(Host.luma(land()) < Host.luma(fine));
		assertTrue(Host.notLand(Host.frame(activity)) > 0);

		click(R.id.rwauto);
		// With automatic weather back in force, the land matches the fine colour exactly and no
		// rain or snow pixels remain.
		assertEquals(fine, land());
		assertEquals(0, Host.notLand(Host.frame(activity)));
	}

	@Test
	public void timeTravelMovesTheSkyToThatMinute() {
		int now = land();
		SeekBar bar = activity.findViewById(R.id.sbTime);
		TextView label = activity.findViewById(R.id.tvTimeofDay);
		click(R.id.cbTimeTravel);
		assertTrue(bar.isEnabled());
		assertEquals(View.VISIBLE, label.getVisibility());
		travelTo(810);
		// 810 minutes is 13 h 30 min, shown in the label's format.
		assertEquals("Time of day: 13:30hr", label.getText().toString());
		travelTo(720);
		int noon = land();
		travelTo(60);
		// The channel sum at noon is more than twice the sum at 01:00.
		assertTrue(Host.luma(noon) > 2 * Host.luma(land()));

		click(R.id.cbTimeTravel);
		assertFalse(bar.isEnabled());
		assertEquals(View.INVISIBLE, label.getVisibility());
		// Leaving time travel sets the bar back to the current minute, within one in case a minute
		// boundary was crossed in between.
		assertEquals(UnitUtil.getCurrentMin(), bar.getProgress(), 1);
		assertEquals(now, land());

		// In Newfoundland (UTC-3:30) 22:00 reads the history's hour 22.
		TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
		java.util.ArrayList<String> hours = new java.util.ArrayList<String>();
		// Hour h carries the string h + 1, so a value read back names its index: "23" is index 22.
		for (int h = 0; h < 24; h++) hours.add("" + (h + 1));
		Host.view(activity).SendDataInfoHistory(hours, hours, hours, hours, hours, hours, hours);
		click(R.id.cbTimeTravel);
		// 1320 minutes is 22:00 local time.
		travelTo(1320);
		assertEquals("23", Host.field(Host.view(activity), "cloudiness"));
	}

	private void storeButton(int which, String page) {
		click(R.id.tvabout);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Example Studio", shadowOf(about).getTitle().toString());
		about.getButton(which).performClick();
		Host.runLooper(1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + page, store.getDataString());
		// A pause right after a store link logs nothing under the InterstitialAd tag.
		controller.pause();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		controller.resume();
	}

	@Test
	public void aboutOpensStorePagesAndOrdinaryPauseShowsInterstitial() {
		storeButton(AlertDialog.BUTTON_POSITIVE, "com.example.livewallpaper");
		storeButton(AlertDialog.BUTTON_NEGATIVE, "com.example.weatherapp");
		// A pause with no store link just before it logs exactly one InterstitialAd entry.
		controller.pause();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		controller.resume();
	}

	@Test
	public void pauseStopsFramesAndTimersAndResumeRestartsThem() {
		DrawView view = Host.view(activity);
		// The timers exist only after the 2 s skip, as at launch.
		Host.skipLooper(2000);
		assertNotNull(Host.field(view, "dataTimer"));
		assertNotNull(Host.field(view, "viewTimer"));

		controller.pause();
		int frames = Host.surface(activity).getFramesPosted();
		Host.runLooper(20);
		// The count of posted frames stays the same while paused, so drawing has stopped.
		assertEquals(frames, Host.surface(activity).getFramesPosted());
		assertNull(Host.field(view, "dataTimer"));
		assertNull(Host.field(view, "viewTimer"));

		controller.resume();
		Host.runLooper(2);
		assertTrue(Host.surface(activity).getFramesPosted() > frames);
		Host.skipLooper(2000);
		// The view timer returns only after the same 2 s delay as at start.
		assertNotNull(Host.field(view, "viewTimer"));
	}
}
