/*
 * Computes the sun's position for a date and place with a chain of solar formulas, returning the
 * azimuth in degrees clockwise from north and storing elevation, apparent elevation, right
 * ascension, declination and sunrise and sunset strings in static fields. The getters only read
 * those fields, so they return results of the latest getSunPosition call, or the initial 0 or
 * empty string before any call. Because the state is static and shared, each call overwrites the
 * previous results. getCurrentTimezoneOffset also refreshes the stored date fields every time it
 * runs.
 */
package com.dalrino.truelifeearth;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SunCalc
{
	/**
	 * Day fractions from the latest call, where 0.25 means 06:00 and 0.75 means 18:00.
	 */
	private static double sunRiseTime = 0;
	private static double sunDownTime = 0;
	private static String sunRiseTimeString = "";
	private static String sunDownTimeString = "";
	/**
	 * Overwritten with the current local date on every getCurrentTimezoneOffset call.
	 */
	private static int gmtYear = 0;
	private static int gmtMonth = 0;
	private static int gmtDay = 0;
	private static double elevation = 0;
	private static double appElevation = 0;
	private static double sunRA;
	private static double sunDec;

	/**
	 * Divides by a float so half-hour zones keep their fraction: an offset of 19800000 ms gives
	 * 5.5 hours, including any daylight saving in force now.
	 */
	private static double getCurrentTimezoneOffset() 
	{
	    TimeZone tz = TimeZone.getDefault();  
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    gmtYear = cal.get(Calendar.YEAR);
	    gmtMonth = cal.get(Calendar.MONTH);
	    gmtDay = cal.get(Calendar.DAY_OF_MONTH);
	    return tz.getOffset(cal.getTimeInMillis()) / 3600000f;
	}
	
	private static double dateToJulianDay(Date date)
	{
		// Time.getJulianDay expects the offset in seconds, so the hours are multiplied by 3600;
		// the result is a whole day number, and the time of day enters separately through curtime.
		return Time.getJulianDay(date.getTime(), (long) (getCurrentTimezoneOffset() * 3600));
	}
	
	public static double getSunPosition(Date tmpDate, double longitude, double lat, double pressure, double temperature)
	{
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar intervalCal = GregorianCalendar.getInstance(TimeZone.getDefault());
		// A null date means the present moment; otherwise the calendar is moved to the given date.
		if (tmpDate == null)
		{
			tmpDate = intervalCal.getTime();
		}
		else
		{
			intervalCal.setTime(tmpDate);
		}
		
		double julianday = dateToJulianDay(tmpDate);
		// Seconds are dropped, so 14:30:59 gives 14.5 hours.
		double curtime 	 = intervalCal.get(Calendar.HOUR_OF_DAY);
		curtime  		+= intervalCal.get(Calendar.MINUTE)/60.0;
		double tzOffset  = getCurrentTimezoneOffset();
		
		// Julian centuries from JD 2451545.0 (J2000.0). Subtracting tzOffset/24 moves the local day
		// to UTC; an offset of +8 removes 0.333 days.
		double TJC 		 = ((julianday-tzOffset/24)-2451545.0)/36525.0;									//Julian Century
		double GMLS 	 = (280.46646+TJC*(36000.76983+0.0003032*TJC))%360;							//Geom Mean Long Sun
		double GMAS 	 = 357.52911+TJC*(35999.05029-0.0001537*TJC);									//Geom Mean Anom Sun
		double EEO 		 = 0.016708634-TJC*(0.000042037+0.0000001267*TJC);							//Eccent Earth Orbit
		double SunEqOfCt = Math.sin(Math.toRadians(GMAS))*(1.914602-TJC*(0.004817+0.000014*TJC))+
						   Math.sin(Math.toRadians(2*GMAS))*(0.019993-0.000101*TJC)+
						   Math.sin(Math.toRadians(3*GMAS))*0.000289;									//Sun Eq of Ctr
		double STL 		 = GMLS+SunEqOfCt;																//Sun True Long
		double SAL 		 = STL-0.00569-0.00478*Math.sin(Math.toRadians(125.04-1934.136*TJC));			//Sun App Long
		double MOE 		 = 23+(26+((21.448-TJC*(46.815+TJC*(0.00059-TJC*(0.001813))))/60))/60;			//Mean Obliq Ecliptic
		double OC 		 = MOE+0.00256*Math.cos(Math.toRadians(125.04-1934.136*TJC));					//Obliq Corr
	
		// atan2 keeps the right ascension in the correct quadrant, within -180 to 180 degrees.
		double TSA  	 = Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(OC))*Math.sin(Math.toRadians(SAL)),
				   		   				  			 Math.cos(Math.toRadians(SAL))));											//Sun Rt Ascen
		double SD  		 = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(OC))*Math.sin(Math.toRadians(SAL))));	//Sun Declin
		double VY  		 = Math.tan(Math.toRadians(OC/2))*Math.tan(Math.toRadians(OC/2));								//var y
		double EOT 		 = 4.0 * Math.toDegrees(VY * Math.sin(2 * Math.toRadians(GMLS)) - (2 * EEO * Math.sin(Math.toRadians(GMAS))) 
				   + (4 * EEO * VY * Math.sin(Math.toRadians(GMAS)) * Math.cos(2 * Math.toRadians(GMLS))) 
				   - (0.5 * VY * VY * Math.sin(4 * Math.toRadians(GMLS)))
				   - (1.25 * EEO * EEO * Math.sin(2 * Math.toRadians(GMAS)))
				   );																				//Equation of Time
		// When the acos argument leaves [-1, 1], as in polar day or night, the result is NaN and
		// the sunrise and sunset values below become NaN too.
		double HAS 		 = Math.toDegrees(Math.acos((Math.cos(Math.toRadians(90.833))/
				   							   	  (Math.cos(Math.toRadians(lat))*Math.cos(Math.toRadians(SD)))) -
						                   	  Math.tan(Math.toRadians(lat))*Math.tan(Math.toRadians(SD))
						                   	 ));					// HA Sunrise in Degrees
		
		// A fraction of the local day: 720 minutes is noon, 4 minutes per degree of longitude,
		// 60*tzOffset turns the zone hours into minutes. For longitude 0, EOT 0, tzOffset 0 and
		// HAS 90, this gives 0.5 - 0.25 = 0.25, which is 06:00.
		sunRiseTime 	 = ((720-4*longitude-EOT+60*tzOffset)/1440)-((4*HAS)/1440);
		sunDownTime 	 = ((720-4*longitude-EOT+60*tzOffset)/1440)+((4*HAS)/1440);
		
		// Minutes of true solar time; at 12:00 with longitude 0, EOT 0 and offset 0 this is 720.
		double TST  	 = ((curtime/24) * 1440+EOT+(4*longitude-60*tzOffset))%1440;							//True Solar Time
		double HA;
		// Four minutes per degree, shifted so solar noon is 0: TST 720 gives 180 - 180 = 0, and a
		// negative TST left by the remainder operator takes +180 instead.
		if (TST/4 < 0.0)
		{
			HA = (TST/4)+180;
		}
		else																			
		{
			HA = (TST/4)-180;
		}

		double SZA = Math.toDegrees(Math.acos(Math.sin(Math.toRadians(lat))*Math.sin(Math.toRadians(SD))+
									   Math.cos(Math.toRadians(lat))*Math.cos(Math.toRadians(SD))*Math.cos(Math.toRadians(HA))));
		double SEA = 90-SZA;
		double refractionCorrection;
		// Refraction is worked out in arcseconds and divided by 3600 to give degrees, with a
		// separate formula for each elevation band and none above 85 degrees.
		if (SEA > 85.0)
		{
			refractionCorrection = 0;
		}
		else
		{
			if (SEA > 5.0)
			{
				refractionCorrection = (58.1 / Math.tan(Math.toRadians(SEA)) - 
						                      0.07 / Math.pow(Math.tan(Math.toRadians(SEA)), 3.0) + 
						                      0.000086 / Math.pow(Math.tan(Math.toRadians(SEA)), 5.0))/3600.0;
			}
			else
			{
				if (SEA > -0.575)
				{
					refractionCorrection = (1735.0 + SEA * (-518.2 + SEA * (103.4 + SEA * (-12.79 + SEA * 0.711)))) / 3600.0;
				}
				else
				{
					refractionCorrection = (-20.772 / Math.tan(Math.toRadians(SEA)))/3600.0;
				}
			}
		}

		sunRA = TSA;
		sunDec = SD;
		elevation = SEA;
		appElevation = SEA + refractionCorrection;
		// Pressure above -1 and temperature below 999 count as supplied and scale the extra term
		// by RF; otherwise the term is added unscaled.
		if (pressure > -1 && temperature < 999) 
		{
			double RF = (pressure/1010.0)*(283.0/(273.0+temperature));
			appElevation = appElevation + Math.toRadians(1.02/Math.tan(Math.toRadians(appElevation+10.3/(appElevation+5.11))) * RF);
		} 
		else 
		{
			appElevation = appElevation + Math.toRadians(1.02/Math.tan(Math.toRadians(appElevation+10.3/(appElevation+5.11))));
		}
		double AZ;
		// Positive hour angle is afternoon; both branches reduce modulo 360, so a morning acos of
		// 90 gives (540 - 90) % 360 = 90, due east.
		if (HA > 0.0)
		{
			AZ = (Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat))*
					            Math.cos(Math.toRadians(SZA)))- Math.sin(Math.toRadians(SD))) / 
							    (Math.cos(Math.toRadians(lat))*Math.sin(Math.toRadians(SZA)))))+180)%360;
		}
		else
		{
			AZ = (540-Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat))*
					   Math.cos(Math.toRadians(SZA)))- Math.sin(Math.toRadians(SD))) / 
					   (Math.cos(Math.toRadians(lat))*Math.sin(Math.toRadians(SZA))))))%360;
		}
		
		// A calendar in the default zone set to the requested date, so the sunrise and sunset
		// clock times are placed on that day.
		Calendar gmtCal = GregorianCalendar.getInstance(TimeZone.getDefault());
		gmtCal.setTime(intervalCal.getTime());
		int curYr = gmtCal.get(Calendar.YEAR);
		int curMth = gmtCal.get(Calendar.MONTH);
		int curDay = gmtCal.get(Calendar.DAY_OF_MONTH);
		
		// Splits the day fraction into clock fields: 0.28125 * 24 = 6.75 gives 6 hours, 45 minutes
		// and 0 seconds.
		int Hr	= (int) (sunRiseTime*24);
		int Min	= (int)(((sunRiseTime*24)%1)*60);
		int Sec	= (int)(((((sunRiseTime*24)%1)*60)%1)*60);
		gmtCal.set(curYr, curMth, curDay, Hr, Min, Sec);
		sunRiseTimeString = utcFormat.format(gmtCal.getTime());
		
		// Same split for sunset, reusing the date fields so both strings share the requested day.
		Hr	= (int) (sunDownTime*24);
		Min	= (int)(((sunDownTime*24)%1)*60);
		Sec	= (int)(((((sunDownTime*24)%1)*60)%1)*60);
		gmtCal.set(curYr, curMth, curDay, Hr, Min, Sec);
		sunDownTimeString = utcFormat.format(gmtCal.getTime());

		return AZ;
	}
	
	public static String getSunRiseTime()
	{
		return sunRiseTimeString;
	}
	
	public static String getSunSetTime()
	{
		return sunDownTimeString;
	}
	
	public static double getElevation()
	{
		return elevation;
	}
	
	public static double getApparentElevation()
	{
		return appElevation;
	}
	
	public static double getSunRA()
	{
		return sunRA;
	}
	
	public static double getSunDec()
	{
		return sunDec;
	}
	
	/**
	 * Compares only calendar dates in the default zone, ignoring the time of day.
	 */
	private static class FuncionSoporte {
	    /**
	     * Compara 2 fechas, devolviendo:   0  si son iguales
	     *                                 >0  si date1 es posterior a date2.
	     *                                 <0  si date1 es anterior a date2.
	     */
	    public static int compararFechas (Date date1, Date date2)
	    {
	        Calendar fecha1 = new GregorianCalendar();
	        fecha1.setTime(date1);
	        Calendar fecha2 = new GregorianCalendar();
	        fecha2.setTime(date2);
	        
	        // The first non-zero difference of year, then month, then day is returned, so only its
	        // sign is reliable: January 31 against February 1 of one year gives -1 from the
	        // months.
	        int YearDiff = fecha1.get(Calendar.YEAR) - fecha2.get(Calendar.YEAR);
	        int MonthDiff = fecha1.get(Calendar.MONTH) - fecha2.get(Calendar.MONTH);
	        int DayDiff = fecha1.get(Calendar.DAY_OF_MONTH) - fecha2.get(Calendar.DAY_OF_MONTH);
	        
	        if (YearDiff == 0)
	        {
	        	if (MonthDiff == 0)
	        	{
	        		return DayDiff;
	        	}
	        	else
	        	{
	        		return MonthDiff;
	        	}
	        }
	        else
	        {
	        	return YearDiff;
	        }
	    }
	}

}
