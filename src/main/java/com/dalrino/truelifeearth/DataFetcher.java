/*
 * Fetches weather for one location from the OpenWeatherMap web service and keeps the parsed
 * results in static fields for the rest of the app to read. setLocation stores the coordinates and
 * a season state. runFetch then starts three background threads: current weather, a 3-hourly
 * forecast and a 24-hour history. Each thread retries up to three times and hands the response
 * text to a parser that fills the shared fields and raises an availability flag. Callers poll the
 * has/consume pairs to learn when a parse has finished, then read the getters or the matching
 * recall methods.
 */
package com.dalrino.truelifeearth;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared between the UI thread and the fetch threads; only the hourly and
 * history parsers are synchronized, on the class, so those two never run at the same time.
 */
public class DataFetcher {
	//json data
	public static String sunRiseTime="";
	/**
	 * Sunrise and sunset hold UTC text in the form yyyy-MM-dd'T'HH:mm:ss, produced by
	 * millsecToDate from the feed's epoch seconds.
	 */
	public static String sunSetTime="";
	public static String weatherid="";
	public static String weatherstate="";
	public static String weathername="";
	public static String cloudiness="";
	public static String temperature="";
	public static String temperature_min="";
	public static String temperature_max="";
	public static String pressure="";
	public static String humidity="";
	/**
	 * Wind speed and bearing start with set values instead of empty strings, so getters return
	 * these until the first current-weather parse replaces them.
	 */
	public static String wind_speed="2.6";
	public static String wind_bearing="W";
	public static String wind_bearing_begin="";
	public static String wind_bearing_end="";
	/**
	 * Written by readAndParseJSON and read by readWeatherFeedHistory; while it is still empty no
	 * history request is made.
	 */
	public static String cityID="";
	/**
	 * Epoch seconds of the first forecast entry, stored as text by the hourly parser; the history
	 * thread derives its start time from it.
	 */
	public static String firstForecastHr="";
	
	//location data
	private static double lat = -1;
	private static double longt = -1;

	//status of data
	private static boolean dataAvailable=false;
	/**
	 * Each flag is cleared when its parser starts and set again only when that parse gets far
	 * enough; the consume methods clear them from outside.
	 */
	private static boolean dataHourlyAvailable=false;
	private static boolean dataHistoryAvailable=false;
	
	//other data
	private static String country="";
	/**
	 * Indexed directly by the numeric weather id, so the array must be one longer than the largest
	 * id stored (962 here, giving length 963).
	 */
	private static String weathers[] = null;
	/**
	 * The text "-1.0" means no successful current-weather timestamp; readAndParseJSON resets it to
	 * this value before every parse.
	 */
	private static String lastUpdate="-1.0";
	private static String hemisphere="";
	/**
	 * 1, 0 or -1, chosen by setLocation from the latitude band; read through seasonState.
	 */
	private static int isSeasonal=-1;
	
	//3 hourlys forecast data
	public static ArrayList<String> 
	weatheridHourly=null, weatherstateHourly=null, 
	weathernameHourly=null,
	weathericonHourly=null, weatherhourHourly=null;	
	
