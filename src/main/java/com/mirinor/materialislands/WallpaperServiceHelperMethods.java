/*
 * Static helpers for a weather wallpaper. They read and write the user's settings in the default
 * SharedPreferences: time-of-day boundaries, black night colours, parallax, live weather and the
 * last location. They also place the island vertically on the screen and map a weather symbol id
 * to a description and an SVG asset chosen by time of day. The live path runs
 * getCurrentWeatherFromWeb → getCurrentWeatherByCoordinates (Retrofit XML request to api.met.no) →
 * findCurrentWeatherFromForecast → a JSON cache under savedCurrentWeatherDataPreferenceKey →
 * getCurrentWeatherFromList, which picks the hour that covers now. getCurrentWeatherFromMemory
 * later repeats only the last step against that same cache, and removeStoredWeather clears it.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirinor.materialislands.customviews.ResultWeatherInt;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.VisitorStrategy;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Only static members and no instance state. Every setting is read fresh from the default
 * SharedPreferences on each call, so a change takes effect at the next call and nothing is cached
 * in this class.
 */
public class WallpaperServiceHelperMethods {
    private static final String TAG = "WeatherBean";
    /**
     * 60 × 60 × 1000. findCurrentWeatherFromForecast keeps only forecast entries whose end minus
     * start equals exactly this many milliseconds.
     */
    static final int INT_ONE_HOUR_IN_MILLIS = 3600000;
    /**
     * Preference key for the Gson JSON of a CurrentWeatherData. getCurrentWeatherFromWeb writes
     * it, getCurrentWeatherFromMemory reads it and removeStoredWeather deletes it.
     */
    static final String savedCurrentWeatherDataPreferenceKey = "SAVED_CURRENT_WEATHER_DATA_PREFERENCE_KEY";
    /**
     * Weather symbol ids matched in getWeatherContent. Each DARK_ id is its base id plus 100, for
     * example DARK_SUN 101 for SUN 1 and DARK_DRIZZLE_SUN 140 for DRIZZLE_SUN 40.
     */
    private static final int DRIZZLE_THUNDER_SUN = 24;
    private static final int RAIN_THUNDER_SUN = 25;
    private static final int LIGHT_SLEET_THUNDER_SUN = 26;
    private static final int HEAVY_SLEET_THUNDER_SUN = 27;
    private static final int LIGHT_SNOW_THUNDER_SUN = 28;
    private static final int HEAVY_SNOW_THUNDER_SUN = 29;
    private static final int DRIZZLE_THUNDER = 30;
    private static final int LIGHT_SLEET_THUNDER = 31;
    private static final int HEAVY_SLEET_THUNDER = 32;
    private static final int LIGHT_SNOW_THUNDER = 33;
    private static final int HEAVY_SNOW_THUNDER = 34;
    private static final int RAIN_SUN = 41;
    private static final int LIGHT_SLEET_SUN = 42;
    private static final int HEAVY_SLEET_SUN = 43;
    private static final int LIGHT_SNOW_SUN = 44;
    private static final int HEAVY_SNOW_SUN = 45;
    private static final int DRIZZLE_SUN = 40;
    private static final int DRIZZLE = 46;
    private static final int LIGHT_SLEET = 47;
    private static final int HEAVY_SLEET = 48;
    private static final int LIGHT_SNOW = 49;
    private static final int HEAVY_SNOW = 50;
    private static final int DARK_DRIZZLE_SUN = 140;
    private static final int DARK_RAIN_SUN = 141;
    private static final int DARK_LIGHT_SLEET_SUN = 142;
    private static final int DARK_HEAVY_SLEET_SUN = 143;
    private static final int DARK_LIGHT_SNOW_SUN = 144;
    private static final int DARK_HEAVY_SNOW_SUN = 145;
    private static final int DARK_LIGHT_SLEET_THUNDER_SUN = 126;
    private static final int DARK_LIGHT_SNOW_THUNDER_SUN = 128;
    private static final int DARK_HEAVY_SLEET_THUNDER_SUN = 127;
    private static final int DARK_HEAVY_SNOW_THUNDER_SUN = 129;
    private static final int DARK_DRIZZLE_THUNDER_SUN = 124;
    private static final int DARK_RAIN_THUNDER_SUN = 125;
    private static final int DARK_SLEET_SUN_THUNDER = 120;
    private static final int DARK_SNOW_SUN_THUNDER = 121;
    private static final int DARK_LIGHT_RAIN_THUNDERSTORM = 106;
    private static final int DARK_SLEET_SUN = 107;
    private static final int DARK_SNOW_SUN = 108;
    private static final int DARK_LIGHT_RAIN_SUN = 105;
    private static final int DARK_PARTLY_CLOUDY = 103;
    private static final int DARK_LIGHT_CLOUD = 102;
    private static final int DARK_SUN = 101;
    private static final int LIGHT_RAIN = 9;
    private static final int RAIN = 10;
    private static final int RAIN_THUNDER = 11;
    private static final int SLEET = 12;
    private static final int SNOW = 13;
    private static final int SNOW_THUNDER = 14;
    private static final int SLEET_THUNDER = 23;
    private static final int SUN = 1;
    private static final int LIGHT_CLOUD = 2;
    private static final int PARTLY_CLOUDY = 3;
    private static final int CLOUDY = 4;
    private static final int LIGHT_RAIN_SUN = 5;
    private static final int LIGHT_RAIN_THUNDERSTORM = 6;
    private static final int SLEET_SUN = 7;
    private static final int SNOW_SUN = 8;
    private static final int SLEET_SUN_THUNDER = 20;
    private static final int SNOW_SUN_THUNDER = 21;
    private static final int LIGHT_RAIN_THUNDER = 22;
    private static final int FOG = 15;
    /**
     * File names of SVGs in the app's assets folder. getWeatherContent returns them as the second
     * element of its pair, and getSvg can load them by name.
     */
    private static final String WEATHER_SVG_FILENAME_CLEAR_NIGHT = "weather_clear_night.svg";
    private static final String WEATHER_SVG_FILENAME_CLEAR_EVENING = "weather_clear_evening.svg";
    private static final String WEATHER_SVG_FILENAME_CLEAR_NOON = "weather_clear_noon.svg";
    private static final String WEATHER_SVG_FILENAME_CLEAR_MORNING = "weather_clear_morning.svg";
    private static final String WEATHER_SVG_FILENAME_THUNDERSTORM_NIGHT = "weather_thunderstorm_night.svg";
    private static final String WEATHER_SVG_FILENAME_THUNDERSTORM = "weather_thunderstorm.svg";
    private static final String WEATHER_SVG_FILENAME_RAIN_NIGHT = "weather_rain_night.svg";
    private static final String WEATHER_SVG_FILENAME_RAIN = "weather_rain.svg";
    private static final String WEATHER_SVG_FILENAME_DRIZZLE_NIGHT = "weather_drizzle_night.svg";
    private static final String WEATHER_SVG_FILENAME_DRIZZLE_MORNING = "weather_drizzle_morning.svg";
    private static final String WEATHER_SVG_FILENAME_DRIZZLE_NOON = "weather_drizzle_noon.svg";
    private static final String WEATHER_SVG_FILENAME_DRIZZLE_EVENING = "weather_drizzle_evening.svg";
    private static final String WEATHER_SVG_FILENAME_SNOW = "weather_snow.svg";
    private static final String WEATHER_SVG_FILENAME_ATMOSPHERE = "weather_atmosphere.svg";
    private static final String WEATHER_SVG_FILENAME_WIND = "weather_wind.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_BROKEN = "weather_clouds_broken.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_FEW_NIGHT = "weather_clouds_few_night.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_FEW_MORNING = "weather_clouds_few_morning.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_FEW_NOON = "weather_clouds_few_noon.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_FEW_EVENING = "weather_clouds_few_evening.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_OVERCAST = "weather_clouds_overcast.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_NIGHT = "weather_clouds_scattered_night.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_MORNING = "weather_clouds_scattered_morning.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_NOON = "weather_clouds_scattered_noon.svg";
    private static final String WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_EVENING = "weather_clouds_scattered_evening.svg";
    /**
     * Added to both values of every IslandAlignment, so even with an alignment preference of 0 the
     * island starts this far from the top.
     */
    private static final int MIN_VERTICAL_PADDING = 20;
    /**
     * Upper bound on the number of hourly entries findCurrentWeatherFromForecast keeps. Later
     * getCurrentWeatherFromList calls can only match inside this window.
     */
    static final int NUM_HOUR_WEATHERS_TO_STORE = 24;

