/*
 * Turns an elevation into one of seven brackets, 0 to 6, and looks up the matching entry in
 * parallel seven-entry tables. Each table holds hex colour strings, parsed with radix 16, or plain
 * alpha values. ambientLighting also weighs rain, snow and lightning and stores the chosen bracket
 * in dayStage, so getDayStage only reflects the most recent ambientLighting call. The halo and
 * core colour methods return raw hex strings and leave parsing to the caller. moonAlphaIndex
 * returns an alpha from 0 to 255 rather than an index.
 */
package com.dalrino.truelifeearth;

import android.graphics.LightingColorFilter;

import java.util.ArrayList;

public class CustomFilter {

    private int dayStage;
    /**
     * Every list here must keep exactly seven entries, because the bracket logic indexes 0 to 6
     * directly; parsed values are used as the multiply colour of a LightingColorFilter with an add
     * colour of 0.
     */
    private ArrayList<String> ambientLight = new ArrayList<String>();
    private ArrayList<String> ambientRainLight;
    private ArrayList<String> ambientStormLight;
    private ArrayList<String> ambientColor;
    private ArrayList<String> ambientCoreColor;
    private ArrayList<String> sunCoreLight;
    private ArrayList<String> moonCoreLight;
    /**
     * The values are returned as is by moonAlphaIndex.
     */
    private ArrayList<Integer> moonAlpha;

    public CustomFilter() {

        ambientLight.add("00202030");
        ambientLight.add("003F3F3F");
        ambientLight.add("005F5F5F");
        ambientLight.add("007F7F7F");
        ambientLight.add("00A0A0A0");
        ambientLight.add("00F0F0F0");
        ambientLight.add("00FFFFFF");

        ambientRainLight = new ArrayList<String>();
        ambientRainLight.add("00F0F0F0");
        ambientRainLight.add("00E0E0E0");
        ambientRainLight.add("00A0A0A0");
        ambientRainLight.add("008F8F8F");
        ambientRainLight.add("00806F6F");
        ambientRainLight.add("00705F5F");
        ambientRainLight.add("00303040");

        ambientStormLight = new ArrayList<String>();
        ambientStormLight.add("00E0E0E0");
        ambientStormLight.add("00C0C0C0");
        ambientStormLight.add("00A0A0A0");
        ambientStormLight.add("00909090");
        ambientStormLight.add("00808080");
        ambientStormLight.add("00707070");
        ambientStormLight.add("00303030");

        ambientColor = new ArrayList<String>();
        ambientColor.add("330303");
        ambientColor.add("FC4300");
        ambientColor.add("FCA3D2");
        ambientColor.add("FC6905");
        ambientColor.add("FCB83F");
        ambientColor.add("FCFFB6");
        ambientColor.add("FCFFFF");

        ambientCoreColor = new ArrayList<String>();
        ambientCoreColor.add("330303");
        ambientCoreColor.add("FF6A00");
        ambientCoreColor.add("FFD800");
        ambientCoreColor.add("FFFD8C");
        ambientCoreColor.add("F9FFC4");
        ambientCoreColor.add("FFFFFF");
        ambientCoreColor.add("FFFFFF");

        sunCoreLight = new ArrayList<String>();
        sunCoreLight.add("00AFAFAF");
        sunCoreLight.add("00BFBFBF");
        sunCoreLight.add("00CFCFCF");
        sunCoreLight.add("00DFDFDF");
        sunCoreLight.add("00E0E0E0");
        sunCoreLight.add("00EFEFEF");
        sunCoreLight.add("00FFFFFF");

        moonCoreLight = new ArrayList<String>();
        moonCoreLight.add("00FFFFFF");
        moonCoreLight.add("00F0F0F0");
        moonCoreLight.add("00E6E6E6");
        moonCoreLight.add("00E0E0E0");
        moonCoreLight.add("00C0C0C0");
        moonCoreLight.add("00C0C0C0");
        moonCoreLight.add("00101010");

        moonAlpha = new ArrayList<Integer>();
        moonAlpha .add(255);
        moonAlpha .add(220);
        moonAlpha .add(100);
        moonAlpha .add(100);
        moonAlpha .add(60);
        moonAlpha .add(20);
        moonAlpha .add(0);

    }

    public int getDayStage() {
        return dayStage;
    }

