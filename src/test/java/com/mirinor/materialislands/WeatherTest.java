/*
 * Checks live weather from a typed or stored location through to the status text, the cache in
 * shared preferences and the weather picture that a wallpaper engine draws. Each test starts a
 * local ForecastServer and sets the metno.base.url system property to its address. The expected
 * symbol comes from the server's own symbolNumber for the current UTC hour, so test and server
 * agree at any time of day. Helpers start MainActivity with the weather product bought, fill the
 * location fields, wait on the status text and render SVGs for comparison.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.caverock.androidsvg.SVG;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.gson.Gson;
import com.mirinor.materialislands.customviews.ResultWeatherInt;
import com.mirinor.materialislands.weatherserver.ForecastServer;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ForecastServer server;
    private TimeZone timeZone;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and the port actually used is read back from getPort for the URL.
        server = new ForecastServer(0);
        System.setProperty("metno.base.url", "http://localhost:" + server.getPort());
        // The default zone is saved because forecastKeeps24OneHourEntriesReadInUtc changes it.
        timeZone = TimeZone.getDefault();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("metno.base.url");
        TimeZone.setDefault(timeZone);
        // Removes the error handler that anAnswerAfterTheViewIsGoneReachesNoViewAndResumeAsksAgain
        // installs, so later tests get RxJava's default handling again.
        RxJavaPlugins.reset();
    }

    @Test
    public void typedLocationShowsTheWeatherFromTheServer() {
        MainActivity activity = startWithWeatherBought();
        setLocation(activity, "59.91", "10.75");
        // The permission request under FINE_WEATHER_REQ_CODE is answered: granted
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow grants the permission before the result is delivered, so any check made while
        // handling the result also finds it granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // getWeatherContent maps the symbol to a pair: first is the text shown here, second is the
        // SVG asset name used in the next test.
        String weather = WallpaperServiceHelperMethods.getWeatherContent(symbolNow(59.91, 10.75), app).first;
        assertStatus(activity, activity.getString(R.string.CURRENT_WEATHER, weather));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperDrawsTheWeatherOfTheLocation() throws Exception {
        storeLocation(48.86, 2.35);
        // Automatic location: Google Play services is missing here, so the stored location is used
        WallpaperServiceHelperMethods.useAutomaticLocation(app, true);
        WallpaperServiceHelperMethods.setUseLiveWeather(app, true);
        // setupService creates the service, and onCreateEngine gives the engine whose surface
        // callbacks are then called by hand.
        ParisWallpaperService service = Robolectric.setupService(ParisWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // the system's part: the binding that tells the engine the wanted size
        // (its constructor needs system services that Robolectric lacks, so it is allocated bare)
        Object wrapper = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe"),
                "allocateInstance", ReflectionHelpers.ClassParameter.from(Class.class,
                        Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        ReflectionHelpers.setField(wrapper, "mReqWidth", 1080);
        ReflectionHelpers.setField(wrapper, "mReqHeight", 1920);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // Surface creation comes before the size change, in the order the system calls them.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);

        String weatherSvg = WallpaperServiceHelperMethods.getWeatherContent(symbolNow(48.86, 2.35), app).second;
        // The expected picture is the asset named by getWeatherContent, drawn at 64 x 64.
        Bitmap expected = render(SVG.getFromAsset(app.getAssets(), weatherSvg));
        // The field is read afresh on each poll and must render pixel for pixel like the expected
        // picture within the ten-second limit.
        TestHost.idleUntil(() -> render(ReflectionHelpers.getField(engine, "weatherSvg")).sameAs(expected));
    }

    @Test
    public void badInputAndTooSoonRefreshShowToasts() {
        MainActivity activity = startWithWeatherBought();
        // An empty latitude is refused with a toast.
        setLocation(activity, "", "10.75");
        assertEquals("Not a valid lat/long", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.setManualLocationLat)).setText("-");
        // A lone minus sign is refused too, this time sent by the GO action on the longitude field
        // instead of the button; a count of 2 means each attempt gave exactly one toast.
        activity.<EditText>findViewById(R.id.setManualLocationLong).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Not a valid lat/long", ShadowToast.getTextOfLatestToast());

        // A cached record stamped with Utils.millisToMin of the current time makes the refresh too
        // soon; commit() writes before the click.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WallpaperServiceHelperMethods.savedCurrentWeatherDataPreferenceKey,
                new Gson().toJson(new CurrentWeatherData(Collections.emptyList(), Utils.millisToMin(System.currentTimeMillis())))).commit();
        activity.findViewById(R.id.refreshWeatherButton).performClick();
        assertEquals(activity.getString(R.string.too_soon_you_can_only_update_weather_every_sixty_seconds),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresShowTheirMessages() {
        // typed coordinates are clamped by LatLng when stored, so only a Location out of range gets 400
        Location outOfRange = new Location("");
        // Latitude 95 is past the 90-degree limit, so the server answers 400.
        outOfRange.setLatitude(95);
        outOfRange.setLongitude(10.75);
        // blockingFirst waits on the test thread for the first result of the web call.
        assertEquals(ResultWeatherInt.Result.API_400_BAD_REQUEST,
                WallpaperServiceHelperMethods.getCurrentWeatherFromWeb(app, outOfRange).blockingFirst().getResult());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startWithWeatherBought();
        // With no active network the status must read NO_NETWORK_AVAILABLE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setLocation(activity, "59.91", "10.75");
        assertStatus(activity, activity.getString(R.string.NO_NETWORK_AVAILABLE));

        // the settings check is asked about the app's location request
        Parcel asked = Parcel.obtain();
        Parcel none = Parcel.obtain();
        ((LocationSettingsRequest.Builder) ReflectionHelpers.getField(MyApplication.getLocationBean(), "locationSettingsRequest")).build().writeToParcel(asked, 0);
        new LocationSettingsRequest.Builder().build().writeToParcel(none, 0);
        // Serialized sizes are compared: the app's request writes more bytes than an empty one, so
        // it carries at least one location request.
        assertTrue(asked.dataSize() > none.dataSize());

        // automatic location without Google Play services and with no stored location
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.PREFERENCE_KEY_LAST_LOCATION_V2)).commit();
        ((Switch) activity.findViewById(R.id.automaticLocationSwitch)).setChecked(true);
        assertStatus(activity, activity.getString(R.string.LOCATION_NOT_AVAILABLE));
    }

    @Test
    public void anAnswerAfterTheViewIsGoneReachesNoViewAndResumeAsksAgain() {
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that RxJava cannot deliver, instead of the default handling, which hands
        // them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(errors::add);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startWithWeatherBought();
        Fragment support = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SupportFragment).findFirst().get();
        // automatic location with no stored location: the failure arrives after an idle
        ((Switch) activity.findViewById(R.id.automaticLocationSwitch)).setChecked(true);
        // Capping SupportFragment at CREATED pauses and stops it before the failure arrives;
        // commitNow applies the change at once.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(support, Lifecycle.State.CREATED).commitNow();
        TestHost.idleUntil(() -> true);
        // Any error that did escape must be an UndeliverableException; no error at all also
        // passes.
        for (Throwable error : errors) {
            assertTrue(error.toString(), error instanceof UndeliverableException);
        }

        // Resumed again, the fragment must ask once more and show LOCATION_NOT_AVAILABLE.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(support, Lifecycle.State.RESUMED).commitNow();
        assertStatus(activity, activity.getString(R.string.LOCATION_NOT_AVAILABLE));
    }

    @Test
    public void manualLocationFieldsStayHiddenWhenWeatherIsNotBought() {
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());
        // Looked up before the lifecycle change and read again afterwards.
        View fields = activity.findViewById(R.id.setManualLocationButtonGroup);
        Fragment support = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SupportFragment).findFirst().get();
        // Capping at STARTED pauses the fragment and RESUMED resumes it, so the resume path runs a
        // second time without the purchase.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(support, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(support, Lifecycle.State.RESUMED).commitNow();
        TestHost.idleUntil(() -> true);
        assertEquals(View.GONE, fields.getVisibility());
    }

    @Test
    public void cachedWeatherThatDoesNotParseOrHasNoHourForNow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WallpaperServiceHelperMethods.savedCurrentWeatherDataPreferenceKey, "not json").commit();
        // An unreadable cache gives a result code, not an error, so blockingFirst returns.
        assertEquals(ResultWeatherInt.Result.FAILED_DESERIALIZATION_OF_CACHED_WEATHER,
                WallpaperServiceHelperMethods.getCurrentWeatherFromMemory(app).blockingFirst().getResult());

        long hourAgo = System.currentTimeMillis() - WallpaperServiceHelperMethods.INT_ONE_HOUR_IN_MILLIS;
        // One cached hour from two hours ago to one hour ago: at 12:00 it covers 10:00 to 11:00,
        // nothing covers now, and the lookup gives NO_WEATHER_FOUND_FOR_TIME.
        HourForecast past = new HourForecast(new Date(hourAgo - WallpaperServiceHelperMethods.INT_ONE_HOUR_IN_MILLIS), new Date(hourAgo), 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WallpaperServiceHelperMethods.savedCurrentWeatherDataPreferenceKey,
                new Gson().toJson(new CurrentWeatherData(Collections.singletonList(past), Utils.millisToMin(hourAgo)))).commit();
        assertEquals(ResultWeatherInt.Result.NO_WEATHER_FOUND_FOR_TIME,
                WallpaperServiceHelperMethods.getCurrentWeatherFromMemory(app).blockingFirst().getResult());
    }

    @Test
    public void forecastKeeps24OneHourEntriesReadInUtc() {
        // A zone that differs from UTC: symbolNow uses the UTC hour, so the symbol matches only if
        // forecast times are read as UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Location location = new Location("");
        location.setLatitude(-33.85);
        location.setLongitude(151.21);
        ResultWeatherInt result = WallpaperServiceHelperMethods.getCurrentWeatherFromWeb(app, location).blockingFirst();
        assertEquals(ResultWeatherInt.Result.OK, result.getResult());
        assertEquals(symbolNow(-33.85, 151.21), (int) result.getWeatherInt());

        CurrentWeatherData cached = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(WallpaperServiceHelperMethods.savedCurrentWeatherDataPreferenceKey, null), CurrentWeatherData.class);
        // The cache keeps NUM_HOUR_WEATHERS_TO_STORE entries, each exactly one hour long.
        assertEquals(WallpaperServiceHelperMethods.NUM_HOUR_WEATHERS_TO_STORE, cached.getHourForecastList().size());
        for (HourForecast hour : cached.getHourForecastList()) {
            assertEquals(WallpaperServiceHelperMethods.INT_ONE_HOUR_IN_MILLIS, hour.getToDate().getTime() - hour.getFromDate().getTime());
        }
    }

    private static MainActivity startWithWeatherBought() {
        MainActivity activity = TestHost.startMainActivity(Collections.singleton("weather"));
        // Waits until the manual location fields show, which the tests take as the sign that the
        // weather purchase has been read.
        TestHost.idleUntil(() -> activity.findViewById(R.id.setManualLocationButtonGroup).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Takes strings, so invalid text can be typed; clicks the set button and lets the looper run
     * once.
     */
    private static void setLocation(MainActivity activity, String lat, String lon) {
        ((EditText) activity.findViewById(R.id.setManualLocationLat)).setText(lat);
        ((EditText) activity.findViewById(R.id.setManualLocationLong)).setText(lon);
        activity.findViewById(R.id.setManualLocationButton).performClick();
        TestHost.idleUntil(() -> true);
    }

    private static void assertStatus(MainActivity activity, String expected) {
        TextView status = activity.findViewById(R.id.weatherStatusText);
        try {
            // On timeout the AssertionError is caught and replaced by assertEquals, so the failure
            // shows both the expected and the actual text.
            TestHost.idleUntil(() -> expected.equals(status.getText().toString()));
        } catch (AssertionError e) {
            assertEquals(expected, status.getText().toString());
        }
    }

    private void storeLocation(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        WallpaperServiceHelperMethods.storeLastLocation(app, location);
    }

    private static int symbolNow(double lat, double lon) {
        // The server's symbol for these coordinates at the current UTC hour; at 23:30 UTC that is
        // hour 23.
        return ForecastServer.symbolNumber(lat, lon, ZonedDateTime.now(ZoneOffset.UTC).getHour());
    }

    /**
     * Fixes the document size and draws into a 64 x 64 ARGB bitmap, so two SVGs can be compared
     * with sameAs.
     */
    private static Bitmap render(SVG svg) {
        svg.setDocumentWidth(64);
        svg.setDocumentHeight(64);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), new android.graphics.RectF(0, 0, 64, 64));
        return bitmap;
    }
}