	//history data
	public static ArrayList<String> 
	weatherHistoryid=null, weatherHistoryName=null, 
	windHistorySpeed=null, windHistoryDirection=null,
	cloudHistoryCount=null,
	tempHistoryLow=null, tempHistoryAvg=null, tempHistoryHigh=null;
	
	
	/**
	 * Returns at once: the three fetches run on their own threads, so none of the fields are
	 * updated when this call returns and callers must poll hasData, hasDataHourly and
	 * hasDataHistory.
	 */
	public static void runFetch(){
		
		// The current-weather and hourly threads read lat and longt when they run, so setLocation
		// has to be called before runFetch.
		readWeatherFeed();
    	readWeatherFeed3Hourly();
    	readWeatherFeedHistory();
		
		// The lookup table is built only on the first call. getWeatherid and
		// getWeathername(String) read weathers.length and weathers[...], so runFetch must run
		// before either is used.
		if(weathers==null) {
			weathers = new String[963];
			weathers[200] = "thunderstorm with light rain";
			weathers[201] = "thunderstorm with rain";
			weathers[202] = "thunderstorm with heavy rain";
			weathers[210] = "light thunderstorm";
			weathers[211] = "thunderstorm";
			weathers[212] = "heavy thunderstorm";
			weathers[221] = "ragged thunderstorm";
			weathers[230] = "thunderstorm with light drizzle";
			weathers[231] = "thunderstorm with drizzle";
			weathers[232] = "thunderstorm with heavy drizzle";
			weathers[300] = "light intensity drizzle";
			weathers[301] = "drizzle";
			weathers[302] = "heavy intensity drizzle";
			weathers[310] = "light intensity drizzle rain";
			weathers[311] = "drizzle rain";
			weathers[312] = "heavy intensity drizzle rain";
			weathers[313] = "shower rain and drizzle";
			weathers[314] = "heavy shower rain and drizzle";
			weathers[321] = "shower drizzle";
			weathers[500] = "light rain";
			weathers[501] = "moderate rain";
			weathers[502] = "heavy intensity rain";
			weathers[503] = "very heavy rain";
			weathers[504] = "extreme rain";
			weathers[511] = "freezing rain";
			weathers[520] = "light intensity shower rain";
			weathers[521] = "shower rain";
			weathers[522] = "heavy intensity shower rain";
			weathers[531] = "ragged shower rain";
			weathers[600] = "light snow";
			weathers[601] = "snow";
			weathers[602] = "heavy snow";
			weathers[611] = "sleet";
			weathers[612] = "shower sleet";
			weathers[615] = "light rain and snow";
			weathers[616] = "rain and snow";
			weathers[620] = "light shower snow";
			weathers[621] = "shower snow";
			weathers[622] = "heavy shower snow";
			weathers[701] = "mist";
			weathers[711] = "smoke";
			weathers[721] = "haze";
			weathers[731] = "Sand/Dust Whirls";
			weathers[741] = "Fog";
			weathers[751] = "sand";
			weathers[761] = "dust";
			weathers[762] = "VOLCANIC ASH";
			weathers[771] = "SQUALLS";
			weathers[781] = "TORNADO";
			weathers[800] = "sky is clear";
			weathers[801] = "few clouds";
			weathers[802] = "scattered clouds";
			weathers[803] = "broken clouds";
			weathers[804] = "overcast clouds";
			weathers[900] = "tornado";
			weathers[901] = "tropical storm";
			weathers[902] = "hurricane";
			weathers[903] = "cold" ;
			weathers[904] = "hot" ;
			weathers[905] = "windy";
			weathers[906] = "hail";
			weathers[950] = "Setting";
			weathers[951] = "Calm";
			weathers[952] = "Light breeze";
			weathers[953] = "Gentle Breeze";
			weathers[954] = "Moderate breeze";
			weathers[955] = "Fresh Breeze";
			weathers[956] = "Strong breeze";
			weathers[957] = "High wind, near gale";
			weathers[958] = "Gale";
			weathers[959] = "Severe Gale";
			weathers[960] = "Storm";
			weathers[961] = "Violent Storm";
			weathers[962] = "Hurricane";
		}
		
	}
	
	/**
	 * Returns the feed's dt value as text, or "-1.0" if no parse has read it yet.
	 */
	public static String getLastupdate(){
		return lastUpdate;
	}
	
	public static String getSunRise(){
		return sunRiseTime;
	}
	
	public static String getSunSet(){
		return sunSetTime;
	}
	
	/**
	 * Joins the id and its description, for example "800" gives "800:sky is clear"; an empty id or
	 * one not below the table length gives null. Parsing a non-numeric id throws
	 * NumberFormatException.
	 */
	public static String getWeatherid(){
		if(weatherid!="" && Integer.parseInt(weatherid)<weathers.length)
		{
			return weatherid+":"+weathers[Integer.parseInt(weatherid)];
		}
		else return null;
	}
	
	public static String getWeatherstate(){
		return weatherstate;
	}
	
	public static String getWeathername(){
		return weathername;
	}
	