    /**
     * Night runs from the KEY_NIGHT hour up to, but not including, the KEY_MORNING hour. When a
     * key was never saved, slots 0 to 3 of default_start_times give the night, morning, noon and
     * evening starts. Example: with night 22 and morning 6 the range wraps past midnight, so hours
     * 23 and 3 count as night and 6 does not.
     */
    static boolean isNight(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultTimeArray = context.getResources().getIntArray(R.array.default_start_times);
        int hourAtNightStart = sharedPref.getInt(context.getString(R.string.KEY_NIGHT), defaultTimeArray[0]);
        int hourAtNightEnd = sharedPref.getInt(context.getString(R.string.KEY_MORNING), defaultTimeArray[1]);
        // A value from 0 to 23 in the device's time zone.
        int hourCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return isBetween(hourCurrent, hourAtNightStart, hourAtNightEnd);
    }

    /**
     * Same scheme as isNight, from the morning start to the noon start. Each period ends where the
     * next begins, so with distinct start hours in cyclic order exactly one of the four checks
     * holds for any hour.
     */
    static boolean isMorning(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultTimeArray = context.getResources().getIntArray(R.array.default_start_times);
        int hourAtMorningStart = sharedPref.getInt(context.getString(R.string.KEY_MORNING), defaultTimeArray[1]);
        int hourAtMorningEnd = sharedPref.getInt(context.getString(R.string.KEY_NOON), defaultTimeArray[2]);
        int hourCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return isBetween(hourCurrent, hourAtMorningStart, hourAtMorningEnd);
    }

