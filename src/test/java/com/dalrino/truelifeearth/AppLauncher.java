/*
 * Runs the app under Robolectric for a set wall-clock time, pumping the main looper. Once 5 s have
 * passed it performs an optional comma-separated list of taps, and it writes a PNG of the current
 * frame every 5 s. Afterwards it prints the title and message of every alert dialog shown and the
 * action and data of every activity the app tried to start. It then takes the activity through
 * pause, stop and destroy. Host supplies the device setup, the launch and the frames, and system
 * properties supply all the settings.
 */
package com.dalrino.truelifeearth;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;

import com.dalrino.testpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host: mvn -B test -Dtest=AppLauncher [-Dlat= -Dlon= -Dseconds=
 * -Dtaps=rwinter,rshower,cbTimeTravel,tvabout,positive -Dminute=810]. Saves what the screen
 * shows to target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// The default place is central London; the values are parsed as doubles, so a malformed
		// property stops the run before launch.
		Host.placeDevice(Double.parseDouble(System.getProperty("lat", "51.5074")),
				Double.parseDouble(System.getProperty("lon", "-0.1278")));
		ActivityController<MainActivity> controller = Host.launch();
		MainActivity activity = controller.get();
		File dir = new File("target/screens");
		dir.mkdirs();
		// Removes earlier shots so that this run's numbering from 00 is not mixed with older
		// files.
		for (File old : dir.listFiles()) old.delete();
		String taps = System.getProperty("taps", "");
		long start = System.currentTimeMillis();
		// Integer.getInteger reads a system property; the default run lasts 60 s.
		long end = start + 1000L * Integer.getInteger("seconds", 60);
		long nextShot = 0;
		int shot = 0;
		// With no taps the tap step counts as already done and is skipped.
		boolean tapped = taps.isEmpty();
		while (System.currentTimeMillis() < end) {
			// Each pass advances looper time by 20 ms, but the loop ends on wall time, so the two
			// clocks drift apart.
			Host.runLooper(20);
			if (!tapped && System.currentTimeMillis() > start + 5000) {
				// Taps run in the order given, and each gives the looper 100 ms, so a dialog
				// opened by one tap is present for a "positive" that follows it.
				for (String name : taps.split(",")) tap(activity, name.trim());
				if (System.getProperty("minute") != null) {
					((SeekBar) activity.findViewById(R.id.sbTime)).setProgress(Integer.getInteger("minute"));
				}
				tapped = true;
			}
			if (System.currentTimeMillis() >= nextShot) {
				File f = new File(dir, String.format("%02d.png", shot++));
				save(activity, f);
				System.out.println("screen: " + f.getPath());
				// The next shot is timed from the end of this save, so a slow save delays the
				// following shot rather than causing a burst.
				nextShot = System.currentTimeMillis() + 5000;
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) {
				ShadowAlertDialog shown = shadowOf((AlertDialog) d);
				System.out.println("dialog: " + shown.getTitle() + " / " + shown.getMessage());
			}
		}
		Intent started;
		// Each call removes one intent from the queue of started activities, so the loop drains
		// it.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started: " + started.getAction() + " " + started.getData());
		}
		controller.pause().stop().destroy();
	}

	private static void tap(MainActivity activity, String name) {
		// "positive" and "negative" act on the latest dialog; any other name is looked up as a
		// view id in the app's package, so it must match a layout id exactly.
		if (name.equals("positive") || name.equals("negative")) {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getButton(name.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			activity.findViewById(activity.getResources().getIdentifier(name, "id",
					activity.getPackageName())).performClick();
		}
		System.out.println("tapped: " + name);
		Host.runLooper(100);
	}

	/** The newest frame, with the control panel drawn over it at its place when visible. */
	private static void save(MainActivity activity, File f) throws Exception {
		Bitmap frame = Host.frame(activity);
		if (frame == null) return;
		// A mutable ARGB copy, so the panel can be drawn onto it without touching the frame Host
		// returned.
		Bitmap screen = frame.copy(Bitmap.Config.ARGB_8888, true);
		View panel = activity.findViewById(R.id.controllayout);
		if (panel.getVisibility() == View.VISIBLE) {
			int[] at = new int[2];
			panel.getLocationInWindow(at);
			Canvas canvas = new Canvas(screen);
			// Shifting by the panel's position in the window puts its drawing where it sits on
			// screen.
			canvas.translate(at[0], at[1]);
			panel.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(f);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