	/**
	 * Accepts either form built by getWeatherid: "801:few clouds" is split on the colon and the
	 * part before it, 801, indexes the table; a bare "801" is used directly. Null or empty falls
	 * back to the last parsed description.
	 */
	public static String getWeathername(String wid){
		if(wid!=null && !wid.equals("") && wid.contains(":")){
			String data[]= wid.split(":");
			return weathers[Integer.parseInt(data[0])];
		}
		else if(wid!=null && !wid.equals("")){
			return weathers[Integer.parseInt(wid)];
		}
		else return weathername;
	}
	
	public static ArrayList<String> getWeatherIconHourly(){
		return weathericonHourly;
	}
	
	public static ArrayList<String> getWeatherHourHourly(){
		return weatherhourHourly;
	}
	
	/**
	 * These getters and the recall methods below return the live lists, not copies; a parse
	 * replaces them with new lists, and the history fill may append to the current ones.
	 */
	public static ArrayList<String> getWeatherIdHistory(){
		return weatherHistoryid;
	}
	
	public static ArrayList<String> getWindSHistory(){
		return windHistorySpeed;
	}
	
	public static ArrayList<String> getWindDHistory(){
		return windHistoryDirection;
	}
	
	public static ArrayList<String> getCloudHistory(){
		return cloudHistoryCount;
	}
	
	public static ArrayList<String> getTempAHistory(){
		return tempHistoryAvg;
	}
	
	public static ArrayList<String> getTempLHistory(){
		return tempHistoryLow;
	}
	
	public static ArrayList<String> getTempHHistory(){
		return tempHistoryHigh;
	}
	
	public static String getTemperature(){
		return temperature;
	}
	
	public static String getTemperature_min(){
		return temperature_min;
	}
	
	public static String getTemperature_max(){
		return temperature_max;
	}
	
	public static String getPressure(){
		return pressure;
	}
	
	public static String getHumidity(){
		return humidity;
	}
	
	public static String getWind_speed(){
		return wind_speed;
	}
	
	public static String getWind_bearing(){
		return wind_bearing;
	}
	
	public static String getWind_bearing_begin(){
		return wind_bearing_begin;
	}
	
	public static String getWind_bearing_end(){
		return wind_bearing_end;
	}
	
	public static String getCloudiness(){
		return cloudiness;
	}
	
	public static String getCountry(){
		return country;
	}
	
	/**
	 * Stores the coordinates and picks the season state by band: for example lat 51.5 or -40 gives
	 * 1, lat 10 gives 0, and lat 70 or -80 gives -1. Values exactly on a band edge fall into the
	 * seasonal band because those checks are inclusive.
	 */
	public static void setLocation(double clat, double clongt){
		lat = clat;
		longt = clongt;
		//Set seasonal to Summer/Winter only if between poles
		if(lat>=23.439444444444444 && lat<=66.56083333333333){
			isSeasonal=1;
		}
		//Set seasonal to Summer/Winter only if between poles
		else if(lat<=-23.439444444444444 && lat>=-66.56083333333333){
			isSeasonal=1;
		}
		//Set seasonal to no summer or winter
		else if(lat<23.439444444444444 && lat>-23.439444444444444){
			// Only reached when the absolute latitude is below the lower bound, since the two
			// inclusive checks above take the band edges.
			isSeasonal=0;
		}
		//Only use local time of day
		else isSeasonal=-1;
		
	}
	
	public static double getLat(){
		return lat;
	}
	
	public static double getLong(){
		return longt;
	}

	public static int seasonState(){
		return isSeasonal;
	}
	
	/**
	 * Zero counts as North; with the default lat of -1, before setLocation is called, this returns
	 * South.
	 */
	public static String getHemisphere(){
		hemisphere="";
		if(lat>=0) hemisphere="North";
		else hemisphere="South";
		return hemisphere;
	}
	