    /**
     * Noon runs from the KEY_NOON hour to the KEY_EVE hour, end exclusive; with noon 12 and
     * evening 18, hours 12 to 17 match.
     */
    static boolean isNoon(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultTimeArray = context.getResources().getIntArray(R.array.default_start_times);
        int hourAtNoonStart = sharedPref.getInt(context.getString(R.string.KEY_NOON), defaultTimeArray[2]);
        int hourAtNoonEnd = sharedPref.getInt(context.getString(R.string.KEY_EVE), defaultTimeArray[3]);
        int hourCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return isBetween(hourCurrent, hourAtNoonStart, hourAtNoonEnd);
    }

    /**
     * Closes the cycle: evening ends where night starts, and both read KEY_NIGHT with slot 0 as
     * the default. With evening 18 and night 22, hours 18 to 21 match.
     */
    static boolean isEve(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultTimeArray = context.getResources().getIntArray(R.array.default_start_times);
        int hourAtEveStart = sharedPref.getInt(context.getString(R.string.KEY_EVE), defaultTimeArray[3]);
        int hourAtEveEnd = sharedPref.getInt(context.getString(R.string.KEY_NIGHT), defaultTimeArray[0]);
        int hourCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return isBetween(hourCurrent, hourAtEveStart, hourAtEveEnd);
    }

    /**
     * Parses the named asset again on every call. A missing file raises IOException and malformed
     * markup raises SVGParseException; both are left to the caller.
     */
    @NonNull
    static SVG getSvg(@NonNull AssetManager assets, @NonNull String filename) throws SVGParseException, IOException {
        return SVG.getFromAsset(assets, filename);
    }

    /**
     * Swaps the given colour for plain black only when getUseTotalBlackNight says so. Otherwise
     * the caller's resource is returned unchanged.
     */
    @ColorRes
    static int getNightColorResource(Context context, @ColorRes int colorResource, IslandItemContentProvider.BackgroundColorMode mode) {
        if (getUseTotalBlackNight(context, mode)) {
            return android.R.color.black;
        }
        return colorResource;
    }