    public LightingColorFilter ambientLighting(double elevation, double rainType, double snowType, boolean lightning)
    {
        // Reset first so that the lightning branch, which never sets dayStage, reports 0.
        dayStage = 0;

        LightingColorFilter result;
        if(lightning)
        {
            // Lightning always uses the brightest ambient entry, whatever the elevation or
            // weather.
            result = new LightingColorFilter(Integer.parseInt(ambientLight.get(6),16), 0);
        }
        else {

            int temp;
            // Upper bounds are inclusive: an elevation of -7 is not below -16 and not at most -10,
            // but is at most -5, so temp is 2; an elevation of exactly 0 gives 3.
            if (elevation < -16) {
                temp = 0;
            } else if (elevation <= -10) {
                temp = 1;
            } else if (elevation <= -5) {
                temp = 2;
            } else if (elevation <= 0) {
                temp = 3;
            } else if (elevation <= 23) {
                temp = 4;
            } else if (elevation <= 35) {
                temp = 5;
            } else {
                temp = 6;
            }

            // A value of -1 means no rain or snow; when both are set, the rain branch wins and
            // snowType is ignored.
            if (rainType == -1 && snowType == -1) {
                dayStage = temp;
                result = new LightingColorFilter(Integer.parseInt(ambientLight.get(temp),16), 0);
            } else if (rainType != -1) {
                // rainType is cast and used as an index, so it must be 0 to 6 or get throws; the
                // lower parsed value, meaning the darker grey, wins. For example, rainType 2
                // (A0A0A0) against temp 6 (FFFFFF) picks the rain entry.
                if (Integer.parseInt(ambientRainLight.get((int)rainType),16) <= Integer.parseInt(ambientLight.get(temp),16)) {
                    // Mirrors the rain index onto the stage scale, so rainType 2 gives a dayStage
                    // of 4; a fractional rainType is truncated here and in the index cast.
                    dayStage = (int)(6.0 - rainType);
                    result = new LightingColorFilter(Integer.parseInt(ambientRainLight.get((int)rainType),16), 0);
                } else {
                    dayStage = temp;
                    result = new LightingColorFilter(Integer.parseInt(ambientLight.get(temp),16), 0);
                }
            } else {
                // Snow takes the same comparison path, using ambientRainLight indexed by snowType.
                if (Integer.parseInt(ambientRainLight.get((int)snowType),16) <= Integer.parseInt(ambientLight.get(temp),16)) {
                    dayStage = (int)(6.0 - snowType);
                    result = new LightingColorFilter(Integer.parseInt(ambientRainLight.get((int)snowType),16), 0);
                } else {
                    dayStage = temp;
                    result = new LightingColorFilter(Integer.parseInt(ambientLight.get(temp),16), 0);

                }
            }
        }

        return result;
    }


    public String sunHaloColoring(double elevation)
    {
        String result;

        int temp;
        // These brackets are narrower around zero than the ambient ones: an elevation of 4 gives
        // temp 4, and an elevation of 11 gives 6.
        if(elevation < -6){temp = 0;}
        else if(elevation <= -3){temp = 1;}
        else if(elevation <= 0){temp = 2;}
        else if(elevation <= 3){temp = 3;}
        else if(elevation <= 6){temp = 4;}
        else if(elevation <= 10){temp = 5;}
        else{temp = 6;}

        result = ambientColor.get(temp);

        return result;
    }

    public String sunCoreColoring(double elevation)
    {
        String result;

        int temp;
        if(elevation < -6){temp = 0;}
        else if(elevation <= -3){temp = 1;}
        else if(elevation <= 0){temp = 2;}
        else if(elevation <= 3){temp = 3;}
        else if(elevation <= 6){temp = 4;}
        else if(elevation <= 10){temp = 5;}
        else{temp = 6;}

        // Uses the same brackets as sunHaloColoring, but reads from the core-colour table.
        result = ambientCoreColor.get(temp);

        return result;
    }

    public LightingColorFilter sunCoreLighting(double elevation)
    {
        LightingColorFilter result;

        int temp;
        // Uses the same brackets as ambientLighting, but ignores weather.
        if(elevation < -16){temp = 0;}
        else if(elevation <= -10){temp = 1;}
        else if(elevation <= -5){temp = 2;}
        else if(elevation <= 0){temp = 3;}
        else if(elevation <= 23){temp = 4;}
        else if(elevation <= 35){temp = 5;}
        else{temp = 6;}

        result = new LightingColorFilter(Integer.parseInt(sunCoreLight.get(temp),16), 0);

        return result;
    }

    public LightingColorFilter moonCoreLighting(double elevation)
    {
        LightingColorFilter result;

        int temp;
        if(elevation < -16){temp = 0;}
        else if(elevation <= -10){temp = 1;}
        else if(elevation <= -5){temp = 2;}
        else if(elevation <= 0){temp = 3;}
        else if(elevation <= 23){temp = 4;}
        else if(elevation <= 35){temp = 5;}
        else{temp = 6;}

        // The moon table runs the opposite way, so higher elevations give darker multipliers, down
        // to the last entry above 35.
        result = new LightingColorFilter(Integer.parseInt(moonCoreLight.get(temp),16), 0);

        return result;
    }

    public int moonAlphaIndex(double sunE, double sunB, double sunR, double moonE, double moonB, double moonR)
    {
        int result;

        // the moon counts as eclipsing when one of its edges lies within the sun's disc, both in bearing and in elevation
        boolean eclipsed = false;
        // Tests only whether a moon edge (centre plus or minus radius) falls inside the sun's span
        // on both axes, so a moon whose edges both lie outside the sun on one axis is not counted,
        // even if it covers the sun.
        if(((moonB+moonR >= sunB-sunR && moonB+moonR <= sunB+sunR)||(moonB-moonR >= sunB-sunR && moonB-moonR <= sunB+sunR))
                && ((moonE-moonR >= sunE-sunR && moonE-moonR <= sunE+sunR) || (moonE+moonR >= sunE-sunR && moonE+moonR <= sunE+sunR)))
        {
            eclipsed = true;
        }

        int temp;
        // An eclipse forces bracket 4, the same alpha as a sun elevation above 0 and up to 18;
        // note that 18, not 23, bounds bracket 4 here.
        if(eclipsed) {temp = 4;}
        else if(sunE < -16){temp = 0;}
        else if(sunE <= -10){temp = 1;}
        else if(sunE <= -5){temp = 2;}
        else if(sunE <= 0){temp = 3;}
        else if(sunE <= 18){temp = 4;}
        else if(sunE <= 35){temp = 5;}
        else{temp = 6;}

        // For example, a sun elevation of -12 with no eclipse gives bracket 1 and an alpha of 220.
        result = moonAlpha.get(temp);

        return result;
    }

}
