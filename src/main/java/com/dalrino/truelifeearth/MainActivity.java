/*
 * Hosts a DrawView and wires the on-screen controls to it. The season and weather radio buttons
 * push their choice into the view. A checkbox unlocks a seek bar that holds a minute of the day,
 * and each change of that bar either time-travels the view or stops time travel. The view is
 * created lazily in onResume, so every listener checks sv for null first. An interstitial ad
 * loaded in onCreate is shown on pause, except when the pause comes from opening the store from
 * the about dialog.
 */
package com.dalrino.truelifeearth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrino.testpro.R;

public class MainActivity extends Activity {
	private SeekBar sbTime;
	private DrawView sv;
	private TextView tvTimeOfDay, tvAbout;
	private CheckBox cbTimeTravel;
	private FrameLayout fl, fc;
	private RadioButton rSpring, rSummer, rAuthum, rWinter, rAuto;
	private RadioButton rFine, rShower, rWeatherAuto, rSnow;
	/**
	 * Holds the seek bar minute from the last user drag, or -1 if the user has not dragged it yet.
	 */
	private int lastUserHr=-1;
	private boolean timeTravelling=false;
	private boolean isMarket=false;
	private String sSeason, sWeatherID;
	private InterstitialAd interstitial;
	
	CompoundButton.OnCheckedChangeListener RSeasonChange = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged (CompoundButton btn, boolean val) {
			// Calls with val false are ignored, so only the newly checked button changes the
			// stored season.
			if (val) {
				if (btn.equals(rSpring)) sSeason="Spring";
				else if (btn.equals(rSummer)) sSeason="Summer";
				else if (btn.equals(rAuthum)) sSeason="Authum";
				else if (btn.equals(rWinter)) sSeason="Winter";
				else if (btn.equals(rAuto)) sSeason="Auto";
				// Before the view exists, only sSeason is updated; onResume passes it to the view
				// later.
				if (sv != null) sv.setSeason(sSeason);
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener RWeatherChange = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged (CompoundButton btn, boolean val) {
			if (val) {
				// A null weather id stands for the automatic choice. The view receives it directly
				// here and also through timeTravelTo.
				if (btn.equals(rFine)) sWeatherID="803";
				else if (btn.equals(rShower)) sWeatherID="212";
				else if (btn.equals(rSnow)) sWeatherID="602";
				else if (btn.equals(rWeatherAuto)) sWeatherID=null;
				if (sv != null) sv.forceWeather(sWeatherID);
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener SbTimeChange = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (sv != null) {
				// This runs for programmatic setProgress calls as well as drags, so every bar
				// update either time-travels the view or stops time travel.
				if (timeTravelling) sv.timeTravelTo(progress, sWeatherID);
				else sv.stopTimeTravel();
			}
			// Format of 24hr clock
			int hr = progress/60;
			// For example, progress 605 gives hr 10 and min 5, which displays as "10:05hr".
			int min = progress%60;
			String hrStr, minStr;
			if (hr < 10) hrStr = "0"+hr;
			else hrStr = ""+hr;
			if (min < 10) minStr = "0"+min;
			else minStr = ""+min;
			tvTimeOfDay.setText("Time of day: "+hrStr+":"+minStr+"hr");
			// Only drags are remembered, so re-checking the box restores the user's minute rather
			// than a programmatic value.
			if (fromUser) lastUserHr = progress;
		}
	};
	
	CompoundButton.OnCheckedChangeListener CbTimeTravel = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// The flag is set before setProgress, so the resulting progress callback already
				// time-travels the view.
				timeTravelling = true;
				sbTime.setEnabled(true);
				if (lastUserHr > -1) sbTime.setProgress(lastUserHr);
				else if (sv != null) sbTime.setProgress(UnitUtil.getCurrentMin());
				tvTimeOfDay.setVisibility(View.VISIBLE);
			} else {
				timeTravelling = false;
				sbTime.setEnabled(false);
				// With the flag already false, the progress callback calls stopTimeTravel.
				if (sv != null) sbTime.setProgress(UnitUtil.getCurrentMin());
				tvTimeOfDay.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		tvTimeOfDay = (TextView) findViewById(R.id.tvTimeofDay);
		tvTimeOfDay.setText("Time of day: 00:00hr");

		// Link GUI to var
		fl = (FrameLayout) findViewById(R.id.plainlayout);
		fc = (FrameLayout) findViewById(R.id.controllayout);
		tvAbout = (TextView) findViewById(R.id.tvabout);
		sbTime = (SeekBar) findViewById(R.id.sbTime);
		// The bar runs from 0 to 1439, one step for each minute of the day.
		sbTime.setMax(1439);
		sbTime.setOnSeekBarChangeListener(SbTimeChange);
		cbTimeTravel = (CheckBox) findViewById(R.id.cbTimeTravel);
		cbTimeTravel.setOnCheckedChangeListener(CbTimeTravel);
		cbTimeTravel.setChecked(false);
		// The bar is disabled directly because setChecked on an unchanged state does not call the
		// listener.
		sbTime.setEnabled(false);
		
		sSeason = "Auto";
		rSpring = (RadioButton) findViewById(R.id.rspring);
		rSummer = (RadioButton) findViewById(R.id.rsummer);
		rAuthum = (RadioButton) findViewById(R.id.rauthum);
		rWinter = (RadioButton) findViewById(R.id.rwinter);
		rAuto = (RadioButton) findViewById(R.id.rauto);
		rSpring.setOnCheckedChangeListener(RSeasonChange);
		rSummer.setOnCheckedChangeListener(RSeasonChange);
		rAuthum.setOnCheckedChangeListener(RSeasonChange);
		rWinter.setOnCheckedChangeListener(RSeasonChange);
		rAuto.setOnCheckedChangeListener(RSeasonChange);
		
		rFine = (RadioButton) findViewById(R.id.rfine);
		rShower = (RadioButton) findViewById(R.id.rshower);
		rSnow = (RadioButton) findViewById(R.id.rsnowing);
		rWeatherAuto = (RadioButton) findViewById(R.id.rwauto);
		rFine.setOnCheckedChangeListener(RWeatherChange);
		rShower.setOnCheckedChangeListener(RWeatherChange);
		rSnow.setOnCheckedChangeListener(RWeatherChange);
		rWeatherAuto.setOnCheckedChangeListener(RWeatherChange);
		
		// Tapping the drawing area toggles the visibility of the control panel.
		fl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (fc.getVisibility() == View.VISIBLE) fc.setVisibility(View.INVISIBLE);
				else fc.setVisibility(View.VISIBLE);
			}});
		
		// On touch dialog box, like it? Go get the Live Wallpaper! or Otherwise
		tvAbout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String s = "Always innovativing, innovative always";
				AlertDialog d = new AlertDialog.Builder(MainActivity.this)
									.setTitle("Example Studio")
									.setPositiveButton("LiveWallpaper", new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface d, int which) {
											// Marks the next pause as a trip to the store, so
											// onPause skips the ad once.
											isMarket = true;
											Intent intent = new Intent(Intent.ACTION_VIEW);
								            intent.setData(Uri.parse("market://details?id=com.example.livewallpaper"));
								            startActivity(intent);
										}})
									.setNegativeButton("Rate us", new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface d, int which) {
											isMarket = true;
											Intent intent = new Intent(Intent.ACTION_VIEW);
								            intent.setData(Uri.parse("market://details?id=com.example.weatherapp"));
								            startActivity(intent);
										}})
									.setIcon(R.drawable.ic_launcher)
									.setMessage(s+"\n\nLike this app?\n\nGet the Live wallpaper.\n or give us a rating.")
									.create();
				d.show();
			}});

	}
	
	public void displayInterstitial() {
		// If the ad has not finished loading, nothing is shown.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sv != null) {
			sv.pause();
			// The flag is reset here, so later pauses show the ad again.
			if (!isMarket) displayInterstitial();
			else isMarket = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// The view is created on the first resume with the screen's pixel size, then reused on
		// later resumes.
		if (sv == null) {
			sv = new DrawView(MainActivity.this, metrics.widthPixels, metrics.heightPixels, sSeason);
			fl = (FrameLayout) findViewById(R.id.plainlayout);
			fl.addView(sv);
			fl.invalidate();
			sv.invalidate();
		}
		if (sv != null) {
			sv.setSeason(sSeason);
			sv.resume();
			// Resyncs the bar to the current minute. If the box is unchecked, this stops time
			// travel; if it is checked, the view travels to now.
			sbTime.setProgress(UnitUtil.getCurrentMin());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sv != null) sv.destroy();
	}
}
