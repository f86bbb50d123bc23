package com.solvonex.widgets.digipet.util;

import com.kcinapp.plantme.R;

/**
 * The app's weather icons by condition code 0 to 47, each the two frames of its kind of sky.
 * Code 3200, "not available", is past the table.
 */
public class WeatherIcons {

    private static final int[] SUNNY = { R.drawable.weather_sunny_1, R.drawable.weather_sunny_2 };
    private static final int[] NIGHT = { R.drawable.weather_night_1, R.drawable.weather_night_2 };
    private static final int[] PARTLY = { R.drawable.weather_partly_1, R.drawable.weather_partly_2 };
    private static final int[] CLOUDY = { R.drawable.weather_cloudy_1, R.drawable.weather_cloudy_2 };
    private static final int[] RAIN = { R.drawable.weather_rain_1, R.drawable.weather_rain_2 };
    private static final int[] STORM = { R.drawable.weather_storm_1, R.drawable.weather_storm_2 };
    private static final int[] SNOW = { R.drawable.weather_snow_1, R.drawable.weather_snow_2 };
    private static final int[] FOG = { R.drawable.weather_fog_1, R.drawable.weather_fog_2 };
    private static final int[] WIND = { R.drawable.weather_wind_1, R.drawable.weather_wind_2 };

    /**
     * One row per condition code: 0-4 storms, 5-18 rain and snow, 19-22 dust, fog and haze, 23-24
     * wind, 25-30 cold and cloudy, 31-34 clear and fair, 35-47 showers, heat and storms.
     */
    public static final int[][] ICONS = {
            STORM, STORM, STORM, STORM, STORM, SNOW, RAIN, SNOW, RAIN, RAIN,
            RAIN, RAIN, RAIN, SNOW, SNOW, SNOW, SNOW, RAIN, SNOW, FOG,
            FOG, FOG, FOG, WIND, WIND, CLOUDY, CLOUDY, CLOUDY, CLOUDY, PARTLY,
            PARTLY, NIGHT, SUNNY, NIGHT, SUNNY, RAIN, SUNNY, STORM, STORM, STORM,
            RAIN, SNOW, SNOW, SNOW, PARTLY, STORM, SNOW, STORM
    };

    public static int[] getIcons(int code) {
        return ICONS[code];
    }

    /**
     * The light the sky gives a plant, on the 0-100 scale of the light bar: sunny highest; night,
     * storm and fog lowest.
     */
    public static int lightFor(int code) {
        int[] sky = ICONS[code];
        return sky == SUNNY ? 90 : sky == PARTLY ? 70 : sky == WIND ? 60 : sky == CLOUDY ? 50
                : sky == SNOW ? 45 : sky == RAIN ? 35 : 20;
    }
}