    /**
     * An explicit NIGHT_BLACK or NIGHT mode overrides the user setting. Any other mode, including
     * null, falls back to the total-black-night preference, which defaults to false when it was
     * never set.
     */
    static boolean getUseTotalBlackNight(Context context, IslandItemContentProvider.BackgroundColorMode mode) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String totalBlackNightKey = context.getString(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT);
        if (mode == IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK) {
            return true;
        }
        if (mode == IslandItemContentProvider.BackgroundColorMode.NIGHT) {
            return false;
        }
        return sharedPref.getBoolean(totalBlackNightKey, false);
    }

    /**
     * Defaults to off when the preference was never written.
     */
    static boolean useParallaxBackground(@NonNull Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String parallaxBackgroundKey = context.getString(R.string.PREFERENCE_KEY_PARALLAX_BACKGROUND);
        return sharedPref.getBoolean(parallaxBackgroundKey, false);
    }

    /**
     * Returns the stored alignment string, or the resource default when the key is absent. The
     * value is not checked against any list of allowed alignments here.
     */
    @NonNull
    static String getParallaxAlignment(@NonNull Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String alignmentKey = context.getString(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT);
        return sharedPref.getString(alignmentKey, context.getString(R.string.PREFERENCE_PARALLAX_ALIGNMENT_DEFAULT_VALUE));
    }

    static void updateLauncherColorPalette(@NonNull Context context, int image) {
        if (Build.VERSION.SDK_INT <= 25) {
            Resources res = context.getResources();
            Bitmap launcherBitmap = BitmapFactory.decodeResource(res, image);
            if (launcherBitmap != null) {
                launcherBitmap.isRecycled();
            }
        }
    }

    /**
     * Read counterpart of setUseLiveWeather. Both use the same key, and an unset key reads as
     * false.
     */
    static boolean useLiveWeather(@NonNull Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String useLiveWeatherKey = context.getString(R.string.PREFERENCE_KEY_USE_LIVE_WEATHER);
        return sharedPref.getBoolean(useLiveWeatherKey, false);
    }

    /**
     * Getter for the automatic-location flag. It shares its key with the two-argument overload
     * below, and an unset key reads as false.
     */
    static boolean useAutomaticLocation(@NonNull Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String useAutomaticLocationKey = context.getString(R.string.PREFERENCE_KEY_USE_AUTOMATIC_LOCATION);
        return sharedPref.getBoolean(useAutomaticLocationKey, false);
    }

    /**
     * Writes the flag that the one-argument overload reads. apply() updates the in-memory
     * preferences at once and writes them to disk in the background, so an immediate read already
     * sees the new value.
     */
    static void useAutomaticLocation(@NonNull Context context, boolean useCurrentLocation) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String useCurrentLocationKey = context.getString(R.string.PREFERENCE_KEY_USE_AUTOMATIC_LOCATION);
        sharedPref.edit().putBoolean(useCurrentLocationKey, useCurrentLocation).apply();
    }

    /**
     * Stores only latitude and longitude, as Gson JSON of a LatLng; the Location's accuracy, time
     * and provider are dropped. getLastLocation reads the value back from the same key.
     */
    static void storeLastLocation(@NonNull Context context, @NonNull Location location) {
        Log.i("SupportFragment", "location: " + location.getLatitude() + location.getLongitude());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String lastLocationKey = context.getString(R.string.PREFERENCE_KEY_LAST_LOCATION_V2);
        String locationString = new Gson().toJson(new LatLng(location.getLatitude(), location.getLongitude()));
        Log.i("SupportFragment", "locationString: " + locationString);
        sharedPref.edit().putString(lastLocationKey, locationString).apply();
    }

    /**
     * Returns null when nothing has been stored, because the lookup default is the empty string. A
     * stored string that is not valid JSON makes Gson throw JsonSyntaxException, which is not
     * caught here.
     */
    @Nullable
    static LatLng getLastLocation(@NonNull Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String locationSharedPrefKey = context.getString(R.string.PREFERENCE_KEY_LAST_LOCATION_V2);
        String locationString = sharedPref.getString(locationSharedPrefKey, "");
        Log.i("SupportFragment", "locationString: " + locationString);
        if (locationString.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(locationString, LatLng.class);
    }

    /**
     * Companion to useLiveWeather; the write goes through apply(), so it lands in memory at once
     * and on disk later.
     */
    static void setUseLiveWeather(@NonNull Context context, boolean useLiveWeatherValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String useLiveWeatherKey = context.getString(R.string.PREFERENCE_KEY_USE_LIVE_WEATHER);
        sharedPref.edit().putBoolean(useLiveWeatherKey, useLiveWeatherValue).apply();
    }

    /**
     * A square screen (equal width and height) counts as portrait.
     */
    private static boolean isInLandscapeOrientation(int width, int height) {
        return width > height;
    }

    /**
     * Landscape always yields 0, so the island sits at the top padding. In portrait the stored
     * string is parsed as a whole-number percentage; a non-numeric value throws
     * NumberFormatException.
     */
    private static int getVerticalIslandAlignmentPreference(@NonNull Context context, int width, int height) {
        return isInLandscapeOrientation(width, height) ? 0 : Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), context.getString(R.string.PREFERENCE_VERTICAL_ISLAND_ALIGNMENT_DEFAULT_VALUE)));
    }

    /**
     * Worked example: width 1080, height 1920, preference 50. The smallest side is 1080, the
     * remaining height is (1920 − 40) − 1080 = 800, and the padding is 800 / 100 × 50 = 400,
     * giving IslandAlignment(420, 960). At preference 100 the values are (820, 1360), and 1360 +
     * 540 = 1900, which is the height minus MIN_VERTICAL_PADDING.
     */
    static IslandAlignment getVerticalIslandAlignment(@NonNull Context context, int width, int height) {
        int verticalIslandAlignmentPreference = getVerticalIslandAlignmentPreference(context, width, height);
        int smallestScreenDimension = getSmallestOfScreenDimensions(width, height);
        // MIN_VERTICAL_PADDING is kept clear above and below. In landscape the smallest side is
        // the height, so this goes negative, but the preference is forced to 0 there and the
        // padding stays 0.
        int remainingHeightForIslandMovement = (height - 2 * MIN_VERTICAL_PADDING) - smallestScreenDimension;
        // Casting to int truncates toward zero, so a remaining height of 799 at 33 percent gives
        // 263, not 263.67.
        int alignmentPadding = (int) ((remainingHeightForIslandMovement / 100.0d) * verticalIslandAlignmentPreference);
        return new IslandAlignment(alignmentPadding + MIN_VERTICAL_PADDING, alignmentPadding + MIN_VERTICAL_PADDING + smallestScreenDimension / 2);
    }

    static int getSmallestOfScreenDimensions(int screenWidth, int screenHeight) {
        return Math.min(screenHeight, screenWidth);
    }

    // Maps a weather symbol id to a description and the SVG asset to show for it.
    @NonNull
    static Pair<String, String> getWeatherContent(int weatherId, @NonNull Context context) {
        // Every branch that uses these two locals assigns both before it returns. The time-of-day
        // checks run in the order night, morning, noon, and evening is whatever is left; isEve is
        // not called. Each check reads the clock on its own, so a call that lands on an hour
        // boundary can see two different hours.
        String uniqueImageName;
        String uniqueDescription;
        // Ids from 100 up are the DARK_ variants and share the image of their base id. Within a
        // case only the image depends on the time of day; the description does not.
        switch (weatherId) {
            // One image for every time of day, with no night variant.
            case CLOUDY:
                return new Pair<>("Cloudy", WEATHER_SVG_FILENAME_CLOUDS_BROKEN);
            case RAIN:
            case RAIN_SUN:
            case DARK_RAIN_SUN:
                // Rain has only a night image and a daytime one, so morning, noon and evening all
                // share weather_rain.svg.
                if (isNight(context)) {
                    uniqueDescription = "Rain";
                    uniqueImageName = WEATHER_SVG_FILENAME_RAIN_NIGHT;
                } else {
                    uniqueDescription = "Rain";
                    uniqueImageName = WEATHER_SVG_FILENAME_RAIN;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
            case FOG:
                return new Pair<>("Fog", WEATHER_SVG_FILENAME_ATMOSPHERE);
            case DRIZZLE_THUNDER_SUN:
            case RAIN_THUNDER_SUN:
            case LIGHT_SLEET_THUNDER_SUN:
            case HEAVY_SLEET_THUNDER_SUN:
            case LIGHT_SNOW_THUNDER_SUN:
            case HEAVY_SNOW_THUNDER_SUN:
            case DRIZZLE_THUNDER:
            case LIGHT_SLEET_THUNDER:
            case HEAVY_SLEET_THUNDER:
            case LIGHT_SNOW_THUNDER:
            case HEAVY_SNOW_THUNDER:
            case DARK_DRIZZLE_THUNDER_SUN:
            case DARK_RAIN_THUNDER_SUN:
            case DARK_LIGHT_SLEET_THUNDER_SUN:
            case DARK_HEAVY_SLEET_THUNDER_SUN:
            case DARK_LIGHT_SNOW_THUNDER_SUN:
            case DARK_HEAVY_SNOW_THUNDER_SUN:
            case DARK_SLEET_SUN_THUNDER:
            case DARK_SNOW_SUN_THUNDER:
            case SLEET_SUN_THUNDER:
            case SNOW_SUN_THUNDER:
            case LIGHT_RAIN_THUNDER:
            case SLEET_THUNDER:
            case DARK_LIGHT_RAIN_THUNDERSTORM:
            case RAIN_THUNDER:
            case SNOW_THUNDER:
            case LIGHT_RAIN_THUNDERSTORM:
                // Every thunder id, with or without rain, sleet, snow or sun, collapses to the
                // same two images, split only by night and day.
                if (isNight(context)) {
                    uniqueDescription = "Thunder";
                    uniqueImageName = WEATHER_SVG_FILENAME_THUNDERSTORM_NIGHT;
                } else {
                    uniqueDescription = "Thunder";
                    uniqueImageName = WEATHER_SVG_FILENAME_THUNDERSTORM;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
            case SLEET:
            case SNOW:
            case LIGHT_SLEET_SUN:
            case HEAVY_SLEET_SUN:
            case LIGHT_SNOW_SUN:
            case HEAVY_SNOW_SUN:
            case LIGHT_SLEET:
            case HEAVY_SLEET:
            case LIGHT_SNOW:
            case HEAVY_SNOW:
            case SLEET_SUN:
            case SNOW_SUN:
            case DARK_SLEET_SUN:
            case DARK_SNOW_SUN:
            case DARK_LIGHT_SLEET_SUN:
            case DARK_HEAVY_SLEET_SUN:
            case DARK_LIGHT_SNOW_SUN:
            case DARK_HEAVY_SNOW_SUN:
                // Sleet and snow share a single image and description at every time of day.
                return new Pair<>("Snow", WEATHER_SVG_FILENAME_SNOW);
            case PARTLY_CLOUDY:
            case DARK_PARTLY_CLOUDY:
                // Example with night 22, morning 6, noon 12 and evening 18: DARK_PARTLY_CLOUDY
                // (103) at 14:00 fails isNight (14 is not in 22..6) and isMorning (14 is not in
                // 6..12), then passes isNoon, so the result is ("Scattered clouds",
                // weather_clouds_scattered_noon.svg).
                if (isNight(context)) {
                    uniqueDescription = "Scattered clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_NIGHT;
                } else if (isMorning(context)) {
                    uniqueDescription = "Scattered clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_MORNING;
                } else if (isNoon(context)) {
                    uniqueDescription = "Scattered clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_NOON;
                } else {
                    uniqueDescription = "Scattered clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_SCATTERED_EVENING;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
            case LIGHT_CLOUD:
            case DARK_LIGHT_CLOUD:
                if (isNight(context)) {
                    uniqueDescription = "A few clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_FEW_NIGHT;
                } else if (isMorning(context)) {
                    uniqueDescription = "A few clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_FEW_MORNING;
                } else if (isNoon(context)) {
                    uniqueDescription = "A few clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_FEW_NOON;
                } else {
                    uniqueDescription = "A few clouds";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLOUDS_FEW_EVENING;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
            // The LIGHT_RAIN ids share the drizzle images, so light rain and drizzle look the same
            // on screen.
            case LIGHT_RAIN_SUN:
            case LIGHT_RAIN:
            case DRIZZLE_SUN:
            case DRIZZLE:
            case DARK_LIGHT_RAIN_SUN:
            case DARK_DRIZZLE_SUN:
                if (isNight(context)) {
                    uniqueDescription = "Drizzle";
                    uniqueImageName = WEATHER_SVG_FILENAME_DRIZZLE_NIGHT;
                } else if (isMorning(context)) {
                    uniqueDescription = "Drizzle";
                    uniqueImageName = WEATHER_SVG_FILENAME_DRIZZLE_MORNING;
                } else if (isNoon(context)) {
                    uniqueDescription = "Drizzle";
                    uniqueImageName = WEATHER_SVG_FILENAME_DRIZZLE_NOON;
                } else {
                    uniqueDescription = "Drizzle";
                    uniqueImageName = WEATHER_SVG_FILENAME_DRIZZLE_EVENING;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
            // Covers SUN, DARK_SUN and any id not listed above, all shown as clear.
            default:
                // Example with night 22 and morning 6: SUN at 03:00 passes isNight and yields
                // ("Clear", weather_clear_night.svg). At 20:00 with evening 18, all three checks
                // fail and the evening image is used.
                if (isNight(context)) {
                    uniqueDescription = "Clear";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLEAR_NIGHT;
                } else if (isMorning(context)) {
                    uniqueDescription = "Clear";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLEAR_MORNING;
                } else if (isNoon(context)) {
                    uniqueDescription = "Clear";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLEAR_NOON;
                } else {
                    uniqueDescription = "Clear";
                    uniqueImageName = WEATHER_SVG_FILENAME_CLEAR_EVENING;
                }
                return new Pair<>(uniqueDescription, uniqueImageName);
        }
    }

    @NonNull
    static Observable<ResultWeatherInt> getCurrentWeatherFromMemory(@NonNull final Context context) {
        // Deferred: the preference is read only when the Observable is subscribed, and on the
        // subscriber's thread, since no scheduler is set. Each expected failure becomes a
        // ResultWeatherInt with a null weather id, so callers branch on the Result value.
        return Observable.just(savedCurrentWeatherDataPreferenceKey).map(preferenceKey -> {
            String jsonCurrentWeatherHourForecastList = PreferenceManager.getDefaultSharedPreferences(context).getString(savedCurrentWeatherDataPreferenceKey, null);
            // A null string means the key was never written or was removed by removeStoredWeather,
            // which leads to NO_CACHED_WEATHER below.
            if (jsonCurrentWeatherHourForecastList != null) {
                try {
                    Gson gson = new Gson();
                    CurrentWeatherData currentWeatherData = gson.fromJson(jsonCurrentWeatherHourForecastList, CurrentWeatherData.class);
                    // The cache may be hours old, but the hour is chosen against the current
                    // clock. Once now is past the last stored hour, the result is
                    // NO_WEATHER_FOUND_FOR_TIME even though a cache exists.
                    HourForecast currentWeatherHourForecast = getCurrentWeatherFromList(currentWeatherData.getHourForecastList());
                    return new ResultWeatherInt(ResultWeatherInt.Result.OK, currentWeatherHourForecast.getWeatherId());
                } catch (JsonSyntaxException e) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.FAILED_DESERIALIZATION_OF_CACHED_WEATHER, null);
                } catch (NoWeatherForHourException e) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.NO_WEATHER_FOUND_FOR_TIME, null);
                }
            }
            return new ResultWeatherInt(ResultWeatherInt.Result.NO_CACHED_WEATHER, null);
        });
    }

    /**
     * Returns the first entry, in list order, whose open interval contains now. Both comparisons
     * are strict. Example: entries 10:00–11:00 and 11:00–12:00. At 10:30 the first entry wins, but
     * at exactly 11:00:00.000 neither matches, because now is not before the first entry's end and
     * not after the second entry's start, so the exception is thrown. An empty list always throws.
     */
    private static HourForecast getCurrentWeatherFromList(List<HourForecast> hourForecastList) throws NoWeatherForHourException {
        Date now = Calendar.getInstance().getTime();
        for (HourForecast hourForecast : hourForecastList) {
            if (now.after(hourForecast.getFromDate()) && now.before(hourForecast.getToDate())) {
                return hourForecast;
            }
        }
        throw new NoWeatherForHourException();
    }

    @NonNull
    static Observable<ResultWeatherInt> getCurrentWeatherFromWeb(@NonNull final Context context, @NonNull Location location) {
        // The network check runs when this method is called, not at subscription. Without a
        // network it returns a one-item Observable and makes no request.
        if (!isNetworkAvailable(context)) {
            return Observable.just(new ResultWeatherInt(ResultWeatherInt.Result.NO_NETWORK_AVAILABLE, null));
        }
        // take(1) keeps only the first forecast. Everything after the request runs on the io
        // scheduler, so the XML-to-list conversion, the JSON encoding and the preference write
        // stay off the caller's thread.
        return getCurrentWeatherByCoordinates(location).take(1L).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map(forecast -> {
            List<HourForecast> hourForecastList = findCurrentWeatherFromForecast(forecast);
            // The cache carries the fetch time, converted by Utils.millisToMin from the current
            // epoch milliseconds, next to the hour list.
            CurrentWeatherData currentWeatherDataToStore = new CurrentWeatherData(hourForecastList, Utils.millisToMin(System.currentTimeMillis()));
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // The whole list is cached before the current hour is picked, so the cache is
            // refreshed even when no entry covers now. getCurrentWeatherFromMemory later parses
            // this same JSON.
            edit.putString(savedCurrentWeatherDataPreferenceKey, new Gson().toJson(currentWeatherDataToStore)).apply();
            try {
                HourForecast currentWeatherHourForecast = getCurrentWeatherFromList(currentWeatherDataToStore.getHourForecastList());
                return new ResultWeatherInt(ResultWeatherInt.Result.OK, currentWeatherHourForecast.getWeatherId());
            } catch (NoWeatherForHourException e) {
                return new ResultWeatherInt(ResultWeatherInt.Result.NO_WEATHER_FOUND_FOR_TIME, null);
            }
        }).onErrorReturn(throwable -> {
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                int errorCode = httpException.code();
                if (errorCode == 203) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_203_DEPRECATED_PRODUCT, null);
                }
                if (errorCode == 304) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_304_FORCED_CLIENT_SIDE_CACHING, null);
                }
                if (errorCode == 422) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_422_UNPROCESSABLE_ENTITY, null);
                }
                if (errorCode == 429) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_429_TOO_MANY_REQUESTS, null);
                }
                if (errorCode == 400) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_400_BAD_REQUEST, null);
                }
                if (errorCode == 401) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_401_UNAUTHORIZED, null);
                }
                if (errorCode == 403) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_403_FORBIDDEN, null);
                }
                if (errorCode == 404) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_404_NO_DATA, null);
                }
                if (errorCode == 499) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_499_CLIENT_CLOSED_REQUEST, null);
                }
                if (errorCode == 500) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_500_INTERNAL_SERVER_ERROR, null);
                }
                if (errorCode == 502) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_502_BAD_GATEWAY, null);
                }
                if (errorCode == 503) {
                    return new ResultWeatherInt(ResultWeatherInt.Result.API_503_SERVICE_UNAVAILABLE, null);
                }
            }
            return new ResultWeatherInt(ResultWeatherInt.Result.UNKNOWN_ERROR, null);
        });
    }

    private static Observable<Forecast> getCurrentWeatherByCoordinates(Location location) {
        // The VisitorStrategy hands each element's class lookup to ClassVisitor while Simple XML
        // deserialises the response into a Forecast.
        Persister persister = new Persister(new VisitorStrategy(new ClassVisitor()));
        // The non-strict converter skips XML elements and attributes that have no mapping. A new
        // Retrofit and OkHttpClient are built on every call. The system property metno.base.url
        // points the requests at another server, such as the stand-in in stubs/.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(SimpleXmlConverterFactory.createNonStrict(persister)).addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())).client(new OkHttpClient()).baseUrl(System.getProperty("metno.base.url", "https://api.met.no")).build();
        // Retrofit builds the MetNoWeatherService implementation at run time from the interface's
        // annotations.
        MetNoWeatherService service = retrofit.create(MetNoWeatherService.class);
        // retry(2) resubscribes up to twice, so one call makes at most three requests before the
        // error goes downstream. take(1) completes the stream after the first parsed Forecast.
        return service.getWeather(location.getLatitude(), location.getLongitude()).retry(2L).take(1L).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }

    /**
     * Turns the forecast's time elements into at most NUM_HOUR_WEATHERS_TO_STORE hourly
     * HourForecast entries. Each entry has UTC Date bounds, and the symbol element's number
     * attribute becomes its weather id.
     */
    private static List<HourForecast> findCurrentWeatherFromForecast(Forecast forecast) throws ParseException {
        List<HourForecast> hourForecastList = new ArrayList<>();
        List<TimeElm> timeElmList = forecast.getProduct().getTimeElmList();
        for (int i = 0; i < timeElmList.size(); i++) {
            TimeElm timeElm = timeElmList.get(i);
            // The forecast times are UTC ("...Z"); the pattern has no zone, so the format is set to
            // UTC, and parse(String) ignores any text after the seconds. One unparsable time throws
            // ParseException and discards the whole forecast.
            DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date fromDate = dateformat.parse(timeElm.getFromTimeAttr());
            Date toDate = dateformat.parse(timeElm.getToTimeAttr());
            // Only entries exactly one hour long that carry a symbol are kept. After
            // NUM_HOUR_WEATHERS_TO_STORE are collected, later entries are still parsed but
            // dropped. Entries stay in document order.
            if (timeElm.getLocationElm() != null && timeElm.getLocationElm().getSymbolElm() != null && hourForecastList.size() < NUM_HOUR_WEATHERS_TO_STORE && toDate.getTime() - fromDate.getTime() == INT_ONE_HOUR_IN_MILLIS) {
                HourForecast hourForecast = new HourForecast(fromDate, toDate, timeElm.getLocationElm().getSymbolElm().getNumberAttr());
                hourForecastList.add(hourForecast);
            }
        }
        return hourForecastList;
    }

    private static boolean isNetworkAvailable(Context context) {
        // A missing manager or no active network gives false, and a network that is still
        // connecting counts as available.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * After this call getCurrentWeatherFromMemory emits NO_CACHED_WEATHER until
     * getCurrentWeatherFromWeb stores a new forecast. apply() makes the removal visible to reads
     * at once.
     */
    static void removeStoredWeather(@NonNull Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.remove(savedCurrentWeatherDataPreferenceKey).apply();
    }

    // A start later than the end means the range wraps past midnight.
    private static boolean isBetween(int value, int start, int end) {
        boolean isPast = true;
        boolean continuesToNextDay = start > end;
        boolean isAfterStart = value >= start;
        boolean isBeforeEnd = value < end;
        // Wrapping case with start 22 and end 6: value 23 passes the first test and value 3 passes
        // the second. Value 12 fails both and falls through to the last check, which also fails
        // because 12 < 22.
        if (continuesToNextDay && isAfterStart) {
            return true;
        }
        if (continuesToNextDay && isBeforeEnd) {
            return true;
        }
        // Plain range: the start is inclusive and the end exclusive, so 6..12 accepts 6 to 11.
        // Equal start and end give an empty range, because no value is both ≥ start and < start.
        if (!isAfterStart || !isBeforeEnd) {
            isPast = false;
        }
        return isPast;
    }

    /**
     * Signals that no cached hour covers the current time; getCurrentWeatherFromMemory and
     * getCurrentWeatherFromWeb catch it and turn it into NO_WEATHER_FOUND_FOR_TIME. It extends
     * Throwable directly, so a catch of Exception would not catch it, and callers must name it.
     */
    private static class NoWeatherForHourException extends Throwable {
        private NoWeatherForHourException() {
        }
    }
}
