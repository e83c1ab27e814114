/*
 * Helpers shared by the launcher and the tests. They prepare the device: permissions, both
 * location providers, a GPS fix, and a local weather server started once per JVM. They also start
 * MainActivity, drive the main looper in three ways, reach DrawView and its private fields, and
 * read the frames its surface shadow keeps. The pixel helpers find the land colour and count
 * pixels that are not land, which is how tests see season, light, rain and snow. placeDevice must
 * run before launch, so that LocManager finds enabled providers and a last known fix.
 */
package com.dalrino.truelifeearth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dalrino.testpro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import weatherstub.WeatherStub;

/** The host's part, shared by the launcher and the tests: the device, the start, the screen. */
public class Host {

	/**
	 * Started once and kept for the whole JVM; later placeDevice calls reuse it.
	 */
	private static WeatherStub weather;

	/**
	 * Location providers on with a fix at lat/lon, network on, the manifest's permissions granted,
	 * and the weather stand-in on the proxy port, so that no request leaves the machine.
	 */
	public static void placeDevice(double lat, double lon) throws Exception {
		// Without an http.proxyPort property, 0 is passed.
		if (weather == null) weather = WeatherStub.start(Integer.getInteger("http.proxyPort", 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time, so it counts as fresh when LocManager compares the times
		// of fixes.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only GPS has a last known fix; the network provider is enabled but starts without one.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** MainActivity started as the launcher starts it: create, start, resume, visible. */
	public static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static void runLooper(long millis) {
		// idleFor moves the looper clock forward by millis and runs every task that falls due on
		// the way, repeating frame posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets looper time pass without drawing the frames in between, as a slow device would. */
	public static void skipLooper(long millis) {
		// The clock moves first and the looper idles once, so a task that reposts itself runs once
		// rather than once for every interval skipped.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the condition holds, while real time passes; false after 20 s. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The timeout is in real time. Each pass sleeps 100 ms so background threads can progress,
		// then gives the looper 1 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(100);
			runLooper(1);
		}
		return true;
	}

	public static DrawView view(MainActivity activity) {
		FrameLayout fl = activity.findViewById(R.id.plainlayout);
		// Relies on DrawView being the plain layout's first child; anything else fails the cast.
		return (DrawView) fl.getChildAt(0);
	}

	/** A private field of the view, as the app left it. */
	public static Object field(DrawView view, String name) {
		try {
			// getDeclaredField finds only fields declared on DrawView itself, and a wrong name
			// becomes an unchecked exception.
			java.lang.reflect.Field f = DrawView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static ShadowDisplaySurfaceView surface(MainActivity activity) {
		// Shadow.extract returns the shadow Robolectric binds to the view, typed here as
		// ShadowDisplaySurfaceView.
		return Shadow.extract(view(activity));
	}

	public static Bitmap frame(MainActivity activity) {
		// AppLauncher treats a null result as no frame yet.
		return surface(activity).getFrame();
	}

	/** The most common colour of the frame's bottom row: the land, under the light of the sky. */
	public static int landColor(Bitmap frame) {
		java.util.Map<Integer, Integer> count = new java.util.HashMap<Integer, Integer>();
		int best = 0;
		for (int x = 0; x < frame.getWidth(); x++) {
			int c = frame.getPixel(x, frame.getHeight() - 1);
			count.merge(c, 1, Integer::sum);
			// A colour takes the lead only with a strictly higher count, so on a tie the one found
			// first wins: if A reaches 3 and then B reaches 3, A stays.
			if (count.get(c) > count.getOrDefault(best, 0)) best = c;
		}
		return best;
	}

	/** Pixels of the bottom 40 rows, below trees and windmills, that are not land: rain or snow. */
	public static int notLand(Bitmap frame) {
		int land = landColor(frame), n = 0;
		// Scans the full width of the bottom 40 rows; a frame of fine weather gives 0.
		for (int y = frame.getHeight() - 40; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getPixel(x, y) != land) n++;
		return n;
	}

	public static int luma(int color) {
		// A plain sum of the channels in 0..765, not a weighted brightness; tests only compare two
		// such sums.
		return Color.red(color) + Color.green(color) + Color.blue(color);
	}
}