	// http://api.openweathermap.org/data/2.5/weather?lat=**.****&lon=**.****&units=metric&mode=json&APPID=**************************
	public static void readWeatherFeed(){
		// Runs the request off the calling thread; the result reaches the app only through the
		// static fields written by readAndParseJSON.
		Thread thread = new Thread(new Runnable() {

             public void run() {
                     //do most of the stuff here, in a run method.
                     int count=3;
                     // Each failure decrements count, and success sets it to 0, so there are at
                     // most three attempts; all three failing leaves the old fields and flags as
                     // they were.
                     while(count>0)
                     {
                     try {
                    	 // Coordinates are formatted by UnitUtil.formatUKString with 12 as its
                    	 // second argument, and results are requested in metric units.
                    	 URL url = new URL("http://api.openweathermap.org/data/2.5/weather?"+
           						  "lat="+UnitUtil.formatUKString(lat, 12)+
           						  "&lon="+UnitUtil.formatUKString(longt, 12)+ 
           						  "&units=metric&mode=json&APPID=YOUR_OPENWEATHERMAP_APP_ID");

                     	 
                         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                         //The exceptions thrown here -these are the ones you should worry about.
                         conn.setReadTimeout(10000 /* milliseconds */);
                         conn.setConnectTimeout(15000 /* milliseconds */);
                         conn.setRequestMethod("GET");
                         conn.setDoInput(true);
                         conn.connect();
                         
                         // Any exception from connecting, reading or parsing input lands in the
                         // catch below and costs one attempt; parse errors inside readAndParseJSON
                         // are caught there and do not count.
                         InputStream stream = conn.getInputStream();
                         String data = convertStreamToString(stream);
                         // read from The InputStream. 
             			 readAndParseJSON(data);
                         stream.close();
                         // Setting count to 0 ends the loop after a successful read and parse.
                         count=0;
                     } catch (Exception e) {
                    	 e.printStackTrace();
                    	 count--;
                     } 
                     
                     }//while
             }
		});

        thread.start();
	}
	 
	// http://api.openweathermap.org/data/2.5/forecast?lat=**.****&lon=**.****&units=metric&mode=json&APPID=**************************
	public static void readWeatherFeed3Hourly(){
		// Same three-attempt loop as the current-weather fetch, but the response goes to
		// readAndParseJSONHourly, which also sets firstForecastHr.
		Thread thread = new Thread(new Runnable() {
             public void run() {
                     //do most of the stuff here, in a run method.
            	 	 int count=3;
                     while(count>0)
                     {
                     try {
                         URL url = new URL("http://api.openweathermap.org/data/2.5/forecast?"+
								  "lat="+UnitUtil.formatUKString(lat, 12)+
								  "&lon="+UnitUtil.formatUKString(longt, 12)+ 
								  "&units=metric&mode=json&APPID=YOUR_OPENWEATHERMAP_APP_ID");
                         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                         //The exceptions thrown here -these are the ones you should worry about.
                         conn.setReadTimeout(10000 /* milliseconds */);
                         conn.setConnectTimeout(15000 /* milliseconds */);
                         conn.setRequestMethod("GET");
                         conn.setDoInput(true);
                         conn.connect();
                         
                         InputStream stream = conn.getInputStream();
                         String data = convertStreamToString(stream);
                         // read from The InputStream. 
                         readAndParseJSONHourly(data);
                         stream.close();
                         count=0;
                     } catch (Exception e) {
                    	 e.printStackTrace();
                         count--;
                     } 
                 
                     }//while
             }
		});

        thread.start();
	}
	 
