/*
 * Renders a live sky-and-weather scene onto a SurfaceView. A panoramic seasonal landscape scrolls
 * with the sun's or moon's bearing, and over it sit a sun with halo, a phase-clipped moon, stars,
 * clouds, rain, snow, mist, lightning, windmills and a rotating text panel. A 5 s view timer pulls
 * current, hourly and history data from DataFetcher into fields, and a 10 min data timer raises
 * timeIsUp so the view timer fetches again. updateScreen draws each frame on the handler thread
 * and reposts itself while mVisible, reading the fields the timer threads write. resume must run
 * before frames draw; pause and destroy recycle bitmaps, which the next frame reloads through
 * initData, and a non-zero offsetTime makes frames use one hour's history instead of now.
 */
package com.dalrino.truelifeearth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrino.testpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is shared between the handler thread that runs updateScreen and the java.util.Timer
 * threads that call SendDataInfo, SendDataInfoHourly and SendDataInfoHistory; of these methods,
 * only updateScreen and SendDataInfoHourly hold the object lock.
 */
public class DrawView extends SurfaceView {
	/**
	 * Bound to the looper of the thread that builds the view; updateScreen reposts mDrawScreen on
	 * it to keep the frame loop going, and pause and destroy remove pending posts from it.
	 */
	private final Handler mHandler = new Handler();
	Thread innerThread = null;
	SurfaceHolder sh;
	/**
	 * Set by startDataTimer and nulled by pause, so resume's null check keeps a second data timer
	 * from being scheduled.
	 */
	private Timer dataTimer;
	private TimerTask dataTask;
	/**
	 * Set by startTimer and nulled by pause; resume checks it the same way before starting a new
	 * one.
	 */
	private Timer viewTimer;
	private TimerTask viewTask;
	private Context contxt;
	private Bitmap southMoon;
	private Bitmap northMoon;
	private Bitmap moon;
	private Bitmap bg1;
	private Bitmap bg2;
	private Bitmap tree;
	private Bitmap pole;
	/**
	 * Rebuilt every frame from moon through the phase mask and the azimuth rotation; it stays null
	 * while moonLux is not positive, and a null here means no moon is drawn.
	 */
	private Bitmap clippedMoon;
	/**
	 * Gates the frame loop, the delayed timer starts in resume and the repost at the end of
	 * updateScreen; resume sets it true and pause sets it false.
	 */
	private boolean mVisible;
	private int scnWidth;
	private int scnHeight;
	private float mDensity;
	private float mScaledDensity;

	/**
	 * A null list means the clouds are rebuilt on the next frame; cleanup, initData and both
	 * time-travel methods null it after freeing the bitmaps of the clouds.
	 */
	private ArrayList<CloudStruc> clouds;
	private ArrayList<RainStruc> rains;
	private ArrayList<StarStruct> stars;
	private ArrayList<SnowStruc> snows;
	/**
	 * Icon bitmaps for the 3-hourly page, parallel to wForeCastHour and filled by
	 * SendDataInfoHourly, which recycles the old bitmaps before it replaces the list.
	 */
	private ArrayList<Bitmap> wForeCast = null;
	private ArrayList<String> wForeCastHour = null;
	/**
	 * History lists are indexed by local hour of day (0..23) while offsetTime is set;
	 * SendDataInfoHistory replaces each list as a whole and stores an empty list as null.
	 */
	private ArrayList<String> wHistory = null;
	private ArrayList<String> windSHistory = null;
	private ArrayList<String> windDHistory = null;
	private ArrayList<String> tempAHistory = null;
	private ArrayList<String> tempLHistory = null;
	private ArrayList<String> tempHHistory = null;
	private ArrayList<String> cloudHistory = null;
	private String country;
	private String weatherid;
	/**
	 * Percentage string that updateScreen parses as a float; the non-empty default lets clouds
	 * appear before the first fetch arrives.
	 */
	private String cloudiness = "60";
	/**
	 * Holds the cloudiness string object that the current clouds were built from; while the same
	 * object is still current, clouds are not rebuilt.
	 */
	private String prevCloudiness = "";
	/**
	 * Each of these previous-type fields starts at -1, which never equals a real type, so the
	 * first match rebuilds its particles; cleanup resets them to -1.
	 */
	private int prevRainType = -1;
	private int prevSnowType = -1;
	private int prevMistType = -1;
	private String humidity;
	private String pressure;
	private String windSpeed;
	private String windBearing;
	private String windArcStart;
	private String windArcEnd;
	private String lastUpdate;
	private String activeWeather;
	/**
	 * Records where the sun times came from: "OL" when SunCalc gave no rise or set, "OL-NOAA" when
	 * both were pushed forward a day.
	 */
	private String method = "NOAA";
	private String address;