	// http://api.openweathermap.org/data/2.5/history/city?id=<city id>&type=hour&start=<unix time from stamp>&cnt=24&units=metric&APPID=**************************
	public static void readWeatherFeedHistory(){
		// cityID is checked synchronously, when runFetch starts this right after the
		// current-weather thread. History is therefore only requested once an earlier run has
		// stored a city id.
		if(cityID!=null && !cityID.equals("")){
			// The request asks for 24 hourly entries for the stored city id, starting from the
			// local midnight computed from firstForecastHr.
			Thread thread = new Thread(new Runnable() {
				public void run() {
                    //do most of the stuff here, in a run method.
	           	 	int count=3;
                    while(count>0)
                    {    
                    try {
                    	// Recomputed on each attempt, so a retry picks up a firstForecastHr
                    	// written by the hourly thread in the meantime; getLocalFirstHrMillsec
                    	// returns milliseconds, so dividing by 1000 gives the epoch seconds the
                    	// URL expects.
                    	long starthour = getLocalFirstHrMillsec(firstForecastHr)/1000;
		 	            URL url = new URL("http://api.openweathermap.org/data/2.5/history/city?"+
								  "id="+cityID+ 
								  "&type=hour&start="+starthour+ 
								  "&cnt=24&units=metric&APPID=YOUR_OPENWEATHERMAP_APP_ID");
		 	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		 	            //The exceptions thrown here -these are the ones you should worry about.
		 	            conn.setReadTimeout(10000 /* milliseconds */);
		 	            conn.setConnectTimeout(15000 /* milliseconds */);
		 	            conn.setRequestMethod("GET");
		 	            conn.setDoInput(true);
		 	            conn.connect();
		 	            InputStream stream = conn.getInputStream();
		 	            // read from The InputStream. 
		 	            String data = convertStreamToString(stream);
                        readAndParseJSONHistory(data);
		 	            stream.close();
		 	            count=0;
                    } catch (Exception e) {
                    	e.printStackTrace();
                        count--;
                    } 
                 
                    }//while
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Turns epoch seconds into UTC text by appending "000" to make milliseconds; for example
	 * "86400" gives "1970-01-02T00:00:00".
	 */
	private static String millsecToDate (String milli){
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milli+"000"));
        String strDate = formatter.format(calendar.getTime());
        return strDate;
	}
	
	/**
	 * Returns the UTC hour 0-23 read from a UTC calendar; the UTC formatter does not take part in
	 * the result.
	 */
	private static int getHrFromMillsec (String milli){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Appending "000" turns seconds into milliseconds; for example "3600" gives hour 1 and
        // "86399" gives hour 23.
        calendar.setTimeInMillis(Long.parseLong(milli+"000"));
        return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Finds the local midnight that starts the day containing the given UTC time and returns it as
	 * UTC epoch milliseconds. The offset is added as hours, the time of day is cleared, then the
	 * offset is taken off again.
	 */
	private static long getLocalFirstHrMillsec(String Utcmilli){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(Long.parseLong(Utcmilli+"000"));
        int tz = UnitUtil.getCurrentTimezoneOffset();
        // Example with offset +2 and input 82800 (23:00 UTC, 1 Jan): adding gives 01:00 on 2 Jan,
        // clearing gives 00:00 on 2 Jan, and subtracting gives 22:00 on 1 Jan, so the result is
        // 79200000.
        calendar.add(Calendar.HOUR_OF_DAY, tz);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Milliseconds are not cleared, but they are already zero because the input is whole
        // seconds with "000" appended.
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, -tz);
		return  calendar.getTimeInMillis();
	}
	
    static String convertStreamToString(InputStream is) {
    	// The \A delimiter matches only the start of input, so next returns the whole stream as
    	// one token; an empty stream returns an empty string.
    	Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    //JSON read
    @SuppressLint("NewApi")
	public static void readAndParseJSON(String in) {
    	// Cleared first so that hasData is false while the fields are being rewritten and stays
    	// false if parsing fails before the sys block.
    	dataAvailable=false;
    	try {
    		lastUpdate="-1.0";
	    	JSONObject reader = new JSONObject(in);
	    	// Stored first, so even a parse that fails later leaves the city id for the next
	    	// readWeatherFeedHistory call.
	    	cityID = reader.getString("id");
	    	lastUpdate = reader.getString("dt");
	    	
	    	JSONObject sys  = reader.getJSONObject("sys");
	    	sunRiseTime = millsecToDate(sys.getString("sunrise"));
	    	sunSetTime = millsecToDate(sys.getString("sunset"));
	    	country = sys.getString("country");
	    	// Set before the weather, main, clouds and wind blocks are read, so a failure in any
	    	// of them still leaves hasData true, with the later fields holding values from the
	    	// previous parse.
	    	dataAvailable=true;
	    	
	    	JSONArray weather = reader.getJSONArray("weather");
	    	// Each entry overwrites the same three fields, so when the array has several entries
	    	// the last one wins.
	    	for(int i=0;i<weather.length();i++){
	    		JSONObject jsonObject = weather.getJSONObject(i);
	    		weathername = jsonObject.getString("description");
	    		weatherstate = jsonObject.getString("main");
	    		weatherid = jsonObject.getString("id");
	    	}
	    	JSONObject temp  = reader.getJSONObject("main");
	    	temperature = temp.getString("temp");
	    	// The current-weather request asks for metric units, so these temperatures are used as
	    	// returned and only reformatted, unlike the history values.
	    	if(temperature!=null) temperature = UnitUtil.formatUKString(temperature, 2);
	    	else temperature="-";
	    	temperature_min = temp.getString("temp_min");
	    	if(temperature_min!=null) temperature_min = UnitUtil.formatUKString(temperature_min, 2);
	    	else temperature_min="-";
	    	temperature_max = temp.getString("temp_max");
	    	if(temperature_max!=null) temperature_max = UnitUtil.formatUKString(temperature_max, 2);
	    	else temperature_max="-";
	    	pressure = temp.getString("pressure");
	    	humidity = temp.getString("humidity");
	    	
	    	JSONObject clouds =reader.getJSONObject("clouds");
	    	cloudiness=clouds.getString("all");
	    	if(cloudiness!=null) cloudiness = UnitUtil.formatUKString(cloudiness, 2);
	    	else cloudiness="-";
	    	
	    	JSONObject wind = reader.getJSONObject("wind");
	    	// All four wind values are read raw first and only speed and bearing are reformatted
	    	// afterwards, so the bearing range keeps the feed's text.
	    	wind_speed = wind.getString("speed");
	    	wind_bearing = wind.getString("deg");
	    	wind_bearing_begin = wind.getString("var_beg");
	    	wind_bearing_end = wind.getString("var_end");		
	    	if(wind_speed!=null) wind_speed = UnitUtil.formatUKString(wind_speed, 2);
	    	else wind_speed="-";
	    	if(wind_bearing!=null) wind_bearing =  UnitUtil.formatUKString(wind_bearing, 2);
	    	else wind_bearing="-";
	    	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @SuppressLint("NewApi")
	public static synchronized void readAndParseJSONHourly(String in) {
    	// Cleared before parsing; at the end it is set whenever the hourly lists exist, which also
    	// holds when the response list was empty and the previous lists were kept.
    	dataHourlyAvailable=false;
    	
    	try {
	    	JSONObject reader = new JSONObject(in);

	    	JSONArray list = reader.getJSONArray("list");

	    	// The old lists are dropped only when the response has entries; an empty list keeps
	    	// the previous forecast.
	    	if(list.length()>0)
	    	{
	    		weathernameHourly=null;
	    		weatherstateHourly=null;
	    		weatheridHourly=null;
	    		weatherhourHourly=null;
	    		weathericonHourly=null;
	    	}
	    	
	    	for(int i=0;i<list.length();i++){
	    		if(weathernameHourly==null){
	    			weathernameHourly=new ArrayList<String>();
				    weatherstateHourly=new ArrayList<String>();
				    weatheridHourly=new ArrayList<String>();
				    weathericonHourly=new ArrayList<String>();
				    weatherhourHourly=new ArrayList<String>();
	    		}
	    		// Keeps at most six forecast entries; for a 40-entry response the loop breaks when
	    		// i reaches 6 with six items stored.
	    		if(weathernameHourly.size()<6){
	    		JSONObject listObject = list.getJSONObject(i);
	    			
	    			// Only the first entry's time is kept; it feeds the history start time and the
	    			// fill step in readAndParseJSONHistory.
	    			if(i==0){
	    				firstForecastHr = listObject.getString("dt");
	    			}
	    			
	    			// Stored as epoch milliseconds text by appending "000" to the seconds value.
	    			weatherhourHourly.add(listObject.getString("dt")+"000");
	    			
    				JSONObject weather = listObject.getJSONArray("weather").getJSONObject(0);	
	    			weathernameHourly.add(weather.getString("description"));
				    weatherstateHourly.add(weather.getString("main"));
				    weatheridHourly.add(weather.getString("id"));
				    weathericonHourly.add(weather.getString("icon"));
	    		
	    		}
	    		else break;
	    	}
	    	if(weathernameHourly!=null)
	    		dataHourlyAvailable=true;

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @SuppressLint("NewApi")
	public static synchronized void readAndParseJSONHistory(String in) {
    	// Synchronized on the class like the hourly parser, so the fill step below never sees
    	// hourly lists that are half rebuilt.
    	dataHistoryAvailable=false;
    	
    	try {
	    	JSONObject reader = new JSONObject(in);
	    	
	    	JSONArray list = reader.getJSONArray("list");
	    	
	    	// As with the hourly lists, an empty response keeps the previous history lists, and
	    	// the fill step then appends to them.
	    	if(list.length()>0)
	    	{
		    	weatherHistoryid = null;
		    	weatherHistoryName = null;
				windHistorySpeed = null;
				windHistoryDirection = null;
				cloudHistoryCount = null;
				tempHistoryLow = null;
				tempHistoryAvg = null; 
				tempHistoryHigh = null;
	    	}
	    	
	    	// Tracks the last local hour stored; -1 never matches a real hour, so the first entry
	    	// is always taken.
	    	long lastHr = -1;
	    	
	    	for(int i=0;i<list.length();i++){
	    		if(weatherHistoryid==null){
	    				weatherHistoryid=new ArrayList<String>();
	    				weatherHistoryName = new ArrayList<String>();
	    				windHistorySpeed = new ArrayList<String>();
	    				windHistoryDirection = new ArrayList<String>();
	    				cloudHistoryCount = new ArrayList<String>();
	    				tempHistoryLow = new ArrayList<String>();
	    				tempHistoryAvg = new ArrayList<String>();
				    	tempHistoryHigh = new ArrayList<String>();
	    		} 		    
				    	
			    JSONObject listObject = list.getJSONObject(i);
	    		String dt = listObject.getString("dt");
			    
	    		if(dt!=null && !dt.equals("")){	
	    			// The UTC hour is shifted by the device offset and wrapped into 0..23. For
	    			// example, 22 + 3 = 25 becomes 1, and 2 - 5 = -3 becomes 21.
	    			long chgToHr = getHrFromMillsec(dt);
	    			chgToHr += UnitUtil.getCurrentTimezoneOffset();
	    			if(chgToHr>=24){
	    				chgToHr = chgToHr % 24;
	    			}else if(chgToHr<0){
	    				chgToHr += 24;
	    			}
			    	// A consecutive entry that falls in the same local hour as the one just stored
			    	// is skipped, so each stored row has a different hour from the one before it.
			    	if(chgToHr!=lastHr){
				    lastHr = chgToHr;
			    	JSONArray weatherObject = listObject.getJSONArray("weather");
					JSONObject weather = weatherObject.getJSONObject(0);
					weatherHistoryName.add(weather.getString("description"));
					weatherHistoryid.add(weather.getString("id"));
					
					// Wind, cloud and temperature rows are added only here, so these lists can end
					// up shorter than the name and id lists, which the fill step extends.
					JSONObject wind = (JSONObject)listObject.get("wind");
					String speed = wind.getString("speed");
					if(speed!=null) speed = UnitUtil.formatUKString(speed, 2);
					else speed="-";
					windHistorySpeed.add(speed);
					String deg = wind.getString("deg");
					if(deg!=null) deg = UnitUtil.formatUKString(deg, 2);
					else deg="-";
					windHistoryDirection.add(deg);
	
					JSONObject cloud = (JSONObject)listObject.get("clouds");
					String all = cloud.getString("all");
					if(all!=null) all = UnitUtil.formatUKString(all, 2);
					else all="-";
					cloudHistoryCount.add(all);
					
					//get main, temperatures converted from Kelvin
					JSONObject temp = (JSONObject)listObject.get("main");
					String data = temp.getString("temp");
					if(data!=null) {
						data = UnitUtil.formatUKString(data, 2);
						// Converts Kelvin to Celsius by subtracting 273.0; for example 290.0
						// becomes 17.0 before the final formatting.
						data = ""+UnitUtil.formatUKString((UnitUtil.strToDouble(data)-273.0),2);
						tempHistoryAvg.add(data);
					}
					else tempHistoryAvg.add("-");
					data = temp.getString("temp_min");
					if(data!=null) { 
						data = UnitUtil.formatUKString(data, 2);
						data = ""+UnitUtil.formatUKString((UnitUtil.strToDouble(data)-273.0),2);
						tempHistoryLow.add(data);
					}
					else tempHistoryLow.add("-");
					data = temp.getString("temp_max");
					if(data!=null) {
						data = UnitUtil.formatUKString(data, 2);
						data = ""+UnitUtil.formatUKString((UnitUtil.strToDouble(data)-273.0),2);
						tempHistoryHigh.add(data);
					}
					else tempHistoryHigh.add("-");
					
					//stop at the last hour of the day
					if(chgToHr==23) break;
	    		}
			    				
	    		}
	    	}
	    	
	    	//fill up missing hourly value, each 3 hourly forecast covers 3 hours
	    	if(weatherHistoryName.size()<24 && weathernameHourly!=null){
	    		// Each kept forecast entry stands for three hours, so it is appended three times
	    		// until the name list reaches 24. Example: 10 history hours and 6 forecasts add
	    		// entries 0 to 3 in full (22 rows), then two copies of entry 4 reach 24.
	    		int i =0;
	    		while(i<weathernameHourly.size()){
	    			for(int j=0;j<3;j++){
	    				weatherHistoryName.add(weathernameHourly.get(i));
	    				weatherHistoryid.add(weatheridHourly.get(i));
	    				// Setting i to the list size and j to 3 leaves both loops once 24 rows
	    				// exist.
	    				if(weatherHistoryName.size()==24){i=weathernameHourly.size();j=3;};
	    			}
	    			i++;
	    		}
	    	}
	    	
	    	// If the lists are still null here, the size check above has already thrown and the
	    	// catch leaves the flag false.
	    	if(weatherHistoryName!=null)
	    		dataHistoryAvailable=true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Stays true until consumeData is called or the next current-weather parse clears it.
     */
    public static boolean hasData(){
    	return dataAvailable;
    }
    
    /**
     * Clearing after reading lets a caller tell a fresh parse from one it has already handled.
     */
    public static void consumeData(){
    	dataAvailable=false;
    }
    
    /**
     * Same pattern as hasData for the 3-hourly forecast lists.
     */
    public static boolean hasDataHourly(){
    	return dataHourlyAvailable;
    }
    
    public static void consumeDataHourly(){
    	dataHourlyAvailable=false;
    }
    
    /**
     * Same pattern as hasData for the history lists.
     */
    public static boolean hasDataHistory(){
    	return dataHistoryAvailable;
    }
    
    public static void consumeDataHistory(){
    	dataHistoryAvailable=false;
    }
    
    /*recall*/
    
    public static ArrayList<String> recallHourlyIconInfo(){
    	// Each recall method returns the same list object as the matching getter above, for
    	// example this one and getWeatherIconHourly.
    	return weathericonHourly;
    }
    
    public static ArrayList<String> recallHourlyHourInfo(){
    	return weatherhourHourly;
    }
    
    public static ArrayList<String> recallHistoryWeatherInfo(){
    	return weatherHistoryid;
    }
    
    public static ArrayList<String> recallHistoryWindSInfo(){
    	return windHistorySpeed;
    }
    
    public static ArrayList<String> recallHistoryWindDInfo(){
    	return windHistoryDirection;
    }
    
    public static ArrayList<String> recallHistoryTempLInfo(){
    	return tempHistoryLow;
    }
    
    public static ArrayList<String> recallHistoryTempAInfo(){
    	return tempHistoryAvg;
    }
    
    public static ArrayList<String> recallHistoryTempHInfo(){
    	return tempHistoryHigh;
    }
    
    public static ArrayList<String> recallHistoryCloudInfo(){
    	return cloudHistoryCount;
    }

}