	private LocManager locManager;
	private ConnectionDetector conDetect;
	private SharedPreferences mPrefs;
	private String sunRise = "";
	private String sunSet = "";
	/**
	 * Illuminated share of the moon from MoonCalc, shown with a % sign on the moon page; -1 until
	 * the first frame reads it.
	 */
	private double moonLux = -1;
	private boolean isMoonWax = false;
	private long time;
	/**
	 * UTC epoch milliseconds of the time-travel moment set by timeTravelTo; 0 means live time, and
	 * every check treats any non-zero value as time travel.
	 */
	private long offsetTime = 0;
	/**
	 * Pressure and temperature that go to SunCalc.getSunPosition; SendDataInfo sets both from the
	 * fetched strings.
	 */
	private double iPressure = -1;
	private double iTemperature = 999;
	private LightningStruc lightnings;
	/**
	 * Lightning state: the frequency index counts frames up to the flash, the stage indexes the
	 * bolt segment, and holdLighting cycles 0, 1, 2 to pace the segments.
	 */
	private int lightningFreqIndex = -1;
	private int lightningstage = -1;
	private int holdLighting = 0;
	private int totalMist = 0;
	/**
	 * One blade angle for all three windmills, moved forward each frame by updateWindMillPosition
	 * and kept in [0, 360).
	 */
	private float curBladeAngle = 0;
	private boolean isLightning = false;
	/**
	 * noFetchCount counts view-timer ticks toward a fetch attempt; a lastFetchTime of 0 makes the
	 * first ten-minute check pass at once.
	 */
	private int noFetchCount = 0;
	private long lastFetchTime = 0;
	private String weatherName;
	private String weatherState;
	private String temperature_Max;
	private String temperature_Min;
	private String temperature;
	private WindMill windMill1;
	private WindMill windMill2;
	private WindMill windMill3;
	float poleX1, poleY1, poleX2, poleY2, poleX3, poleY3;
	private String srHour;
	private String ssHour;
	private long sunRiseTime, sunSetTime;
	/**
	 * In Auto season mode these count frames between season checks: the first check comes after 20
	 * frames and the later ones every 100.
	 */
	private int seasonCheckCounter = 0;
	private int seasonLimit = 20;
	private String curSeason;
	private String prevSeason;
	/**
	 * Frame counter that picks the info-panel page; each page spans a band of 60 counts, and the
	 * text block in updateScreen moves it.
	 */
	private int infoCounter = 0;
	private Paint whitePaint;
	private Paint greyPaint;
	private Paint rainPaint;
	private String userSeason = null;
	/**
	 * Set by setSeason and cleared by updateScreen after it reloads the season bitmaps, so the
	 * bitmaps are decoded on the drawing thread.
	 */
	private boolean userChangeSeason = false;
	private CustomFilter customFilter;
	/**
	 * Time the current info page began; pages move on once more than 3 s have passed.
	 */
	private long lastDisplayTime = 0;
	/**
	 * Once set, the location dialog is not built again; nothing in this class sets it back to
	 * false.
	 */
	private boolean preWarn = false;
	private boolean noService = false;
	/**
	 * Starts true, so "Acquiring internet..." shows until the view timer's first connectivity
	 * check.
	 */
	private boolean noInternet = true;
	/**
	 * True from the moment a fetch is started until its data is consumed; staleCount counts the
	 * view-timer ticks spent waiting in between.
	 */
	private boolean runningFetchData = false;
	private int staleCount = 0;
	/**
	 * Starts true so that the first view-timer ticks may fetch before the data timer has run.
	 */
	private boolean timeIsUp = true;
	/**
	 * A weather id that, when non-null, overrides both the live and the history weather;
	 * timeTravelTo and forceWeather set it.
	 */
	private String userWeather;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DrawView(Context context, int width, int height, String useason) {
		// width and height are the drawing area used for all layout; useason is the season mode,
		// one of "Auto", "Spring", "Summer", "Authum" or "Winter", and any other string falls back
		// to spring.
		super(context);
		contxt = context;

		sh = getHolder();

		// Shared cloud paints for the white, grey and dark cloud types, with alphas 240, 245 and
		// 255; each frame replaces their colour filter.
		whitePaint = new Paint();
		whitePaint.setAlpha(240);
		greyPaint = new Paint();
		greyPaint.setAlpha(245);
		rainPaint = new Paint();
		rainPaint.setAlpha(255);

		// Both moon images are decoded here because the hemisphere, read in initData, decides
		// which one is kept and which is recycled.
		pole = BitmapFactory.decodeResource(contxt.getResources(),
				R.drawable.pole);
		southMoon = BitmapFactory.decodeResource(contxt.getResources(),
				R.drawable.southmoon);
		northMoon = BitmapFactory.decodeResource(contxt.getResources(),
				R.drawable.northmoon);
		moon = null;
		// noFetched true keeps the view timer's fetch path open until DataFetcher first reports
		// data.
		noFetched = true;
		userSeason = useason;
		// Stores the size, loads the season backgrounds and picks the moon; the first frame then
		// finds every bitmap present.
		initData(width, height);

	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void destroy() {
		// Unlike pause, this keeps the cancelled Timer references in their fields, so a later
		// resume's null checks start no new timers.
		mHandler.removeCallbacks(mDrawScreen);
		if (dataTimer != null) {
			dataTimer.cancel();
			dataTimer.purge();
		}
		if (viewTimer != null) {
			viewTimer.cancel();
			viewTimer.purge();
		}
		// Recycles every bitmap this view holds; if frames continue, updateScreen finds them null
		// and reloads them through initData.
		cleanup();
		if (locManager != null) {
			locManager.stopUsingGPS();
		}
	}

	public void pause() {

		// Cleared first so that the posted timer-start runnables from resume and the repost at the
		// end of updateScreen both stop.
		mVisible = false;
		mHandler.removeCallbacks(mDrawScreen);
		if (dataTimer != null) {
			dataTimer.cancel();
			dataTimer.purge();
			// Nulling the cancelled timers lets the next resume schedule fresh ones.
			dataTimer = null;
		}
		if (viewTimer != null) {
			viewTimer.cancel();
			viewTimer.purge();
			viewTimer = null;
		}
		// Recycling here frees the bitmap memory while hidden; the next visible frame reloads
		// them.
		cleanup();
		if (locManager != null) {
			locManager.stopUsingGPS();
		}
	}

	public void resume() {
		// Both densities scale text sizes and offsets in the info panel and are read again on each
		// resume.
		mDensity = getResources().getDisplayMetrics().density;
		mScaledDensity = getResources().getDisplayMetrics().scaledDensity;

		// Fresh location and connectivity helpers on every resume; pause stops GPS on the previous
		// LocManager.
		locManager = new LocManager(contxt);
		conDetect = new ConnectionDetector(contxt);
		// Timers are started from posted runnables. The inner checks stop a second timer if
		// resume runs again before the post, and any timer if pause came first. The view timer
		// starts 2 s later.
		if (dataTimer == null) {
			final Handler dataHandler = new Handler();
			dataHandler.post(new Runnable() {
				public void run() {
					if (dataTimer == null && mVisible) {
						startDataTimer();
					}
				}
			});
		}
		if (viewTimer == null) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (viewTimer == null && mVisible) {
						startTimer();
					}
				}
			}, 2000);
		}
		// Set after the posts are queued; the posted runnables run later on this thread's looper,
		// so they see true unless pause came in between.
		mVisible = true;
		// Draws the first frame at once and starts the self-reposting frame loop.
		updateScreen();
	}

	/**
	 * Runs on the Timer's own thread every 5 s. It starts fetches when due, then moves any ready
	 * data from DataFetcher into this view's fields.
	 */
	public void startTimer() {
		viewTimer = new Timer();
		viewTask = new TimerTask() {
			public void run() {
				// The fetch path runs only before the first data arrives or after the data timer
				// has flagged that ten minutes have passed.
				if (noFetched || timeIsUp) {
					noFetchCount++;
					// Two qualifying ticks are needed, so with a 5 s period an attempt happens at
					// most every 10 s; the next check also needs ten minutes since the last data
					// arrived.
					if (noFetchCount >= 2) {
						long curTime = Calendar.getInstance()
								.getTimeInMillis();
						if (curTime - lastFetchTime >= (60 * 10 * 1000)) {
							// Cleared before the attempt so that, once data has arrived, the fetch
							// path stays closed until the data timer raises timeIsUp again.
							timeIsUp = false;
							if (conDetect != null) {
								if (conDetect.isConnectingToInternet()) {
									noInternet = false;
								} else {
									noInternet = true;
								}
							} else {
								noInternet = true;
							}
							if (locManager != null) {
								// With a location fix, the coordinates go to DataFetcher and the
								// reverse-geocoded address feeds the last info page; if neither
								// branch matches, noService keeps its previous value.
								if (locManager.canGetLocation) {
									noService = false;
									DataFetcher.setLocation(
											locManager.getLatitude(),
											locManager.getLongitude());
									address = locManager.getGeoData(
											locManager.getLatitude(),
											locManager.getLongitude());
								} else if (locManager.serviceNotAvailable()) {
									noService = true;
								}
							} else {
								noService = true;
							}
							// A fetch starts only with both internet and location;
							// runningFetchData then makes the panel show "Fetching data..." while
							// staleCount counts the wait.
							if (!noService && !noInternet) {
								runningFetchData = true;
								DataFetcher.runFetch();
							}
						}
						// Reset after every second tick, whether or not a fetch was tried.
						noFetchCount = 0;
					}
				}
				// Fresh current data is copied into the fields and then consumed, so the next tick
				// does not apply it twice; lastFetchTime marks when data arrived, not when it was
				// requested.
				if (DataFetcher.hasData()) {
					noFetched = false;
					lastFetchTime = Calendar.getInstance().getTimeInMillis();
					String weatherId = DataFetcher.getWeatherid();
					String country = DataFetcher.getCountry();
					String cloudiness = DataFetcher.getCloudiness();
					String temperature = DataFetcher.getTemperature();
					String temperature_Max = DataFetcher.getTemperature_max();
					String temperature_Min = DataFetcher.getTemperature_min();
					String windSpeed = DataFetcher.getWind_speed();
					String windBearing = DataFetcher.getWind_bearing();
					String windArcStart = DataFetcher.getWind_bearing_begin();
					String windArcEnd = DataFetcher.getWind_bearing_end();
					String humidity = DataFetcher.getHumidity();
					String pressure = DataFetcher.getPressure();
					String weatherName = DataFetcher.getWeathername();
					String weatherState = DataFetcher.getWeatherstate();
					String lastUpdate = DataFetcher.getLastupdate();
					SendDataInfo(country, weatherId, weatherName, weatherState,
							cloudiness, temperature, temperature_Max,
							temperature_Min, humidity, pressure, windSpeed,
							windBearing, windArcStart, windArcEnd, lastUpdate);
					DataFetcher.consumeData();
					runningFetchData = false;
					staleCount = 0;
				} else if (runningFetchData) {
					// Each tick spent waiting adds one; the panel shows the fetching notice only
					// while fewer than two ticks, about 10 s, have passed.
					staleCount++;
				}
				// New hourly data replaces the icons; with none new, the stored hourly info is
				// recalled once, while no icons exist yet.
				if (DataFetcher.hasDataHourly()) {
					ArrayList<String> wf = DataFetcher.getWeatherIconHourly();
					ArrayList<String> hf = DataFetcher.getWeatherHourHourly();
					SendDataInfoHourly(wf, hf);
					DataFetcher.consumeDataHourly();
				} else {
					if (wForeCast == null) {
						ArrayList<String> wf = DataFetcher
								.recallHourlyIconInfo();
						ArrayList<String> hf = DataFetcher
								.recallHourlyHourInfo();
						if(wf!=null){
							SendDataInfoHourly(wf, hf);
						}
					}
				}
				// Same pattern for history: fresh lists replace the old ones, otherwise stored
				// history is recalled once while wHistory is still null.
				if (DataFetcher.hasDataHistory()) {
					ArrayList<String> hw = DataFetcher.getWeatherIdHistory();
					ArrayList<String> hws = DataFetcher.getWindSHistory();
					ArrayList<String> hwd = DataFetcher.getWindDHistory();
					ArrayList<String> hc = DataFetcher.getCloudHistory();
					ArrayList<String> hta = DataFetcher.getTempAHistory();
					ArrayList<String> htl = DataFetcher.getTempLHistory();
					ArrayList<String> hth = DataFetcher.getTempHHistory();
					SendDataInfoHistory(hw, hws, hwd, hc, hta, htl, hth);
					DataFetcher.consumeDataHistory();
				} else {
					if (wHistory == null) {
						ArrayList<String> hw = DataFetcher.recallHistoryWeatherInfo();
						ArrayList<String> hws = DataFetcher.recallHistoryWindSInfo();
						ArrayList<String> hwd = DataFetcher.recallHistoryWindDInfo();
						ArrayList<String> hc = DataFetcher.recallHistoryCloudInfo();
						ArrayList<String> hta = DataFetcher.recallHistoryTempAInfo();
						ArrayList<String> htl = DataFetcher.recallHistoryTempLInfo();
						ArrayList<String> hth = DataFetcher.recallHistoryTempHInfo();
						if(hw!=null){
							SendDataInfoHistory(hw, hws, hwd, hc, hta, htl, hth);						
						}
					}
				}
			}
		};
		// First run is immediate, then every 5000 ms at a fixed rate on the timer thread.
		viewTimer.scheduleAtFixedRate(viewTask, 0, 5000);
	}

	/**
	 * Every ten minutes, starting at once, raises timeIsUp when ten minutes have passed since
	 * lastFetchTime and lowers it otherwise; the view timer reads the flag.
	 */
	public void startDataTimer() {
		dataTimer = new Timer();
		dataTask = new TimerTask() {
			public void run() {
				long curTime = Calendar.getInstance().getTimeInMillis();
				if (curTime - lastFetchTime >= (60 * 10 * 1000)) {
					timeIsUp = true;
				} else {
					timeIsUp = false;
				}
			}
		};
		dataTimer.scheduleAtFixedRate(dataTask, 0, 60 * 10 * 1000);
	}

	/**
	 * The new season is applied on the next drawn frame, not here, so bitmaps are decoded on the
	 * drawing thread.
	 */
	public void setSeason(String us) {
		userSeason = us;
		userChangeSeason = true;
	}

	/**
	 * newHr is minutes after local midnight, so 810 means 13:30. A UTC calendar is shifted by the
	 * local offset so its fields read local wall time, the time of day is set, and it is shifted
	 * back to give the UTC instant of that local time today; with an offset of +120 minutes, 13:30
	 * local becomes 11:30 UTC.
	 */
	public void timeTravelTo(int newHr, String aWeather) {
		// Offset in minutes at the current instant, including any daylight saving in effect now.
		int tz = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.add(Calendar.MINUTE, tz);
		// Year, month and day are set to the values they already hold; only the hour, minute and
		// second fields change.
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, newHr / 60);
		cal.set(Calendar.MINUTE, newHr % 60);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.MINUTE, -tz);
		offsetTime = cal.getTimeInMillis();
		userWeather = aWeather;
		// Existing clouds are freed and the list nulled, so the next frame rebuilds them from the
		// history cloudiness of the chosen hour.
		if (clouds != null && clouds.size() > 0) {
			int c;
			for (c = 0; c < clouds.size(); c++) {
				if (clouds.get(c).getCloud() != null
						&& !clouds.get(c).getCloud().isRecycled()) {
					clouds.get(c).destroyCloud();
				}
			}
		}
		clouds = null;
	}

	public void stopTimeTravel() {
		// Back to live time; clouds are freed so the next frame rebuilds them from the live
		// cloudiness.
		offsetTime = 0;
		if (clouds != null && clouds.size() > 0) {
			int c;
			for (c = 0; c < clouds.size(); c++) {
				if (clouds.get(c).getCloud() != null
						&& !clouds.get(c).getCloud().isRecycled()) {
					clouds.get(c).destroyCloud();
				}
			}
		}
		clouds = null;
	}

	public void forceWeather(String wid) {
		userWeather = wid;
	}

	private void prepareSeasonImg() {
		// userSeason must not be null, because equals is called on it. "Auto" follows the
		// hemisphere's current season, and each of the other named seasons loads a fixed set, with
		// unknown strings going to spring.
		if (userSeason.equals("Auto")) {
			if (DataFetcher.seasonState() == 1) {
				handleBGCurrentSeason();
			} else {
				handleBGCurrentSeason();
			}
		} else if (userSeason.equals("Spring")) {
			handleBGFixSeason(0);
		} else if (userSeason.equals("Summer")) {
			handleBGFixSeason(1);
		} else if (userSeason.equals("Authum")) {
			handleBGFixSeason(2);
		} else if (userSeason.equals("Winter")) {
			handleBGFixSeason(3);
		} else {
			handleBGFixSeason(0);
		}
	}

	/**
	 * Recycles the old backgrounds before decoding the new ones. bg2 is a mirrored copy of bg1, so
	 * the two can be placed side by side with matching edges on either side.
	 */
	private void handleBGFixSeason(int seasonType) {
		if (bg1 != null) {
			if (!bg1.isRecycled())
				bg1.recycle();
			bg1 = null;
		}
		if (bg2 != null) {
			if (!bg2.isRecycled())
				bg2.recycle();
			bg2 = null;
		}
		// Both -1 and 0 select spring.
		if (seasonType == -1 || seasonType == 0) {
			curSeason = "Spring";
			bg1 = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.springfield);
			tree = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.springsummertree);
		} else if (seasonType == 1) {
			curSeason = "Summer";
			bg1 = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.summerfield);
			tree = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.springsummertree);
		} else if (seasonType == 2) {
			curSeason = "Authum";
			bg1 = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.authumfield);
			tree = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.authumtree);
		} else {
			curSeason = "Winter";
			bg1 = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.winterfield);
			tree = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.wintertree);
		}
		if (bg1 != null) {
			bg2 = flipBitmap(bg1);
		}
		// Keeps prevSeason in step with the fixed season, so a later switch to Auto compares
		// against what is on screen.
		prevSeason = curSeason;
	}

	/**
	 * Reloads the backgrounds only when the hemisphere's season has changed or a background bitmap
	 * is missing; the season name comes from SeasonTable for DataFetcher's hemisphere.
	 */
	private void handleBGCurrentSeason() {
		boolean needChgSeason = false;
		curSeason = SeasonTable.getCurrentSeason(DataFetcher.getHemisphere());
		if (prevSeason == null) {
			prevSeason = curSeason;
			needChgSeason = true;
		} else {
			if (!prevSeason.equals(curSeason)) {
				prevSeason = curSeason;
				needChgSeason = true;
			}
		}
		if (bg1 == null || bg2 == null) {
			needChgSeason = true;
		}
		if (needChgSeason) {
			if (bg1 != null) {
				if (!bg1.isRecycled())
					bg1.recycle();
				bg1 = null;
			}
			if (bg2 != null) {
				if (!bg2.isRecycled())
					bg2.recycle();
				bg2 = null;
			}

			if (curSeason.equals("Spring")) {
				bg1 = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.springfield);
				tree = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.springsummertree);
			} else if (curSeason.equals("Summer")) {
				bg1 = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.summerfield);
				tree = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.springsummertree);
			} else if (curSeason.equals("Authum")) {
				bg1 = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.authumfield);
				tree = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.authumtree);
			} else {
				bg1 = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.winterfield);
				tree = BitmapFactory.decodeResource(contxt.getResources(),
						R.drawable.wintertree);
			}

			if (bg1 != null) {
				bg2 = flipBitmap(bg1);
			}
		}
	}

	/**
	 * Resets the frame counters, stores the size, reloads any bitmap that was recycled, keeps the
	 * moon for the current hemisphere and recycles the other.
	 */
	private void initData(int width, int height) {
		seasonCheckCounter = 0;
		seasonLimit = 20;
		infoCounter = 0;

		scnWidth = width;
		scnHeight = height;

		if (pole == null) {
			pole = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.pole);
		}
		if (bg1 == null || bg2 == null || tree == null) {
			prepareSeasonImg();
		}

		if (southMoon == null) {
			southMoon = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.southmoon);
		}
		if (northMoon == null) {
			northMoon = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.northmoon);
		}

		// Any hemisphere value other than "North" selects the south image; getHemisphere must not
		// return null here.
		if (DataFetcher.getHemisphere().equals("North")) {
			// moon aliases the chosen image, so cleanup's isRecycled checks keep a second recycle
			// call off the same bitmap.
			moon = northMoon;
			if (southMoon != null) {
				if (!southMoon.isRecycled())
					southMoon.recycle();
				southMoon = null;
			}
		} else {
			moon = southMoon;
			if (northMoon != null) {
				if (!northMoon.isRecycled())
					northMoon.recycle();
				northMoon = null;
			}
		}
		customFilter = new CustomFilter();

		// Clouds and stars are rebuilt on the next frame for the possibly new dimensions.
		clouds = null;
		stars = null;
	}

	private void cleanup() {
		if (bg1 != null) {
			if (!bg1.isRecycled())
				bg1.recycle();
			bg1 = null;
		}
		if (bg2 != null) {
			if (!bg2.isRecycled())
				bg2.recycle();
			bg2 = null;
		}
		if (southMoon != null) {
			if (!southMoon.isRecycled())
				southMoon.recycle();
			southMoon = null;
		}
		if (northMoon != null) {
			if (!northMoon.isRecycled())
				northMoon.recycle();
			northMoon = null;
		}
		// moon points to one of the two moon images already handled above, so its isRecycled check
		// is normally true by this point.
		if (moon != null) {
			if (!moon.isRecycled())
				moon.recycle();
			moon = null;
		}
		if (clippedMoon != null) {
			if (!clippedMoon.isRecycled())
				clippedMoon.recycle();
			clippedMoon = null;
		}
		// Each cloud frees its own bitmap through destroyCloud.
		if (clouds != null && clouds.size() > 0) {
			int c;
			for (c = 0; c < clouds.size(); c++) {
				if (clouds.get(c).getCloud() != null
						&& !clouds.get(c).getCloud().isRecycled()) {
					clouds.get(c).destroyCloud();
				}
			}
		}
		clouds = null;
		if (pole != null) {
			if (!pole.isRecycled())
				pole.recycle();
			pole = null;
		}
		if (tree != null) {
			if (!tree.isRecycled())
				tree.recycle();
			tree = null;
		}
		if (wForeCast != null) {
			if(wForeCast.size()>0){
				for(int i=0;i<wForeCast.size();i++){
					if(wForeCast.get(i)!=null&&!wForeCast.get(i).isRecycled()){
						wForeCast.get(i).recycle();
					}
				}
			}
			wForeCast = null;
		}
		wForeCastHour = null;
		
		rains = null;
		snows = null;
		// The -1 types and the empty cloudiness force rain, snow, mist and clouds to rebuild once
		// drawing resumes.
		prevMistType = -1;
		prevCloudiness = "";
		prevRainType = -1;
		prevSnowType = -1;
		seasonCheckCounter = 0;
	}

	/**
	 * Posted on mHandler by updateScreen itself to schedule the next frame.
	 */
	private final Runnable mDrawScreen = new Runnable() {
		public void run() {
			updateScreen();
		}
	};
	/**
	 * True until the view timer sees the first data from DataFetcher.
	 */
	private boolean noFetched;

	/**
	 * Draws one frame and reposts itself while visible. Layers go sky, horizon glow, stars, halo,
	 * sun, moon, clouds, land, tree, windmills, rain, snow, mist, lightning and text, each
	 * covering those before. Holding the lock keeps SendDataInfoHourly from swapping the icon list
	 * mid-frame.
	 */
	private synchronized void updateScreen() {
		// Wall time for pacing the info pages.
		long curDisplayTime = Calendar.getInstance().getTimeInMillis();

		if (mVisible) {
			if (sh.getSurface().isValid()) {

				if (userChangeSeason) {
					prepareSeasonImg();
					userChangeSeason = false;
				}
				// If any bitmap is missing, as after pause, initData reloads it; the frame is
				// drawn only when all are present on the second check.
				if (bg1 != null && bg2 != null && moon != null && tree != null
						&& pole != null) {
					if (userSeason.equals("Auto")) {
						seasonCheckCounter++;
						if (seasonCheckCounter >= seasonLimit) {
							handleBGCurrentSeason();
							seasonCheckCounter = 0;
							seasonLimit = 100;
						}
					}
				} else {
					initData(scnWidth, scnHeight);
				}
				if (bg1 != null && bg2 != null && moon != null && tree != null
						&& pole != null) {
					float moonstartPositionX = 0;
					float sunStage = 0;
					float sunRadius;
					// Sun radius is 60/282 of the smaller screen side in integer math; a 1080-wide
					// portrait screen gives 64800 / 282 = 229.
					if (scnWidth <= scnHeight) {
						sunRadius = scnWidth * 60 / 282;
					} else {
						sunRadius = scnHeight * 60 / 282;
					}

					// Horizon line at half the land image's height above the bottom; with a height
					// of 1920 and a land image of 600, it is 1620.
					float sunEndPositionY = scnHeight - bg1.getHeight() / 2;
					int curStep = 0;
					int moonStep = 0;
					// Full vertical travel of the sun from the horizon to the top, plus its
					// radius; with the numbers above, 1620 + 229 = 1849.
					int totalStep = (int) (sunEndPositionY + sunRadius);
					int curSecond = 0;
					float haloRadius = sunRadius;
					int rainType = -1;
					int snowType = -1;
					int mistType = -1;
					double curBearing;
					double moonAzimuth;
					double curElevation, curAppElevation;
					double moonElevation;
					float landX1 = 0;
					float landX2 = landX1 + bg1.getWidth();
					boolean isStar = false;

					// The moon call receives SunCalc's right ascension and declination as
					// arguments, so getSunPosition must run first. Elevations are then read from
					// the calculators' stored results, and a bearing of -1 or less is treated as
					// no position, which switches to clock-based fallbacks.
					if (offsetTime > 0) {
						Calendar cal = Calendar
								.getInstance(TimeZone.getTimeZone("UTC"));
						cal.setTimeInMillis(offsetTime);
						curBearing = SunCalc.getSunPosition(cal.getTime(),
								DataFetcher.getLong(), DataFetcher.getLat(),
								iPressure, iTemperature);
						moonAzimuth = MoonCalc
								.calculateMoonPosition(cal.getTime(),
										DataFetcher.getLong(),
										DataFetcher.getLat(),
										DataFetcher.getHemisphere(),
										SunCalc.getSunRA(), SunCalc.getSunDec());
					} else {
						curBearing = SunCalc.getSunPosition(null,
								DataFetcher.getLong(), DataFetcher.getLat(),
								iPressure, iTemperature);
						moonAzimuth = MoonCalc.calculateMoonPosition(null,
								DataFetcher.getLong(), DataFetcher.getLat(),
								DataFetcher.getHemisphere(), SunCalc.getSunRA(),
								SunCalc.getSunDec());
					}
					curElevation = SunCalc.getElevation();
					curAppElevation = SunCalc.getApparentElevation();
					moonElevation = MoonCalc.getMoonElevation();

					// The land image spans 360 degrees and is shifted so the current bearing sits
					// at screen centre. With a width of 3600, bearing 90 and scnWidth 1080, landX1
					// = -900 + 540 = -360, and the mirror goes at -360 + 3600 = 3240. When landX1
					// > 0, the mirror goes to the left to fill the gap.
					if (curBearing > -1) {
						landX1 = 0 - bg1.getWidth() / 360F * (float) curBearing
								+ scnWidth / 2;
						if (landX1 > 0)
							landX2 = landX1 - bg2.getWidth();
						else {
							landX2 = landX1 + bg1.getWidth();
						}
					}
					this.sunRise = SunCalc.getSunRiseTime();
					this.sunSet = SunCalc.getSunSetTime();
					try {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						Calendar cal = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						// In live mode this is simply the current UTC time, as offsetTime is 0.
						if (offsetTime == 0) {
							cal.setTime(new Date());
							time = cal.getTimeInMillis() + offsetTime * 60 * 1000;
						} else {
							cal.setTimeInMillis(offsetTime);
							time = offsetTime;
						}
						cal.setTimeInMillis(time);
						// Seconds since UTC midnight, used when there is no bearing to scroll the
						// land by time of day.
						curSecond = cal.get(Calendar.HOUR_OF_DAY) * 3600
								+ cal.get(Calendar.MINUTE) * 60
								+ cal.get(Calendar.SECOND);

						// With no SunCalc times, sunrise becomes local 07:00 and sunset local
						// 19:00 of the same day. At UTC hour 10 with offset +2, the sunrise shift
						// is 7 - 10 - 2 = -5 hours, giving 05:00 UTC.
						if (("" + sunRise).equals("") || ("" + sunSet).equals("")) {
							method = "OL";
							cal.add(Calendar.HOUR, 7
									- cal.get(Calendar.HOUR_OF_DAY)
									- UnitUtil.getCurrentTimezoneOffset());
							sunRise = format.format(cal.getTime());
							cal.setTimeInMillis(time);
							cal.add(Calendar.HOUR, 19
									- cal.get(Calendar.HOUR_OF_DAY)
									- UnitUtil.getCurrentTimezoneOffset());
							sunSet = format.format(cal.getTime());
						}
						// Rise and set are parsed as UTC; the branches below build the local
						// label, so UTC hour 3 at offset -5 gives "22:" and hour 8 at +1 gives
						// "09:".
						cal.setTime(format.parse(sunRise));
						// local hour of sunrise, wrapped into 0..23
						if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() < 0) {
							srHour = (24 + cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
									.getCurrentTimezoneOffset()) + ":";
						} else if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() >= 0
								&& cal.get(Calendar.HOUR_OF_DAY)
										+ UnitUtil.getCurrentTimezoneOffset() < 10) {
							srHour = "0"
									+ (cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
											.getCurrentTimezoneOffset()) + ":";
						} else if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() > 23) {
							srHour = "0"
									+ (cal.get(Calendar.HOUR_OF_DAY)
											+ UnitUtil
													.getCurrentTimezoneOffset() - 24)
									+ ":";
						} else {
							srHour = (cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
									.getCurrentTimezoneOffset()) + ":";
						}
						// Minutes are zero-padded, so 6:05 shows as "06:05".
						if (cal.get(Calendar.MINUTE) < 10) {
							srHour += "0" + cal.get(Calendar.MINUTE);
						} else {
							srHour += cal.get(Calendar.MINUTE);
						}
						// Sunrise instant in UTC milliseconds, used for sunStage.
						sunRiseTime = cal.getTimeInMillis();
						cal.setTime(format.parse(sunSet));
						// Sunset label, built with the same wrap and padding as the sunrise label.
						if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() < 0) {
							ssHour = (24 + cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
									.getCurrentTimezoneOffset()) + ":";
						} else if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() >= 0
								&& cal.get(Calendar.HOUR_OF_DAY)
										+ UnitUtil.getCurrentTimezoneOffset() < 10) {
							ssHour = "0"
									+ (cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
											.getCurrentTimezoneOffset()) + ":";
						} else if (cal.get(Calendar.HOUR_OF_DAY)
								+ UnitUtil.getCurrentTimezoneOffset() > 23) {
							ssHour = "0"
									+ (cal.get(Calendar.HOUR_OF_DAY)
											+ UnitUtil
													.getCurrentTimezoneOffset() - 24)
									+ ":";
						} else {
							ssHour = (cal.get(Calendar.HOUR_OF_DAY) + UnitUtil
									.getCurrentTimezoneOffset()) + ":";
						}
						if (cal.get(Calendar.MINUTE) < 10) {
							ssHour += "0" + cal.get(Calendar.MINUTE);
						} else {
							ssHour += cal.get(Calendar.MINUTE);
						}

						sunSetTime = cal.getTimeInMillis();

						// Once the time since sunrise reaches the fixed threshold, both instants
						// move forward one day so sunStage counts toward the next sunrise.
						if (time - sunRiseTime >= 85680000L) {
							method = "OL-NOAA";
							sunRiseTime += 24 * 60 * 60 * 1000;
							sunSetTime += 24 * 60 * 60 * 1000;
						}
						// 0 at sunrise and 1 at sunset, below 0 before the rise and above 1 after
						// the set; with rise 06:00, set 18:00 and now 09:00 it is 0.25.
						sunStage = (float) (time - sunRiseTime)
								/ (sunSetTime - sunRiseTime);
						// With a bearing, height follows apparent elevation: sin(30°) × 1849 = 924
						// px above the horizon, while -10° gives (cos - 1) × 1849 = -28, just
						// below the horizon.
						if (curBearing > -1) {
							if (curAppElevation >= 0) {
								curStep = (int) (Math
										.sin(Math.toRadians(curAppElevation)) * totalStep);
							} else {
								curStep = (int) ((Math.cos(Math
										.toRadians(curAppElevation)) - 1) * totalStep);
							}

							// The halo shrinks toward sunset and stays at a fixed margin in the
							// low-elevation band; in the morning, with sunStage 0.3 and width
							// 1080, the halo radius is 229 + 1080 × 0.6 = 877.
							if (sunStage > 0.5F) {

								if (curElevation > 18) {
									haloRadius = sunRadius
											+ scnWidth * ((1 - sunStage) * 2);
								} else {
									if (curElevation > 0 && curElevation <= 18) {
										haloRadius = sunRadius + scnWidth * 0.2f;
									} else {
										haloRadius = sunRadius;
									}
								}
							} else {
								if (sunStage < 0.1F && sunStage > 0) {
									haloRadius = sunRadius + scnWidth
											* 0.2f;
								} else if (sunStage >= 0.1F) {
									haloRadius = sunRadius + scnWidth
											* (2 * sunStage);
								} else {
									haloRadius = sunRadius;
								}
							}
						} else {
							// Without a bearing, height rises linearly to totalStep at sunStage
							// 0.5 and falls back by 1; sunStage 0.25 gives 2 × 0.25 × 1849 = 924.
							if (sunStage > 0.5F) {
								curStep = totalStep
										- (int) ((sunStage - 0.5f) * 2
												* totalStep);
								if (1 - sunStage < 0.15F && 1 - sunStage > 0) {
									haloRadius = sunRadius + scnWidth
											* 0.18f;
								} else {
									if (1 - sunStage >= 0.15F) {
										haloRadius = sunRadius + scnWidth
												* ((1 - sunStage) * 2.5f);
									} else {
										haloRadius = sunRadius;
									}
								}
							} else {
								curStep = (int) (2 * sunStage * totalStep);
								if (sunStage < 0.15F && 1 - sunStage > 0) {
									haloRadius = sunRadius + scnWidth
											* 0.2f;
								} else {
									if (1 - sunStage >= 0.15F) {
										haloRadius = sunRadius + scnWidth
												* (2.5f * sunStage);
									} else {
										haloRadius = sunRadius;
									}
								}
							}
						}
						// Moon height is linear in elevation, so 45 degrees places it halfway up
						// the travel.
						if (moonAzimuth > -1) {
							moonStep = (int) ((moonElevation / 90) * totalStep);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Top of the sun's bounding square; the sun is drawn centred one radius below
					// this.
					float startPositionY = sunEndPositionY - curStep;
					float moonstartPositionY = sunEndPositionY - moonStep;
					// Stars show only once the sun is more than 6 degrees below the horizon.
					if (curElevation < -6) {
						// night
						isStar = true;
					}

					// Both values come from the moon calculation run earlier in this frame.
					moonLux = MoonCalc.getMoonLux();
					isMoonWax = MoonCalc.getWax();

					// Moon x uses the same 360-degree scale as the land and gets landX1 added once
					// the land offset is final.
					moonstartPositionX = (float) ((bg1.getWidth() / 360F) * moonAzimuth);
					Path path = new Path();
					if (moonLux > 0) {
						// clip mask for the moon phase
						{
							path.reset();
							// For a waxing moon with moonLux below 50, the kept region runs from
							// the left edge to the left half of an ellipse inset by offSetX; at 20
							// % on a 200 px image, the strip is 40 px wide at mid height.
							if (isMoonWax) {

								float offSetX = (float) (moonLux
										* moon.getWidth() / 100);
								// Just at 50 %, an extra subpath is added; because 50 is not below
								// 50, the half-plus-ellipse shape below is added to the same path
								// as well.
								if (moonLux >= 50 && moonLux < 50.1) {
									path.moveTo(moon.getWidth() / 2,
											0);
									path.lineTo(0, 0);
									path.lineTo(0,
											moon.getHeight());
									path.lineTo(
											moon.getWidth(),
											moon.getHeight());
									path.lineTo(
											moon.getWidth() / 2,
											0);
									path.close();
								}
								if (moonLux < 50) {

									path.moveTo(moon.getWidth() / 2, 0);
									path.lineTo(0, 0);
									path.lineTo(0, moon.getHeight());
									path.lineTo(moon.getWidth() / 2,
											moon.getHeight());
									RectF oval = new RectF(offSetX, 0,
											moon.getWidth() - offSetX,
											moon.getHeight());
									path.arcTo(oval, 90, 180);
									path.close();
								} else {
									path.moveTo(moon.getWidth() / 2,
											moon.getHeight());
									path.lineTo(0, moon.getHeight());
									path.lineTo(0, 0);
									path.lineTo(moon.getWidth() / 2, 0);
									RectF oval = new RectF(moon.getWidth()
											- offSetX, 0, offSetX,
											moon.getHeight());
									path.arcTo(oval, 270, 180);
									path.lineTo(moon.getWidth(),
											moon.getHeight());
									path.close();
								}

							} else {

								// Waning is the mirror image: the same shapes are built from the
								// right edge.
								float offSetX = (float) (moonLux
										* moon.getWidth() / 100);

								if (moonLux >= 50 && moonLux < 50.1) {
									path.moveTo(moon.getWidth() / 2,
											0);
									path.lineTo(moon.getWidth(), 0);
									path.lineTo(
											moon.getWidth(),
											moon.getHeight());
									path.lineTo(
											moon.getWidth() / 2,
											moon.getHeight());
									path.lineTo(
											moon.getWidth() / 2,
											0);
									path.close();
								}
								if (moonLux < 50) {

									path.moveTo(moon.getWidth() / 2,
											moon.getHeight());
									path.lineTo(moon.getWidth(),
											moon.getHeight());
									path.lineTo(moon.getWidth(), 0);
									path.lineTo(moon.getWidth() / 2, 0);
									RectF oval = new RectF(offSetX, 0,
											moon.getWidth() - offSetX,
											moon.getHeight());
									path.arcTo(oval, 270, 180);
									path.lineTo(moon.getWidth() / 2,
											moon.getHeight());
									path.close();
								} else {
									path.moveTo(moon.getWidth() / 2, 0);
									path.lineTo(moon.getWidth(), 0);
									path.lineTo(moon.getWidth(),
											moon.getHeight());
									path.lineTo(moon.getWidth() / 2,
											moon.getHeight());
									RectF oval = new RectF(moon.getWidth()
											- offSetX, 0, offSetX,
											moon.getHeight());
									path.arcTo(oval, 90, 180);
									path.close();
								}
							}

							// A new masked bitmap is made and then rotated by the azimuth in
							// degrees; both are created on every frame the moon is lit.
							clippedMoon = clipTheMoon(moon, path);
							clippedMoon = RotateBitmap(clippedMoon,
									(float) moonAzimuth);
						}

					} else {
						clippedMoon = null;
					}

					// Without a bearing, the land scrolls by time of day, one full image width per
					// 24 h; at UTC noon with width 3600 and scnWidth 1080, landX1 = -1800 + 540 =
					// -1260.
					if (curBearing <= -1) {
						landX1 = 0 - bg1.getWidth() / (24 * 60 * 60F)
								* curSecond + scnWidth / 2;
						if (landX1 > 0)
							landX2 = landX1 - bg2.getWidth();
						else {
							landX2 = landX1 + bg1.getWidth();
						}

					}
					double activeBearing = curBearing;
					// At night with the moon up, the land follows the moon's azimuth instead, and
					// activeBearing carries that azimuth to the wind-relative particle motion.
					if (curElevation < -6 && moonElevation > 0) {
						// it's night, move land by moon bearing
						landX1 = 0 - bg1.getWidth() / 360F * (float) moonAzimuth
								+ scnWidth / 2;
						if (landX1 > 0)
							landX2 = landX1 - bg2.getWidth();
						else {
							landX2 = landX1 + bg1.getWidth();
						}
						activeBearing = moonAzimuth;
					}
					moonstartPositionX += landX1;
					// The local hour of the travel moment indexes the history lists. Results are
					// wrapped into 0..23, so 25 becomes 1 and -3 becomes 21, and wind is taken
					// only when both lists reach that index.
					if (offsetTime != 0) {
						int index = UnitUtil.getHrFromMillsec(offsetTime - 
								UnitUtil.getCurrentTimezoneOffset()*60*60*1000);
						index = index + UnitUtil.getCurrentTimezoneOffset();
						if (index >= 24)
							index = index % 24;
						else if (index < 0)
							index += 24;
						if (windSHistory != null && windDHistory != null
								&& index < windSHistory.size()
								&& index < windDHistory.size()) {
							windSpeed = windSHistory.get(index);
							windBearing = windDHistory.get(index);
						}
					}
					boolean needCloud = false;
					// Live mode uses the fetched cloudiness; time travel replaces the cloudiness
					// field with the history value for that hour.
					if (offsetTime == 0) {
						if (cloudiness != null && !cloudiness.equals("")
								&& Float.parseFloat(cloudiness) > 0) {
							needCloud = true;
						}
					} else {
						int index = UnitUtil.getHrFromMillsec(offsetTime - 
								UnitUtil.getCurrentTimezoneOffset()*60*60*1000);
						index = index + UnitUtil.getCurrentTimezoneOffset();
						if (index >= 24)
							index = index % 24;
						else if (index < 0)
							index += 24;
						if (cloudHistory != null && index < cloudHistory.size()) {
							cloudiness = cloudHistory.get(index);
							if (cloudiness != null && !cloudiness.equals("")
									&& Float.parseFloat(cloudiness) > 0) {
								needCloud = true;
							}
						}
					}
					// When cloudiness is still the same string object the clouds were built from
					// and clouds exist, rebuilding is skipped.
					if (needCloud && prevCloudiness == cloudiness
							&& clouds != null)
						needCloud = false;
					if (needCloud) {
						prevCloudiness = cloudiness;
						if (clouds != null && clouds.size() > 0) {
							int c;
							for (c = 0; c < clouds.size(); c++) {
								if (clouds.get(c).getCloud() != null
										&& !clouds.get(c).getCloud()
												.isRecycled()) {
									clouds.get(c).destroyCloud();
								}
							}
						}
						// The number of half-width by sixth-height boxes that fill the screen,
						// doubled; 1080 × 1920 gives 2073600 / 172800 = 12, then 24. Cloudiness 50
						// then makes 12 clouds.
						int maxCloudArea = (scnWidth * scnHeight)
								/ ((scnWidth / 2) * ((scnHeight / 6))) * 2;
						int totalCloud = 1;
						if (cloudiness == null) {
							totalCloud = 1;
						} else {
							totalCloud = (int) ((Float.parseFloat(cloudiness) / 100) * maxCloudArea);
						}
						int cloudType = 0; // 0 = white, 1 = grey, 2 = dark
						if (weatherid == null) {
							cloudType = 0;
						} else {
							// Ids starting with 2 or 7 make dark clouds, those starting with 3, 5
							// or 6 grey, and all others white.
							if (weatherid.startsWith("2")
									|| weatherid.startsWith("7")) {
								cloudType = 2;
							} else if (weatherid.startsWith("3")
									|| weatherid.startsWith("5")
									|| weatherid.startsWith("6")) {
								cloudType = 1;
							} else {
								cloudType = 0;
							}
						}
						clouds = new ArrayList<CloudStruc>();
						for (int c = 0; c < totalCloud; c++) {
							CloudStruc cloud = new CloudStruc(contxt, new Rect(
									0, 0, scnWidth / 2, scnHeight / 6),
									cloudType);
							clouds.add(cloud);
						}
					}

					if (clouds != null && clouds.size() > 0 && bg1 != null) {
						updateCloudPosition(windSpeed, windBearing,
								activeBearing);
					}

					// Precedence: forced weather, then the live id, then the history id for the
					// travel hour, clamped to the last entry when the list is shorter.
					if (userWeather != null) {
						weatherid = userWeather;
					} else {
						if (offsetTime == 0) {
							weatherid = activeWeather;
						} else {
							if (wHistory != null) {
								int index = UnitUtil.getHrFromMillsec(offsetTime - 
										UnitUtil.getCurrentTimezoneOffset()*60*60*1000);
								index = index + UnitUtil.getCurrentTimezoneOffset();
								if (index >= 24)
									index = index % 24;
								else if (index < 0)
									index += 24;
								if (index > wHistory.size() - 1)
									index = wHistory.size() - 1;
								weatherid = wHistory.get(index);
							} else {
								weatherid = activeWeather;
							}
						}
					}

					if (weatherid != null) {
						int totalRainDrop = 0;
						// Earlier prefixes win, so "501" matches before "51". Ids starting 611,
						// 612, 615 and 616 set a rain type here and a snow type below, giving both
						// rain and snow.
						if (weatherid.startsWith("30")) {
							rainType = 0;
							totalRainDrop = 10;
						} else if (weatherid.startsWith("31")
								|| weatherid.startsWith("32")) {
							rainType = 0;
							totalRainDrop = 20;
						} else if (weatherid.startsWith("500")
								|| weatherid.startsWith("611")
								|| weatherid.startsWith("612")
								|| weatherid.startsWith("615")
								|| weatherid.startsWith("616")) {
							rainType = 1;
							totalRainDrop = 30;
						} else if (weatherid.startsWith("501")) {
							rainType = 1;
							totalRainDrop = 50;
						} else if (weatherid.startsWith("502")
								|| weatherid.startsWith("503")
								|| weatherid.startsWith("504")) {
							rainType = 2;
							totalRainDrop = 80;
						} else if (weatherid.startsWith("51")
								|| weatherid.startsWith("52")
								|| weatherid.startsWith("53")) {
							rainType = 3;
							totalRainDrop = 100;
						} else if (weatherid.startsWith("20")) {
							rainType = 4;
							totalRainDrop = 150;
						} else if (weatherid.startsWith("21")
								|| weatherid.startsWith("22")
								|| weatherid.startsWith("23")) {
							rainType = 5;
							totalRainDrop = 150;
						} else {
							rainType = -1;
						}
						// Drops are rebuilt only when the rain type changes or the list is
						// missing; the count is fixed by the type.
						if (rainType > -1) {
							if (prevRainType != rainType) {
								prevRainType = rainType;
								rains = new ArrayList<RainStruc>();
								int r;
								for (r = 0; r < totalRainDrop; r++) {
									RainStruc rain = new RainStruc(rainType,
											scnWidth, scnHeight);
									rains.add(rain);
								}
							} else {
								if (rains == null) {
									rains = new ArrayList<RainStruc>();
									int r;
									for (r = 0; r < totalRainDrop; r++) {
										RainStruc rain = new RainStruc(
												rainType, scnWidth, scnHeight);
										rains.add(rain);
									}
								}
							}
							// Types 4 and 5 get a lightning object, which lives until its stages
							// run out during drawing.
							if (rainType >= 4) { // thunderstorm
								if (lightnings == null) {
									lightnings = new LightningStruc(rainType,
											scnWidth, scnHeight);
									lightningFreqIndex = -1;
									lightningstage = -1;
								}
							}
						} else {
							rains = null;
						}

						// Snow follows the same rule; "62" sets type 3 with no flakes, so its list
						// stays empty and nothing is drawn.
						int totalSnowDrop = 0;
						if (weatherid.startsWith("600")) {
							snowType = 0;
							totalSnowDrop = 80;
						} else if (weatherid.startsWith("601")) {
							snowType = 1;
							totalSnowDrop = 150;
						} else if (weatherid.startsWith("602")
								|| weatherid.startsWith("611")
								|| weatherid.startsWith("612")
								|| weatherid.startsWith("615")
								|| weatherid.startsWith("616")) {
							snowType = 2;
							totalSnowDrop = 200;
						} else if (weatherid.startsWith("62")) {
							snowType = 3;
						} else {
							snowType = -1;
						}
						if (snowType > -1) {
							if (prevSnowType != snowType) {
								prevSnowType = snowType;
								snows = new ArrayList<SnowStruc>();
								int r;
								for (r = 0; r < totalSnowDrop; r++) {
									SnowStruc snow = new SnowStruc(snowType,
											scnWidth, scnHeight);
									snows.add(snow);
								}
							} else {
								if (snows == null) {
									snows = new ArrayList<SnowStruc>();
									int r;
									for (r = 0; r < totalSnowDrop; r++) {
										SnowStruc snow = new SnowStruc(
												snowType, scnWidth, scnHeight);
										snows.add(snow);
									}
								}
							}
						} else {
							snows = null;
						}

						// totalMist is later spliced into the colour string as the two alpha hex
						// digits, so 80 becomes "#80f2ffff".
						if (weatherid.startsWith("701")) {
							mistType = 1;
						} else if (weatherid.startsWith("72")) {
							mistType = 2;
						} else if (weatherid.startsWith("74")) {
							mistType = 3;
						} else {
							mistType = -1;
						}
						if (mistType > 0) {
							if (prevMistType != mistType) {
								prevMistType = mistType;
								if (mistType == 1) {
									totalMist = 60;
								} else if (mistType == 2) {
									totalMist = 80;
								} else {
									totalMist = 99;
								}
							}
						} else {
							totalMist = 0;
						}
					}

					// Particles move before the draw, using the wind values and the bearing the
					// land is scrolled by.
					if (rains != null) {
						updateRainPosition(windSpeed, windBearing, activeBearing);
					}
					if (snows != null) {
						updateSnowPosition(windSpeed, windBearing, activeBearing);
					}

					// Twenty stars are placed once inside the sky area above the land image.
					if (stars == null) {
						if (bg1 != null) {
							stars = new ArrayList<StarStruct>();
							for (int s = 0; s < 20; s++) {
								StarStruct star = new StarStruct(new Rect(0, 0,
										scnWidth, scnHeight - bg1.getHeight()));
								stars.add(star);
							}
						}
					}

					// windmill
					boolean isWindMill = false;
					// -100 keeps unused pole positions off screen.
					poleX1 = -100;
					poleY1 = -100;
					poleX2 = -100;
					poleY2 = -100;
					poleX3 = -100;
					poleY3 = -100;
					if (pole != null) {
						// With a bearing, poles sit at bearings 250, 300 and 350 on the land
						// strip; without one, they sit at fixed times of day on the clock scale,
						// shifted by the same land offset.
						if (curBearing > -1) {
							poleX1 = bg1.getWidth() / 360F * 250;

							poleX2 = bg1.getWidth() / 360F * 300;
							
							poleX3 = bg1.getWidth() / 360F * 350;
						} else {
							poleX1 = 68400000F * bg1.getWidth()
									/ (24 * 60 * 60 * 1000F);
							poleX2 = 69300000F * bg1.getWidth()
									/ (24 * 60 * 60 * 1000F);
							poleX3 = 70200000F * bg1.getWidth()
									/ (24 * 60 * 60 * 1000F);
						}
						poleX1 += landX1;
						poleX2 += landX1;
						poleX3 += landX1;
						// Pole bottoms rest 10 % of the way from the horizon down to the screen
						// bottom; with a horizon at 1620 on a 1920 screen, that is 1650.
						poleY1 = (float) (sunEndPositionY
								+ ((scnHeight - sunEndPositionY) * 0.1) - pole
								.getHeight());
						poleY2 = poleY1;
						poleY3 = poleY1;
						if ((poleX1 >= 0 && poleX1 <= scnWidth)
								|| (poleX2 >= 0 && poleX2 <= scnWidth)
								|| (poleX3 >= 0 && poleX3 <= scnWidth)) {
							isWindMill = true;
						}
						// A windmill object is made the first time its pole is on screen and is
						// then kept and drawn on later frames.
						if (isWindMill) {
							if (poleX1 >= 0 && poleX1 <= scnWidth) {
								if (windMill1 == null)
									windMill1 = new WindMill(
											pole.getHeight() / 2F);
							}
							if (poleX2 >= 0 && poleX2 <= scnWidth) {
								if (windMill2 == null)
									windMill2 = new WindMill(
											pole.getHeight() / 2F);
							}
							if (poleX3 >= 0 && poleX3 <= scnWidth) {
								if (windMill3 == null)
									windMill3 = new WindMill(
											pole.getHeight() / 2F);
							}
							updateWindMillPosition(windSpeed, windBearing,
									activeBearing);
						}
					}

					if (bg1 != null) {
						boolean chkAllProperDataExisted = true;
						
						// Every bitmap and the holder must exist before the canvas is locked.
						chkAllProperDataExisted &= (bg2 != null);
						
						chkAllProperDataExisted &= (sh != null);
						
						chkAllProperDataExisted &= (tree != null);
						
						chkAllProperDataExisted &= (moon != null);
						
						chkAllProperDataExisted &= (pole != null);
						
						if (chkAllProperDataExisted) {
							sh.setFormat(PixelFormat.RGBA_8888);
							// lockCanvas may return null, and then nothing is drawn or posted this
							// frame.
							Canvas canvas = sh.lockCanvas();

							if (canvas != null) {
								// Most layers share this ambient filter, built from sun elevation,
								// precipitation type and the lightning flag, so the whole scene
								// darkens or flashes together.
								Paint bPaint = new Paint();
								bPaint.setColorFilter(customFilter
										.ambientLighting(curElevation, rainType,
												snowType, isLightning));
								bPaint.setColor(0xFF0094FF);
								canvas.drawRect(0, 0, scnWidth, scnHeight,
										bPaint);

								// Between 0 and 18 degrees, a vertical gradient runs from
								// transparent just above the sun to opaque at the horizon, and its
								// colours step at 12, 8 and 4 degrees.
								if (curElevation >= 0 && curElevation < 18) {
									Paint horiPaint = new Paint(
											Paint.ANTI_ALIAS_FLAG);
									horiPaint
											.setColorFilter(customFilter
													.ambientLighting(
															curElevation,
															rainType,
															snowType,
															isLightning));
									horiPaint.setStyle(Paint.Style.FILL);
									horiPaint.setDither(true);
									if (curElevation > 12) {
										// normal
										horiPaint
												.setShader(new LinearGradient(
														0,
														startPositionY
																- (sunRadius / 2f),
														0,
														sunEndPositionY,
														Color.parseColor("#000094FF"),
														Color.parseColor("#FFFFF2CE"),
														Shader.TileMode.CLAMP));
									} else if (curElevation > 8) {
										horiPaint
												.setShader(new LinearGradient(
														0,
														startPositionY
																- (sunRadius / 2f),
														0,
														sunEndPositionY,
														Color.parseColor("#00FFF2CE"),
														Color.parseColor("#FFFFF091"),
														Shader.TileMode.CLAMP));
									} else if (curElevation > 4) {
										horiPaint
												.setShader(new LinearGradient(
														0,
														startPositionY
																- (sunRadius / 2f),
														0,
														sunEndPositionY,
														Color.parseColor("#00FFF091"),
														Color.parseColor("#FFFF530F"),
														Shader.TileMode.CLAMP));
									} else {
										horiPaint
												.setShader(new LinearGradient(
														0,
														startPositionY
																- (sunRadius / 2f),
														0,
														sunEndPositionY,
														Color.parseColor("#00601CFF"),
														Color.parseColor("#FFFF0400"),
														Shader.TileMode.CLAMP));
									}
									canvas.drawRect(0, 0, scnWidth,
											sunEndPositionY + 40, horiPaint);
								}
								// Draw stars
								if (isStar) {
									if (stars != null && stars.size() > 0) {
										int s;
										Paint starPaint = new Paint();
										for (s = 0; s < stars.size(); s++) {
											// A star's state picks its grey level; a state outside
											// 0..6 keeps the previous star's colour, and the
											// paint's default colour is black.
											int state = stars.get(s).getState();
											if (state == 0) {
												starPaint.setARGB(255, 255, 255,
														255);
											} else if (state == 1) {
												starPaint.setARGB(255, 200, 200,
														200);
											} else if (state == 2) {
												starPaint.setARGB(255, 128,
														128, 128);
											} else if (state == 3) {
												starPaint.setARGB(255, 128,
														128, 128);
											} else if (state == 4) {
												starPaint.setARGB(255, 200,
														200, 200);
											} else if (state == 5) {
												starPaint.setARGB(255, 255,
														255, 255);
											} else if (state == 6) {
												starPaint.setARGB(255, 255,
														255, 255);
											}
											canvas.drawCircle(stars.get(s)
													.getPosX(), stars.get(s)
													.getPosY(), stars.get(s)
													.getRadius(), starPaint);
										}
									}
								}

								// The halo fades from opaque to transparent over haloRadius; the
								// colouring calls must return six hex digits, as "#FF" and "#00"
								// are prefixed to them.
								Paint glowPaint = new Paint(
										Paint.ANTI_ALIAS_FLAG);
								glowPaint.setStyle(Paint.Style.FILL);
								glowPaint
										.setShader(new RadialGradient(
												scnWidth / 2,
												startPositionY + sunRadius,
												haloRadius,
												Color.parseColor("#FF"+customFilter.sunHaloColoring(curElevation)),
												Color.parseColor("#00"+customFilter.sunHaloColoring(curElevation)),
												Shader.TileMode.CLAMP));
								glowPaint.setDither(true);
								canvas.drawCircle(scnWidth / 2, startPositionY + sunRadius, haloRadius, glowPaint);
								// The core gradient spans a third of the radius and clamps to its
								// edge colour over the rest of the circle.
								Paint sunCorePaint = new Paint();
								sunCorePaint.setStyle(Paint.Style.FILL);
								sunCorePaint.setColorFilter(customFilter
										.sunCoreLighting(curElevation));
								sunCorePaint
										.setShader(new RadialGradient(
												scnWidth / 2,
												startPositionY + sunRadius,
												sunRadius / 3,
												Color.parseColor("#FF"+customFilter.sunCoreColoring(curElevation)),
												Color.parseColor("#10"+customFilter.sunCoreColoring(curElevation)),
												Shader.TileMode.CLAMP));
								canvas.drawCircle(
										scnWidth / 2,
										startPositionY + sunRadius,
										sunRadius, sunCorePaint);
								// Moon transparency comes from customFilter using both bodies'
								// positions and the moon's half width.
								if (clippedMoon != null) {
									Paint moonCorePaint = new Paint();
									moonCorePaint.setStyle(Paint.Style.FILL);
									moonCorePaint.setColorFilter(customFilter
											.moonCoreLighting(curElevation));
									moonCorePaint
											.setAlpha(customFilter.moonAlphaIndex(
													curElevation,
													curBearing, 
													sunRadius, 
													moonElevation,
													moonAzimuth,
													clippedMoon.getWidth()/2));
									canvas.drawBitmap(clippedMoon,
											moonstartPositionX,
											moonstartPositionY, moonCorePaint);
								}
								if (clouds != null && clouds.size() > 0) {
									int c;
									for (c = 0; c < clouds.size(); c++) {
										Paint cloudPaint;
										if (clouds.get(c).getCloudType() == 0) {
											cloudPaint = whitePaint;
										} else if (clouds.get(0)
												.getCloudType() == 1) {
											cloudPaint = greyPaint;
										} else {
											cloudPaint = rainPaint;
										}
										cloudPaint
												.setColorFilter(customFilter
														.ambientLighting(
																curElevation,
																rainType,
																snowType,
																isLightning));
										// Scale 1 draws the stored bitmap, scale 0 is skipped, and
										// any other scale draws a freshly resized bitmap.
										if (clouds.get(c).getScaleFactor() == 1) {
											canvas.drawBitmap(clouds.get(c)
													.getCloud(), clouds.get(c)
													.getPosX(), clouds.get(c)
													.getPosY(), cloudPaint);
										} else if (clouds.get(c)
												.getScaleFactor() != 0) {
											canvas.drawBitmap(
													getResizedBitmap(
															clouds.get(c)
																	.getCloud(),
															clouds.get(c)
																	.getScaleFactor()),
													clouds.get(c).getPosX(),
													clouds.get(c).getPosY(),
													cloudPaint);
										}
									}
								}
								Paint paint = new Paint();
								paint.setColorFilter(customFilter
										.ambientLighting(curElevation,
												rainType, snowType,
												isLightning));
								
								// Both land copies are bottom-aligned, and the mirror fills
								// whichever side bg1 leaves uncovered.
								canvas.drawBitmap(bg1, landX1, scnHeight
										- bg1.getHeight(), paint);
								canvas.drawBitmap(bg2, landX2, scnHeight
										- bg2.getHeight(), paint);
								// The tree is pinned to bg1's left edge and drawn only while that
								// edge is within a tree width of the screen.
								if (landX1 >= (0 - tree.getWidth())
										&& landX1 <= scnWidth) {
									Paint tpaint = new Paint();
									tpaint.setColorFilter(customFilter
											.ambientLighting(curElevation,
													rainType, snowType,
													isLightning));
									
									canvas.drawBitmap(tree,
											landX1, scnHeight
													- bg1.getHeight(),
											tpaint);
								}

								// Each windmill is a pole bitmap, a hub circle and a blade path at
								// the shared angle, all through the ambient filter.
								if (isWindMill) {
									Paint bladesPaint = new Paint();
									bladesPaint.setStyle(Paint.Style.FILL);
									bladesPaint.setColor(Color
											.parseColor("#CCDEFF"));
									bladesPaint.setColorFilter(customFilter
											.ambientLighting(curElevation,
													rainType, snowType,
													isLightning));
									if (windMill1 != null) {
										canvas.drawBitmap(pole, poleX1, poleY1,
												bladesPaint);
										canvas.drawCircle(
												poleX1 + (pole.getWidth() / 2F),
												poleY1, pole.getWidth() / 4F,
												bladesPaint);
										canvas.drawPath(windMill1.getBlades(
												poleX1 + pole.getWidth() / 2F,
												poleY1,
												curBladeAngle), bladesPaint);
									}
									if (windMill2 != null) {
										canvas.drawBitmap(pole, poleX2, poleY2,
												bladesPaint);
										canvas.drawCircle(
												poleX2 + (pole.getWidth() / 2F),
												poleY2, pole.getWidth() / 4F,
												bladesPaint);
										canvas.drawPath(windMill2.getBlades(
												poleX2 + pole.getWidth() / 2F,
												poleY2,
												curBladeAngle), bladesPaint);
									}
									if (windMill3 != null) {
										canvas.drawBitmap(pole, poleX3, poleY3,
												bladesPaint);
										canvas.drawCircle(
												poleX3 + (pole.getWidth() / 2F),
												poleY3, pole.getWidth() / 4F,
												bladesPaint);
										canvas.drawPath(windMill3.getBlades(
												poleX3 + pole.getWidth() / 2F,
												poleY3,
												curBladeAngle), bladesPaint);
									}
									// Red lights are added at all three pole tops while the
									// filter's day stage is below 4.
									if(customFilter.getDayStage() < 4){
										Paint warnPaint = new Paint();
										warnPaint.setColor(Color.RED);
										warnPaint.setStyle(Paint.Style.FILL);
										canvas.drawCircle(
												poleX1
														+ (pole.getWidth() / 2F),
												poleY1, pole.getWidth() / 10F,
												warnPaint);
										canvas.drawCircle(
												poleX2
														+ (pole.getWidth() / 2F),
												poleY2, pole.getWidth() / 10F,
												warnPaint);
										canvas.drawCircle(
												poleX3
														+ (pole.getWidth() / 2F),
												poleY3, pole.getWidth() / 10F,
												warnPaint);
									}
								}
								if (weatherid != null) {
									if (rains != null && rains.size() > 0) {
										int r;
										Paint rainPaint = new Paint();
										rainPaint.setStyle(Paint.Style.STROKE);
										rainPaint.setColorFilter(customFilter
												.ambientLighting(curElevation,
														rainType, snowType,
														isLightning));
										// Each drop is a line fading from opaque at its bottom end
										// to transparent at its top.
										for (r = 0; r < rains.size(); r++) {
											rainPaint
													.setShader(new LinearGradient(
															rains.get(r).getBottomX(),
															rains.get(r).getBottomY(),
															rains.get(r).getTopX(),
															rains.get(r).getTopY(),
															Color.parseColor("#FFF0F0F0"),
															Color.parseColor("#00F0F0F0"),
															Shader.TileMode.CLAMP));
											canvas.drawLine(rains.get(r).getBottomX(), 
													rains.get(r).getBottomY(), 
													rains.get(r).getTopX(), 
													rains.get(r).getTopY(), 
													rainPaint);
										}
									}
									if (snows != null && snows.size() > 0) {
										int s;
										Paint snowPaint = new Paint();
										snowPaint.setStyle(Paint.Style.FILL);
										snowPaint.setColor(Color
												.parseColor("#a0f2ffff"));
										snowPaint.setColorFilter(customFilter
												.ambientLighting(curElevation,
														rainType, snowType,
														isLightning));
										for (s = 0; s < snows.size(); s++) {
											canvas.drawCircle(
													snows.get(s).getPosX(),
													snows.get(s).getPosY(),
													snows.get(s).getRadius(),
													snowPaint);
										}
									}
									// Mist is a full-screen translucent fill in the mist colour.
									if (mistType > -1) {
										Paint mistPaint = new Paint();
										mistPaint.setStyle(Paint.Style.FILL);
										if (totalMist == 0) {
											mistPaint
													.setColor(Color
															.parseColor("#00f2ffff"));
										} else {
											mistPaint
													.setColor(Color
															.parseColor("#" + totalMist
																	+ "f2ffff"));
										}
										mistPaint
												.setColorFilter(customFilter
														.ambientLighting(
																curElevation,
																rainType,
																snowType,
																isLightning));
										canvas.drawRect(0, 0, scnWidth,
												scnHeight, mistPaint);
									}
									// Lightning steps once per drawn frame. When the index reaches
									// freq - 1 the sky flashes; then every third frame draws the
									// next bolt segment, with frames off and back on in between.
									// After the last stage the object is dropped, and the next
									// frame makes a new one while the storm continues.
									if (lightnings != null) {
										lightningFreqIndex++;
										if (lightningFreqIndex >= lightnings
												.getFreq() - 1) {
											if (lightningFreqIndex + 1 == lightnings
													.getFreq()) {
												isLightning = true;
												holdLighting = 0;
											} else {
												if (holdLighting == 0) {
													lightningstage++;
													if (lightningstage >= lightnings
															.getMaxStage()) {
														lightningstage = 0;
														lightningFreqIndex = 0;
														lightnings = null;
														// turn off the lighting effect
														isLightning = false;
													} else {
														if (rainType >= 4) { // thunderstorm
															Paint lightningPaint = new Paint();
															lightningPaint
																	.setStyle(Paint.Style.STROKE);
															
															lightningPaint
																	.setStrokeWidth(3);
															lightningPaint
																	.setColor(Color
																			.parseColor("#FFFFFFFF"));
															canvas.drawPath(
																	lightnings
																			.getBolt(lightningstage),
																	lightningPaint);
														}
														if (lightningstage == lightnings
																.getMaxStage() - 1) {
															isLightning = false;
														}
													}
													holdLighting++;
												} else if (holdLighting == 1) {
													isLightning = false;
													holdLighting++;
												} else if (holdLighting == 2) {
													holdLighting = 0;
													if (lightningstage == lightnings
															.getMaxStage() - 1) {
														isLightning = false;
													} else {
														isLightning = true;
													}
												}
											}
										}
									}
								}

								// Info
								Rect bounds = new Rect();
								float tX, tY;
								int textSpace = 10;
								Paint textpaint = new Paint(
										Paint.ANTI_ALIAS_FLAG
												| Paint.LINEAR_TEXT_FLAG);
								tX = 10 * mScaledDensity;
								textpaint.setStrokeWidth(2);
								textpaint
										.setStyle(Paint.Style.FILL_AND_STROKE);
								tY = 24 * mScaledDensity;
								tY += 4 * mScaledDensity;
								textpaint.setTextAlign(Paint.Align.LEFT);
								textpaint.setShadowLayer(3, 5, 5, Color.BLACK);

								// Weather pages show only with internet, location and a minimum
								// temperature that is neither null nor the "-" placeholder this
								// method assigns.
								if ((temperature_Min != null && temperature_Min != "-")
										&& noInternet == false
										&& noService == false) {
									if (runningFetchData && staleCount < 2) {
										textpaint.setColor(Color.RED);
										textpaint.setTextSize(16
												* mScaledDensity);
										textpaint.getTextBounds(
												"Fetching data... ", 0, 16,
												bounds);
										tY = bounds.height()
												+ tY
												- (5 * mScaledDensity);
										canvas.drawText("Fetching data... ",
												tX, tY, textpaint);
									} else {
										// Once the wait has outlasted the notice, staleCount is
										// pushed to 5 so the notice stays off.
										if (runningFetchData && staleCount > 0) {
											staleCount = 5;
										}
										// At a page boundary the counter steps past it and
										// restarts the 3 s clock; otherwise it counts frames until
										// 3 s pass and then jumps to the next page. From 305 it
										// jumps to 361, the moon page; from the moon page the jump
										// goes to 481, the 3-hourly page; past 600 it returns to
										// 1.
										if (infoCounter == 60
												|| infoCounter == 120
												|| infoCounter == 180
												|| infoCounter == 240
												|| infoCounter == 300
												|| infoCounter == 360
												|| infoCounter == 420
												|| infoCounter == 480
												|| infoCounter == 540
												|| infoCounter == 600) {
											infoCounter++;
											lastDisplayTime = curDisplayTime;
										} else {
											if (curDisplayTime - lastDisplayTime > 3000) {
												if (infoCounter < 60) {
													infoCounter = 61;
												} else if (infoCounter < 120) {
													infoCounter = 120;
												} else if (infoCounter < 180) {
													infoCounter = 181;
												} else if (infoCounter < 240) {
													infoCounter = 241;
												} else if (infoCounter < 300) {
													infoCounter = 301;
												} else if (infoCounter < 360) {
													infoCounter = 361;
												} else if (infoCounter < 480) {
													infoCounter = 481;
												} else if (infoCounter < 540) {
													infoCounter = 541;
												} else if (infoCounter < 600) {
													infoCounter = 601;
												} else {
													infoCounter = 1;
												}
												lastDisplayTime = curDisplayTime;
											} else {
												infoCounter++;
											}
										}
										// A parse failure on any page stops the rest of that
										// page's text for this frame; the exception is dropped.
										try {
											if (infoCounter <= 60) {
												// Weather
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds(
														"Weather ", 0, 8,
														bounds);
												tY += bounds.height();
												canvas.drawText("Weather ", tX,
														tY, textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												// The name is looked up for the id in use, which may
												// be forced or from history, and its first letter is
												// upper-cased.
												weatherName = DataFetcher
														.getWeathername(weatherid);
												if (weatherName == null) {
													canvas.drawText("-", tX, tY,
															textpaint);
												} else if (weatherName
														.equals("")) {
													canvas.drawText("-", tX, tY,
															textpaint);
												} else if (weatherName
														.length() <= 1) {
													canvas.drawText("-", tX, tY,
															textpaint);
												} else {
													canvas.drawText(
															Character
																	.toString(
																			weatherName
																					.charAt(0))
																	.toUpperCase()
																	+ weatherName
																			.substring(1),
															tX, tY, textpaint);
												}
											} else if (infoCounter <= 120) {
												// Temperature
												if (offsetTime != 0) {
													int index = UnitUtil.getHrFromMillsec(offsetTime - 
															UnitUtil.getCurrentTimezoneOffset()*60*60*1000);
													index = index + UnitUtil.getCurrentTimezoneOffset();
													if (index >= 24)
														index = index % 24;
													else if (index < 0)
														index += 24;
													if (tempAHistory != null
															&& tempLHistory != null
															&& tempHHistory != null
															&& index < tempAHistory
																	.size()
															&& index < tempLHistory
																	.size()
															&& index < tempHHistory
																	.size()) {
														temperature_Min = tempLHistory
																.get(index);
														temperature_Max = tempHHistory
																.get(index);
														temperature = tempAHistory
																.get(index);
													}
												}
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												// Each item is measured after drawing, and x moves
												// on by its width plus a scaled gap.
												textpaint.getTextBounds(
														"°C", 0, 2, bounds);
												tY += bounds.height();
												canvas.drawText("°C", tX, tY,
														textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.YELLOW);
												// A null minimum becomes the placeholder, which the
												// identity checks below recognise.
												if (temperature_Min == null) {
													temperature_Min = "-";
												}
												if (temperature_Min != "-") {
													canvas.drawText(
															""
																	+ UnitUtil
																			.formatLocaleString(
																					Float.parseFloat(temperature_Min),
																					1),
															tX, tY, textpaint);
													textpaint
															.getTextBounds(
																	""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature_Min),
																							1),
																	0,
																	(""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature_Min),
																							1))
																			.length(),
																	bounds);
												} else {
													canvas.drawText("-", tX, tY,
															textpaint);
													textpaint.getTextBounds("-",
															0, "-".length(),
															bounds);
												}
												tX = tX + bounds.width()
														+ (textSpace * mScaledDensity);
												textpaint.setColor(Color.GREEN);
												textpaint
														.setTextSize(20 * mScaledDensity);
												if (temperature == null) {
													temperature = "-";
												}
												if (temperature != "-") {
													canvas.drawText(
															""
																	+ UnitUtil
																			.formatLocaleString(
																					Float.parseFloat(temperature),
																					2),
															tX, tY, textpaint);
													textpaint
															.getTextBounds(
																	""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature),
																							2),
																	0,
																	(""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature),
																							2))
																			.length(),
																	bounds);
												} else {
													canvas.drawText("-", tX, tY,
															textpaint);
													textpaint.getTextBounds("-",
															0, "-".length(),
															bounds);
												}
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.RED);
												textpaint
														.setTextSize(16 * mScaledDensity);
												if (temperature_Max != "-") {
													canvas.drawText(
															""
																	+ UnitUtil
																			.formatLocaleString(
																					Float.parseFloat(temperature_Max),
																					1),
															tX, tY, textpaint);
													textpaint
															.getTextBounds(
																	""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature_Max),
																							1),
																	0,
																	(""
																			+ UnitUtil
																					.formatLocaleString(
																							Float.parseFloat(temperature_Max),
																							1))
																			.length(),
																	bounds);
												} else {
													canvas.drawText("-", tX, tY,
															textpaint);
													textpaint.getTextBounds("-",
															0, "-".length(),
															bounds);
												}
												tX = tX + bounds.width()
														+ (20 * mScaledDensity);
												textpaint.setColor(Color.WHITE);
												textpaint
														.setTextSize(16 * mScaledDensity);
												canvas.drawText("°F", tX, tY,
														textpaint);
												textpaint.getTextBounds("°F", 0,
														2, bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.YELLOW);
												// Fahrenheit is C × 1.8 + 32, so 20 shows as 68.0.
												String ftemperature_Min;
												if (temperature_Min == "-") {
													ftemperature_Min = "-";
												} else {
													ftemperature_Min = UnitUtil
															.formatLocaleString(
																	(Float.parseFloat(temperature_Min) * 1.8f + 32f),
																	1);
												}
												canvas.drawText("" + ftemperature_Min, tX,
														tY, textpaint);
												textpaint.getTextBounds("" + ftemperature_Min,
														0, ("" + ftemperature_Min)
																.length(), bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.GREEN);
												textpaint
														.setTextSize(20 * mScaledDensity);
												String ftemperature;
												if (temperature == "-") {
													ftemperature = "-";
												} else {
													ftemperature = UnitUtil
															.formatLocaleString(
																	(Float.parseFloat(temperature) * 1.8f + 32f),
																	2);
												}
												canvas.drawText("" + ftemperature, tX,
														tY, textpaint);
												textpaint.getTextBounds(("" + ftemperature),
														0, (("" + ftemperature)).length(),
														bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.RED);
												textpaint
														.setTextSize(16 * mScaledDensity);
												String ftemperature_Max;
												if (temperature_Max == "-") {
													ftemperature_Max = "-";
												} else {
													ftemperature_Max = UnitUtil
															.formatLocaleString(
																	(Float.parseFloat(temperature_Max) * 1.8f + 32f),
																	1);
												}
												canvas.drawText("" + ftemperature_Max, tX,
														tY, textpaint);
											} else if (infoCounter <= 180) {
												// Wind Speed
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(14
														* mScaledDensity);
												textpaint.getTextBounds(
														"Windspeed ", 0, 10,
														bounds);
												tY += bounds.height();
												canvas.drawText("Windspeed ", tX,
														tY, textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												// Metres per second times 3.28083989501 gives feet
												// per second, so 5 m/s shows about 16.40 fps.
												String sWindSpeed;
												if (windSpeed == null) {
													sWindSpeed = "-";
												} else {
													sWindSpeed = windSpeed
															+ " m/s  "
															+ UnitUtil
																	.formatLocaleString(
																			Float.parseFloat(windSpeed)
																					* 3.28083989501,
																			2)
															+ " fps";
												}
												canvas.drawText(sWindSpeed, tX, tY,
														textpaint);
												textpaint.getTextBounds(
														sWindSpeed, 0,
														sWindSpeed.length(), bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.WHITE);
												canvas.drawText("Direction ", tX,
														tY, textpaint);
												textpaint.getTextBounds(
														"Direction ", 0, 10,
														bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String sWindBearing;
												if (windBearing == null) {
													sWindBearing = "-";
												} else {
													sWindBearing = windBearing;
												}
												canvas.drawText(sWindBearing + "°", tX,
														tY, textpaint);
											} else if (infoCounter <= 240) {
												// Sunrise Sunset
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds(
														"Sunrise ", 0, 8,
														bounds);
												tY += bounds.height();
												canvas.drawText("Sunrise ", tX,
														tY, textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.RED);
												// Until the sun times are computed, the labels read
												// "--:--".
												if (srHour == null) {
													srHour = "--:--";
												}
												canvas.drawText(srHour, tX, tY,
														textpaint);
												textpaint.getTextBounds(srHour,
														0, srHour.length(),
														bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint.setColor(Color.WHITE);
												canvas.drawText("Sunset ", tX,
														tY, textpaint);
												textpaint.getTextBounds(
														"Sunset ", 0, 7, bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.YELLOW);
												if (ssHour == null) {
													ssHour = "--:--";
												}
												canvas.drawText(ssHour, tX, tY,
														textpaint);
											} else if (infoCounter <= 300) {
												// Sun
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds("Sun ", 0,
														4, bounds);
												tY += bounds.height();
												canvas.drawText("Sun ", tX, tY,
														textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String sEle = UnitUtil
														.formatLocaleString(
																curElevation, 1)
														+ "° (E)";
												canvas.drawText(sEle, tX, tY,
														textpaint);
												textpaint.getTextBounds(sEle, 0,
														sEle.length(), bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String curB = UnitUtil
														.formatLocaleString(
																curBearing, 1)
														+ "° (B)";
												canvas.drawText(curB, tX, tY,
														textpaint);
											} else if (infoCounter <= 360) {
												// Moon
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds(
														"Moon ", 0, 5, bounds);
												tY += bounds.height();
												canvas.drawText("Moon ", tX, tY,
														textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String sEle = UnitUtil
														.formatLocaleString(
																moonElevation, 1)
														+ "° (E)";
												canvas.drawText(sEle, tX, tY,
														textpaint);
												textpaint.getTextBounds(sEle, 0,
														sEle.length(), bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String curB = UnitUtil
														.formatLocaleString(
																moonAzimuth, 1)
														+ "° (B)";
												canvas.drawText(curB, tX, tY,
														textpaint);
												textpaint.getTextBounds(curB, 0,
														curB.length(), bounds);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												textpaint
														.setColor(Color.GREEN);
												String lux = UnitUtil
														.formatLocaleString(
																moonLux, 1)
														+ "%";
												canvas.drawText(lux, tX, tY,
														textpaint);
											} else if (infoCounter <= 420) {
												// Season
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds(
														"Season ", 0, 7, bounds);
												tY += bounds.height();
												canvas.drawText("Season ", tX,
														tY, textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												// Spring is green, summer red-orange, "Authum"
												// orange, and any other season white.
												if (curSeason.equals("Spring")) {
													textpaint
															.setColor(Color.GREEN);
												} else if (curSeason
														.equals("Summer")) {
													textpaint.setColor(Color
															.rgb(255, 38, 0));
												} else if (curSeason
														.equals("Authum")) {
													textpaint.setColor(Color
															.rgb(255, 142, 81));
												} else {
													textpaint
															.setColor(Color.WHITE);
												}
												canvas.drawText(curSeason, tX, tY,
														textpaint);
											} else if (infoCounter <= 540) {
												// 3 hours
												textpaint.setColor(Color.WHITE);
												textpaint.setTextSize(16
														* mScaledDensity);
												textpaint.getTextBounds(
														"3-Hourly ", 0, 8, bounds);
												tY = bounds.height() + tY
														- (5 * mScaledDensity);
												canvas.drawText("3-Hourly  ", tX,
														tY, textpaint);
												tX += bounds.width();
												tX += textSpace * mScaledDensity;
												if (wForeCast != null
														&& wForeCastHour != null) {
													if (wForeCast.size() > 0) {
														textpaint
																.setTextSize(8 * mScaledDensity);
														for (int f = 0; f < wForeCast
																.size(); f++) {
															if (f < wForeCastHour
																	.size()) {
																canvas.drawText(wForeCastHour.get(f), tX,
																		tY, textpaint);
																textpaint.getTextBounds(
																		wForeCastHour.get(f), 0,
																		(wForeCastHour.get(f))
																				.length(), bounds);
																tX += bounds.width();
															}
															canvas.drawBitmap(wForeCast.get(f), tX,
																	tY - bounds.height()
																			- bounds.height() - (8
																			* mScaledDensity),
																	textpaint);
															tX += wForeCast.get(f).getWidth();
															tX += 2 * mScaledDensity;
															if ((tX + bounds.width() + (3 * mScaledDensity) + wForeCast
																	.get(f).getWidth()) > scnWidth) {
																break;
															}
														}
													} else {
														canvas.drawText("-", tX, tY,
																textpaint);
													}
												} else {
													canvas.drawText("-", tX, tY,
															textpaint);
												}
											} else if (infoCounter <= 600) {
												// The address comes from LocManager's geocoding in
												// the view timer; an empty one sends the counter
												// back to the first page.
												if (!address.equals("")) {
													textpaint
															.setColor(Color.WHITE);
													textpaint
															.setTextSize(14 * mScaledDensity);
													textpaint.getTextBounds(address,
															0, address.length(), bounds);
													tY += bounds.height();
													canvas.drawText(address, tX, tY,
															textpaint);
												} else {
													infoCounter = 0;
												}
											} else {
												infoCounter = 0;
											}
										} catch (Exception e) {
											e.toString();
										}
									}
								} else {
									// Status priority: no internet, then no location, then waiting
									// for data.
									if (noInternet) {
										textpaint.setColor(Color.RED);
										textpaint.setTextSize(16
												* mScaledDensity);
										textpaint.getTextBounds(
												"Acquiring internet... ", 0, 22,
												bounds);
										tY = bounds.height() + tY
												- (5 * mScaledDensity);
										canvas.drawText(
												"Acquiring internet... ", tX, tY,
												textpaint);
									} else if (noService) {
										textpaint.setColor(Color.RED);
										textpaint.setTextSize(16
												* mScaledDensity);
										textpaint.getTextBounds(
												"Acquiring location... ", 0, 22,
												bounds);
										tY = bounds.height() + tY
												- (5 * mScaledDensity);
										canvas.drawText(
												"Acquiring location... ", tX, tY,
												textpaint);
									} else {
										textpaint.setColor(Color.RED);
										textpaint.setTextSize(16
												* mScaledDensity);
										textpaint.getTextBounds(
												"Refreshing data... ", 0, 16,
												bounds);
										tY = bounds.height() + tY
												- (5 * mScaledDensity);
										canvas.drawText("Syncing data... ", tX, tY,
												textpaint);
									}
								}
							}
							if (canvas != null)
								sh.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
		// Removing first keeps at most one frame pending.
		mHandler.removeCallbacks(mDrawScreen);
		// Shown once when location is unavailable; Yes opens the system location settings and No
		// only closes the dialog.
		if (noService && preWarn == false) {
			preWarn = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(contxt);

			// Set a title for alert dialog
			builder.setTitle("Location service not enable.");

			// Set a message for alert dialog
			builder.setMessage("No weather information will be available. \n Do you want to enable?");

			// On click listener for dialog buttons
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Open the location settings
						contxt.startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			// Set the alert dialog yes button click listener
			builder.setPositiveButton("Yes", dialogClickListener);
			// Set the alert dialog no button click listener
			builder.setNegativeButton("No", dialogClickListener);
			builder.create();
			builder.show();
		}
		// Reposting with a 1 ms delay keeps frames coming as fast as drawing allows while visible.
		if (mVisible) {
			mHandler.postDelayed(mDrawScreen, 1);
		}

	}

	/**
	 * Moves every cloud one frame's worth along the wind, scales it by height and respawns those
	 * that leave. Missing wind defaults to speed "3" and bearing "240"; speed 3 at width 1080
	 * moves clouds in the lower band up to 0.51 px per frame and those higher up to 1.22 px.
	 */
	private void updateCloudPosition(String wSpeed, String wBearing,
			double curBearing) {
		if (wSpeed == null)
			wSpeed = "3";
		float bearing = Float.parseFloat(wBearing == null ? "240"
				: wBearing);
		float speedFar = Float.parseFloat(wSpeed) / 318F;
		float speedNear = speedFar * 1.2F;
		float moveFar = speedFar * (scnWidth / 20);
		float moveNear = ((scnWidth * speedNear) / 10);
		boolean rtTop;
		boolean rtDown;
		boolean rtR;
		boolean rtL;
		boolean expand;
		boolean contract;
		float apparantWidth;
		float px, py, offsetX;
		float sf, sf2;
		// Wind bearing is made relative to the view direction: a view bearing of 180 or less is
		// subtracted, a larger one adds 360 - view. Wind 240 with view 90 gives 150, and with view
		// 270 gives 330.
		if (curBearing > -1) {
			double tmpBearing = 0 - curBearing;
			if (curBearing > 180)
				tmpBearing = 360 - curBearing;
			tmpBearing %= 360;
			bearing = (float) ((bearing + tmpBearing) % 360);
			if (bearing < 0)
				bearing += 360;
		}
		int i;
		for (i = 0; i < clouds.size(); i++) {
			px = clouds.get(i).getPosX();
			py = clouds.get(i).getPosY();
			sf = clouds.get(i).getScaleFactor();
			rtTop = false;
			rtDown = false;
			rtR = false;
			rtL = false;
			expand = false;
			contract = false;
			// Eight 45-degree sectors pick the motion: around north, clouds move up and grow;
			// around south, they move down and shrink; east and west shift them sideways; the
			// diagonal sectors combine both.
			if (bearing > 337.5 && bearing <= 360) {
				rtTop = true;
				expand = true;
			} else if (bearing >= 0 && bearing <= 22.5) {
				rtTop = true;
				expand = true;
			} else if (bearing > 22.5 && bearing <= 67.5) {
				rtTop = true;
				rtR = true;
				expand = true;
			} else if (bearing > 67.5 && bearing <= 112.5) {
				rtR = true;
			} else if (bearing > 112.5 && bearing <= 157.5) {
				rtDown = true;
				rtR = true;
				contract = true;
			} else if (bearing > 157.5 && bearing <= 202.5) {
				rtDown = true;
				contract = true;
			} else if (bearing > 202.5 && bearing <= 247.5) {
				rtDown = true;
				rtL = true;
				contract = true;
			} else if (bearing > 247.5 && bearing <= 292.5) {
				rtL = true;
			} else if (bearing > 292.5 && bearing <= 337.5) {
				rtTop = true;
				rtL = true;
				expand = true;
			}
			Random random = new Random();
			// rtR moves the cloud to the left, rtL to the right
			if (rtR) {
				// Clouds in the lower band, past the threshold, use the slower step moveFar; those
				// higher up use moveNear, each scaled by a random factor in [0, 1).
				if (2 * py > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2F))) {
					px = px - (random.nextFloat()) * moveFar;
				} else {
					px = px - (random.nextFloat()) * moveNear;
				}

			} else if (rtL) {
				if (2 * py > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2F))) {
					px = px + (random.nextFloat()) * moveFar;
				} else {
					px = px + (random.nextFloat()) * moveNear;
				}
			}
			if (rtTop) {
				if ((2 * py) > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2F))) {
					py = py - (random.nextFloat()) * moveFar;
				} else {
					py = py - (random.nextFloat()) * moveNear;
				}
			} else if (rtDown) {
				if ((2 * py) > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2F))) {
					py = py + (random.nextFloat()) * moveFar;
				} else {
					py = py + (random.nextFloat()) * moveNear;
				}
			}
			if (expand) {
				// Scale is 2 at the top and 0 at the horizon line: with height 1920 and land 600,
				// py 405 gives 2 - 810 / 1620 = 1.5. offsetX shifts x by half the width change so
				// growth stays centred.
				sf = 2f - ((2f * py) / (scnHeight - (bg1.getHeight() / 2F)));
				if ((2 * py) > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2F))) {
					sf2 = 2f - ((2f * (py + moveFar)) / (scnHeight - (bg1
							.getHeight() / 2F)));
				} else {
					sf2 = 2f - ((2f * (py + moveNear)) / (scnHeight - (bg1
							.getHeight() / 2F)));
				}
				offsetX = (((scnWidth / 2 * sf) - (scnWidth / 2 * sf2)) / 2F);
				px = px - offsetX;
			} else if (contract) {
				// Moving down shrinks clouds; scales are capped at 2 for clouds above the top
				// edge.
				sf = 2f - ((2f * py) / (scnHeight - (bg1.getHeight() / 2)));
				if (sf > 2) {
					sf = 2f;
				}
				if ((2 * py) > (scnHeight - (scnHeight / 6)
						- (bg1.getHeight() / 2f))) {
					sf2 = 2f - ((2f * (py - moveFar)) / (scnHeight - (bg1
							.getHeight() / 2F)));
				} else {
					sf2 = 2f - ((2f * (py - moveNear)) / (scnHeight - (bg1
							.getHeight() / 2F)));
				}
				if (sf2 > 2) {
					sf2 = 2f;
				}
				offsetX = (((scnWidth / 2 * sf2) - (scnWidth / 2 * sf)) / 2F);
				px = px + offsetX;
			}
			apparantWidth = clouds.get(i).getCloudWidth() * sf;
			float maxWidth = clouds.get(i).getCloudWidth() * 2F;
			float maxHeight = clouds.get(i).getCloudHeight() * 2F;
			// Sideways-moving clouds wrap to the opposite edge. Growing clouds that leave respawn
			// on the horizon line at a random x; shrinking ones respawn above the top, shifted 1.5
			// widths upwind.
			if (!expand && !contract) {
				if (rtR) {
					if (px < -apparantWidth) {
						px = scnWidth;
					}
				} else {
					if (px > scnWidth) {
						px = -apparantWidth * 1.5F;
					}
				}
			} else {
				if (expand) {
					if (py < -maxHeight || px < -apparantWidth
							|| px > scnWidth) {
						py = scnHeight - (bg1.getHeight() / 2);
						px = random.nextInt(scnWidth);
					}
				} else {
					if (py > scnHeight - (bg1.getHeight() / 2)
							|| px < -apparantWidth || px > scnWidth) {
						py = -maxHeight;
						if (rtR) {
							px = random.nextInt(scnWidth) + maxWidth
									+ (maxWidth / 2F);
						} else if (rtL) {
							px = random.nextInt(scnWidth) - maxWidth
									- (maxWidth / 2F);
						} else {
							px = random.nextInt(scnWidth);
						}
					}
				}
			}

			// Scale is stored for the draw pass; a cloud that only moved sideways keeps its
			// previous scale.
			clouds.get(i).setPosX(px);
			clouds.get(i).setPosY(py);
			clouds.get(i).setScaleFactor(sf);
		}
	}

	/**
	 * Moves each drop one step and restarts those that leave. The bearing is adjusted as for
	 * clouds but not reduced modulo 360: 22.5 to 157.5 leans drops left, 202.5 to 337.5 leans them
	 * right, and any other value lets them fall straight.
	 */
	private void updateRainPosition(String wSpeed, String wBearing,
			double curBearing) {
		if (wSpeed == null)
			wSpeed = "3";
		float bearing = Float.parseFloat(wBearing == null ? "240"
				: wBearing);
		if (curBearing > -1) {
			double tmpBearing = (0 - curBearing);
			if (curBearing > 180)
				tmpBearing = 360 - curBearing;
			tmpBearing %= 360;
			bearing = (float) (bearing + tmpBearing);
		}
		float pl, wigst;
		float px, py, twd, tht;
		boolean rtR;
		boolean rtL;
		int i;
		Random random = new Random();
		for (i = 0; i < rains.size(); i++) {
			px = rains.get(i).getBottomX();
			py = rains.get(i).getBottomY();
			pl = rains.get(i).getSpriteLen();
			// Fall angle from horizontal, 90 degrees at no wind; speed 3 gives about 88.3, so a 20
			// px drop steps about 40 px down and 1.2 px sideways.
			wigst = 90 - (180 * Float.parseFloat(wSpeed) / 318);
			rtR = false;
			rtL = false;
			float newPx, newPy;
			// Drops past the bottom restart at the top at a random x.
			if (py > scnHeight) {
				py = 0;
				px = random.nextFloat() * scnWidth;
			}
			newPx = px;
			newPy = py + pl;
			if (wigst != 0) {
				if (bearing > 22.5 && bearing <= 67.5) {
					rtL = true;
				} else if (bearing > 67.5 && bearing <= 112.5) {
					rtL = true;
				} else if (bearing > 112.5 && bearing <= 157.5) {
					rtL = true;
				} else if (bearing > 202.5 && bearing <= 247.5) {
					rtR = true;
				} else if (bearing > 247.5 && bearing <= 292.5) {
					rtR = true;
				} else if (bearing > 292.5 && bearing <= 337.5) {
					rtR = true;
				}
				tht = (float) ((2F * pl) * Math.sin(Math.toRadians(wigst)));
				twd = (float) ((2F * pl) * Math.cos(Math.toRadians(wigst)));
				if (rtL) {
					if (px < 0) {
						py = 0;
						px = random.nextFloat() * scnWidth;
					}
					newPx = px - twd;
				} else if (rtR) {
					if (px > scnWidth) {
						py = 0;
						px = random.nextFloat() * scnWidth;
					}
					newPx = px + twd;
				}
				newPy = py + tht;
			}
			rains.get(i).setNewPos(newPx, newPy, px, py);
		}
	}

	/**
	 * Snow follows the same sector rules as rain, with a single-length step; the first half of the
	 * flakes move 2 × speed and the rest 5 × speed, so speed 3 gives 6 px and 15 px.
	 */
	private void updateSnowPosition(String wSpeed, String wBearing,
			double curBearing) {
		if (wSpeed == null)
			wSpeed = "3";
		float bearing = Float.parseFloat(wBearing == null ? "240"
				: wBearing);
		if (curBearing > -1) {
			double tmpBearing = (0 - curBearing);
			if (curBearing > 180)
				tmpBearing = 360 - curBearing;
			tmpBearing %= 360;
			bearing = (float) (bearing + tmpBearing);
		}
		float pl, wigst;
		float px, py, twd, tht;
		boolean rtR;
		boolean rtL;
		int i;
		Random random = new Random();
		for (i = 0; i < snows.size(); i++) {
			px = snows.get(i).getPosX();
			py = snows.get(i).getPosY();
			if (i * 2 < snows.size()) {
				pl = (Float.parseFloat(wSpeed) * 2F);
			} else {
				pl = (Float.parseFloat(wSpeed) * 5F);
			}
			wigst = 90 - (180 * Float.parseFloat(wSpeed) / 318);
			rtR = false;
			rtL = false;
			float newPx, newPy;
			if (py > scnHeight) {
				py = 0;
				px = random.nextFloat() * scnWidth;
			}
			newPx = px;
			newPy = py + pl;
			if (wigst != 0) {
				if (bearing > 22.5 && bearing <= 67.5) {
					rtL = true;
				} else if (bearing > 67.5 && bearing <= 112.5) {
					rtL = true;
				} else if (bearing > 112.5 && bearing <= 157.5) {
					rtL = true;
				} else if (bearing > 202.5 && bearing <= 247.5) {
					rtR = true;
				} else if (bearing > 247.5 && bearing <= 292.5) {
					rtR = true;
				} else if (bearing > 292.5 && bearing <= 337.5) {
					rtR = true;
				}
				tht = (float) (pl * Math.sin(Math.toRadians(wigst)));
				twd = (float) (pl * Math.cos(Math.toRadians(wigst)));
				if (rtL) {
					if (px < 0) {
						py = 0;
						px = random.nextFloat() * scnWidth;
						// Flakes that leave through the upwind side restart at the top with a new
						// radius.
						snows.get(i).setNewRadius();
					}
					newPx = px - twd;
				} else if (rtR) {
					if (px > scnWidth) {
						py = 0;
						px = random.nextFloat() * scnWidth;
						snows.get(i).setNewRadius();
					}
					newPx = px + twd;
				}
				newPy = py + tht;
			}
			snows.get(i).setNewPos(newPx, newPy);
		}
	}

	/**
	 * Blades turn speed × 4 degrees per frame, so 5 m/s gives 20; a missing speed counts as 3.
	 */
	private void updateWindMillPosition(String wSpeed, String wBearing,
			double curBearing) {
		if (wSpeed == null)
			wSpeed = "3";
		float sps = Float.parseFloat(wSpeed);
		float angleStep = sps * 40 / 10;
		curBladeAngle = (curBladeAngle + angleStep) % 360;

	}

	/**
	 * Called from the view timer thread with fetched strings. The old cloudiness becomes
	 * prevCloudiness, so the next frame sees a different string and rebuilds the clouds;
	 * activeWeather keeps the live id, because updateScreen overwrites weatherid with forced or
	 * history ids.
	 */
	public void SendDataInfo(String cName, String wId, String wName,
			String wState, String cloudi, String tempe, String tempMax,
			String tempMin, String hum, String press, String wSpeed,
			String wBearing, String wArcStart, String wArcEnd, String lastU) {
		country = cName;
		weatherid = wId;
		weatherName = wName;
		weatherState = wState;
		temperature = tempe;
		temperature_Max = tempMax;
		temperature_Min = tempMin;
		humidity = hum;
		pressure = press;
		windSpeed = wSpeed;
		windBearing = wBearing;
		windArcStart = wArcStart;
		windArcEnd = wArcEnd;
		prevCloudiness = cloudiness;
		cloudiness = cloudi;
		lastUpdate = lastU;
		// If parsing throws, the fallback values are stored instead of the fetched ones.
		try {
			iTemperature = (UnitUtil.strToDouble(temperature));
		} catch (Exception e) {
			iTemperature = -1;
		}
		try {
			iPressure = (UnitUtil.strToDouble(pressure));
		} catch (Exception e) {
			iPressure = 999;
		}

		activeWeather = wId;
	}

	/**
	 * Stores the given list objects themselves; a null or empty list leaves its field null, which
	 * the time-travel code treats as no history.
	 */
	public void SendDataInfoHistory(ArrayList<String> hw,
			ArrayList<String> hws, ArrayList<String> hwd,
			ArrayList<String> hc, ArrayList<String> hta,
			ArrayList<String> htl, ArrayList<String> hth) {
		wHistory = null;
		if (hw != null && hw.size() > 0) {
			wHistory = hw;
		}
		windSHistory = null;
		if (hws != null && hws.size() > 0) {
			windSHistory = hws;
		}
		windDHistory = null;
		if (hwd != null && hwd.size() > 0) {
			windDHistory = hwd;
		}
		cloudHistory = null;
		if (hc != null && hc.size() > 0) {
			cloudHistory = hc;
		}
		tempAHistory = null;
		if (hta != null && hta.size() > 0) {
			tempAHistory = hta;
		}
		tempLHistory = null;
		if (htl != null && htl.size() > 0) {
			tempLHistory = htl;
		}
		tempHHistory = null;
		if (hth != null && hth.size() > 0) {
			tempHHistory = hth;
		}
	}

	/**
	 * Loads icon "w" + code from drawables for each forecast entry and labels it with a local
	 * hour. The first loaded icon clears the old lists. A missing resource throws inside the try,
	 * and that entry is skipped.
	 */
	public synchronized void SendDataInfoHourly(ArrayList<String> wf, ArrayList<String> hf) {
		boolean isResult = false;
		boolean first = true;
		if (wf != null && hf != null && wf.size() > 0 && wf.size() == hf.size()) {
			for (int i = 0; i < wf.size(); i++) {
				try {
					Drawable drawable = getResources().getDrawable(
							getResources().getIdentifier(
									"w" + wf.get(i),
									"drawable",contxt.getPackageName()));

					if (drawable != null) {
						if (wForeCast == null) {
							wForeCast = new ArrayList<Bitmap>();
							wForeCastHour = new ArrayList<String>();
						} else {
							if (first) {
								if (wForeCast.size() > 0) {
									for(int nn=0;nn<wForeCast.size();nn++){
										if(wForeCast.get(nn)!=null && !wForeCast.get(nn).isRecycled()){
											wForeCast.get(nn).recycle();
										}
									}
								}
								wForeCast = new ArrayList<Bitmap>();
								wForeCastHour = new ArrayList<String>();
							}
						}
						wForeCast.add(drawableToBitmap(drawable));
						first = false;
						// The UTC hour of the epoch milliseconds plus the offset hours, wrapped
						// into 0..23, so hour 22 at offset +3 becomes "1H".
						Long hrstr = Long.parseLong(hf.get(i)) % (24 * 60 * 60 * 1000)
								/ (60 * 60 * 1000)
								+ (UnitUtil.getCurrentTimezoneOffset() % 24);
						if (hrstr >= 24) {
							hrstr = hrstr % 24;
						} else if (hrstr < 0) {
							hrstr = hrstr + 24;
						}
						wForeCastHour.add(hrstr + "H");
					}
				} catch (Exception e) {

				}
			}
			isResult = true;
		}
		// no usable forecast: drop the old icons
		if (!isResult && wForeCast != null) {
			if (wForeCast.size() > 0) {
				for (int i = 0; i < wForeCast.size(); i++) {
					if (wForeCast.get(i) != null && !wForeCast.get(i).isRecycled()) {
						wForeCast.get(i).recycle();
					}
				}
			}
			wForeCast = null;
		}
	}

	/**
	 * Returns the icon at twice its size; a non-bitmap drawable is first drawn at its intrinsic
	 * size, which must be positive for createBitmap.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap resizedBitmap;
		if (drawable instanceof BitmapDrawable) {
			resizedBitmap = getResizedBitmap(
					((BitmapDrawable) drawable).getBitmap(), 2);
			return resizedBitmap;
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		resizedBitmap = getResizedBitmap(bitmap, 2);
		return resizedBitmap;
	}

	/**
	 * Scales both axes by the same factor, with anything below 0.05 raised to 0.05, and returns a
	 * new bitmap without filtering.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, float scaleWeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (scaleWeight < 0.05f)
			scaleWeight = 0.05f;
		float scaleWidth = scaleWeight;
		float scaleHeight = scaleWeight;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Rotates about the origin with filtering; the result's bounds grow to hold the rotated image.
	 */
	private Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Copies bm into a new transparent bitmap through the clip path; if clipping fails, the blank
	 * bitmap is returned.
	 */
	private Bitmap clipTheMoon(Bitmap bm, Path path) {
		Bitmap tbitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(tbitmap);
			canvas.clipPath(path);
			canvas.drawBitmap(bm, 0, 0, null);
		} catch (Exception e) {

		}
		return tbitmap;
	}

	/**
	 * Mirrors the landscape horizontally; the copy's edges match the original's opposite edges
	 * when placed beside it.
	 */
	private Bitmap flipBitmap(Bitmap bm) {
		Matrix m = new Matrix();
		// mirror horizontally
		m.preScale(-1, 1);
		Bitmap dst = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), m, false);
		return dst;
	}

}
