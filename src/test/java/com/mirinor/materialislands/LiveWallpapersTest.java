/*
 * Robolectric tests of the live wallpaper side: the live island list in MainActivity, and each
 * island's WallpaperService engine when it is started as the system starts it. They also cover the
 * engine's timer and preference reactions, asset loading for every island, the time-span rules,
 * vertical alignment and the daily random island. Tests that depend on the time move the JVM's
 * default time zone so that the local clock reads a chosen hour, and restoreZone puts the zone
 * back after each test. Engines are reached through a proxy IWallpaperConnection that catches
 * attachEngine. Private fields of adapters and engines are read by reflection through field.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirinor.materialislands.IslandItemContentProvider.BackgroundColorMode;
import com.mirinor.materialislands.IslandItemContentProvider.Islands;
import com.mirinor.materialislands.IslandItemContentProvider.TimeSpans;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.BehaviorSubject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpapersTest {
    /** The 17 island services in the live list's order, then the daily random isle. */
    private static final List<Class<?>> SERVICES = Arrays.asList(ColosseumWallpaperService.class,
            TajmahalWallpaperService.class, ChichenitzaWallpaperService.class, FujiWallpaperService.class,
            EasterWallpaperService.class, ParisWallpaperService.class, SandWallpaperService.class,
            IcebergWallpaperService.class, StonehengeWallpaperService.class, WinterWallpaperService.class,
            NatureWallpaperService.class, LavaWallpaperService.class, PowerWallpaperService.class,
            ParadiseWallpaperService.class, TreesWallpaperService.class, UrbanWallpaperService.class,
            JackoWallpaperService.class, RandomIslandWallpaperService.class);
    /**
     * Same order as SERVICES, index for index: TITLES[i] is the title on live card i and the title
     * resource of the island that service i draws.
     */
    static final int[] TITLES = {R.string.title_isle_of_colosseum, R.string.title_isle_of_tajmahal,
            R.string.title_isle_of_chichenitza, R.string.title_isle_of_fuji, R.string.title_easter_island,
            R.string.title_isle_of_paris, R.string.title_isle_of_sand, R.string.title_isle_of_ice,
            R.string.title_isle_of_stonehenge, R.string.title_isle_of_winter, R.string.title_isle_of_alps,
            R.string.title_isle_of_lava, R.string.title_isle_of_power, R.string.title_isle_of_paradise,
            R.string.title_isle_of_trees, R.string.title_isle_of_urbanity, R.string.title_isle_of_jacko,
            R.string.title_daily_random_isle};

    /**
     * Captured when the test instance is built, so restoreZone can undo setLocalHour, which
     * changes the default zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences of the test application; the engine and helper tests below
     * expect edits made here to reach the code under test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void restoreZone() {
        // Without this, a shifted zone would carry over into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /** Default start hours 22, 6, 11, 18: moves the local clock to hour:30 of today. */
    static void setLocalHour(int hour) {
        // Minute of the current day in UTC, because epoch millis count from UTC midnight.
        long minuteOfDay = System.currentTimeMillis() / 60_000 % 1440;
        // Offset in minutes that turns the current UTC time into hour:30, folded into -720..719 so
        // it never exceeds twelve hours either way. Example: UTC 10:00 is minute 600, and for hour
        // 19, floorMod(1170 - 600 + 720, 1440) - 720 = 1290 - 720 = 570, which is +09:30, so local
        // time reads 19:30.
        long offset = Math.floorMod(hour * 60 + 30 - minuteOfDay + 720, 1440) - 720;
        // Builds a custom zone ID such as GMT+09:30 or GMT-03:00, which TimeZone parses directly;
        // landing on the half hour leaves thirty minutes before the hour changes during the test.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void liveListShowsEighteenCardsAndATapPreviewsThatIslandsService() throws Exception {
        // Hour 19 falls in the evening span under the default start hours (18 to 22), so every
        // preview must be an evening image.
        setLocalHour(19);
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());
        RecyclerView list = listOf(activity, LiveWallpaperFragment.class);
        RecyclerView.Adapter<LiveHolders> adapter = (RecyclerView.Adapter<LiveHolders>) list.getAdapter();
        // The adapter's private item list gives each card's preview drawable id, which the
        // holder's views are not checked for.
        List<IslandItem> items = (List<IslandItem>) field(adapter, "itemList");
        assertEquals(18, adapter.getItemCount());
        for (int i = 0; i < 18; i++) {
            // Holders are created and bound by hand for each position, so all 18 are checked
            // without scrolling the list.
            LiveHolders holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(app.getString(TITLES[i]), holder.liveIslandName.getText().toString());
            // The preview is stored as a drawable id, so its resource entry name is what shows the
            // chosen time of day.
            assertTrue(app.getResources().getResourceEntryName(items.get(i).getPreviewImageDrawablePath()).endsWith("_evening"));
            holder.liveIslandCardView.performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass
            // through the loop sees only the intent from its own tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The first choice is the direct change-live-wallpaper intent, which names the
            // island's own service component.
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
            assertEquals(new ComponentName(app, SERVICES.get(i)),
                    started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        }
    }

    @Test
    public void aTapFallsBackToTheChooserThenToTheNoPickerToast() {
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());
        RecyclerView list = listOf(activity, LiveWallpaperFragment.class);
        LiveHolders holder = (LiveHolders) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        // With checkActivities on, startActivity throws when no activity resolves, so the direct
        // change intent fails and the tap has to fall back.
        shadowOf(app).checkActivities(true);
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        // Only the chooser action resolves, to a made-up package; the direct change intent still
        // resolves to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, picker);

        holder.liveIslandCardView.performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Along with the chooser, a toast tells the user which island to pick.
        assertEquals("Pick Isle of Colosseum in the list", ShadowToast.getTextOfLatestToast());

        // With the chooser removed as well, nothing resolves and the only result is the no-picker
        // toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(chooser, "picker");
        holder.liveIslandCardView.performClick();
        assertEquals(key(R.string.LIVE_RECYCLER_VIEW_ADAPTER_NO_LIVE_WALLPAPER_PICKER_FOUND),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachIslandServiceStartedByTheSystemDrawsItsIslandOfTheTimeSpan() throws Exception {
        // Hour 14 lies in the noon span (11 to 18 by default), so each island's noon SVG must be
        // picked.
        setLocalHour(14);
        // Only the 17 fixed islands are checked; the random service at index 17 takes its island
        // from preferences instead.
        for (int i = 0; i < 17; i++) {
            WallpaperService.Engine engine = startAsTheSystem(SERVICES.get(i));
            // Read by reflection: once the engine is attached, the chosen island and the parsed
            // background and weather SVGs must all be set.
            IslandItem item = (IslandItem) field(engine, "islandItem");
            assertEquals(TITLES[i], item.getTitleStringResource());
            assertTrue(item.getSvgImageAssetFilename().endsWith("_noon.svg"));
            assertNotNull(field(engine, "backgroundSVG"));
            assertNotNull(field(engine, "weatherSvg"));
            // islandColor holds the resolved ARGB value of the item's background colour resource,
            // not the resource id.
            assertEquals(ContextCompat.getColor(app, item.getBackgroundColorResource()), field(engine, "islandColor"));
        }
    }

    @Test
    public void theIslandTimerRunsUntilTheSystemDestroysTheEngine() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Sends every use of the computation scheduler to the virtual clock, so an update interval
        // can pass without real waiting; the finally block resets it so later tests get real
        // schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            WallpaperService.Engine engine = startAsTheSystem(FujiWallpaperService.class);
            // this$0 is the engine's enclosing service, which owns the subject. skip(1) drops the
            // value the BehaviorSubject replays on subscribe, so only new timer pushes are
            // counted.
            TestObserver<Islands> ticks = ((BehaviorSubject<Islands>) field(field(engine, "this$0"), "islandBehaviorSubject")).skip(1).test();
            // One full interval gives exactly one push.
            clock.advanceTimeBy(IslandWallpaperService.UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES);
            ticks.assertValueCount(1);
            ((IWallpaperEngine) ReflectionHelpers.getField(engine, "mIWallpaperEngine")).destroy();
            // The engine wrapper posts destroy to the main looper, so idling runs it before the
            // clock moves on.
            shadowOf(Looper.getMainLooper()).idle();
            // A second interval after destruction must add no push, showing that the timer stopped
            // with the engine.
            clock.advanceTimeBy(IslandWallpaperService.UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES);
            ticks.assertValueCount(1);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void engineTakesBlackNightAlignmentAndParallaxOnEachPreferenceChange() throws Exception {
        // Hour 23 is in the night span (from 22 by default), so Paris starts with its night top
        // colour.
        setLocalHour(23);
        WallpaperService.Engine engine = startAsTheSystem(ParisWallpaperService.class);
        assertEquals(ContextCompat.getColor(app, R.color.paris_night_top), field(engine, "islandColor"));
        // Switching total black night on must turn the running engine's colour to pure black
        // without restarting it.
        prefs.edit().putBoolean(key(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT), true).apply();
        assertEquals(Color.BLACK, field(engine, "islandColor"));

        // At "100" the island sits lowest: its top is height - 20 - width, so an island as tall as
        // the screen is wide ends 20 pixels above the bottom edge.
        prefs.edit().putString(key(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), "100").apply();
        int width = (int) field(engine, "screenWidth");
        int height = (int) field(engine, "screenHeight");
        assertEquals(height - 20 - width, ((IslandAlignment) field(engine, "islandAlignment")).getPixelsFromTop());

        // slack is how much wider the wallpaper is than the screen, the room that parallax scrolls
        // through.
        int slack = (int) field(engine, "wallpaperWidth") - width;
        prefs.edit().putBoolean(key(R.string.PREFERENCE_KEY_PARALLAX_BACKGROUND), true)
                .putString(key(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT), "right").apply();
        // A pixel offset of -slack/2 is the middle page; with right alignment the island offset is
        // the rest, slack - slack/2, which differs from slack/2 when slack is odd (slack 101 gives
        // 101 - 50 = 51).
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -slack / 2, 0);
        assertEquals(slack - slack / 2, field(engine, "islandOffset"));
    }

    @Test
    public void everyAssetAndColourOfEveryIslandLoads() throws Exception {
        // Every island in every time span and colour mode; a missing asset or resource makes one
        // of these calls throw and fails the test.
        for (Islands island : IslandItemContentProvider.getAllIslands()) {
            for (TimeSpans span : TimeSpans.values()) {
                for (BackgroundColorMode mode : BackgroundColorMode.values()) {
                    IslandItem item = IslandItemContentProvider.getIsland(app, island, span, mode);
                    WallpaperServiceHelperMethods.getSvg(app.getAssets(), item.getSvgImageAssetFilename());
                    WallpaperServiceHelperMethods.getSvg(app.getAssets(), item.getSvgNoWeatherImageAssetFilename());
                    ContextCompat.getColor(app, item.getBackgroundColorResource());
                    // A bottom colour resource of 0 means the item has none, so no lookup is done.
                    if (item.getBackgroundColorBottomResource() != 0) {
                        ContextCompat.getColor(app, item.getBackgroundColorBottomResource());
                    }
                    // A null theme is enough here, because the call only checks that the preview
                    // drawable loads.
                    app.getResources().getDrawable(item.getPreviewImageDrawablePath(), null);
                }
            }
        }
    }

    @Test
    public void timeSpansRunFromTheirStartHourToTheNextAndWrapPastMidnight() {
        // Start hours 21, 5, 12 and 17 differ from the defaults, so the span checks cannot pass on
        // defaults alone.
        prefs.edit().putInt(key(R.string.KEY_NIGHT), 21).putInt(key(R.string.KEY_MORNING), 5)
                .putInt(key(R.string.KEY_NOON), 12).putInt(key(R.string.KEY_EVE), 17).apply();
        // Pairs of local hour and expected span (0 night, 1 morning, 2 noon, 3 eve), checking both
        // ends of each span and the hours 23 to 4, where night wraps past midnight.
        int[][] hourAndSpan = {{21, 0}, {23, 0}, {0, 0}, {4, 0}, {5, 1}, {11, 1}, {12, 2}, {16, 2}, {17, 3}, {20, 3}};
        for (int[] check : hourAndSpan) {
            setLocalHour(check[0]);
            boolean[] spans = {WallpaperServiceHelperMethods.isNight(app), WallpaperServiceHelperMethods.isMorning(app),
                    WallpaperServiceHelperMethods.isNoon(app), WallpaperServiceHelperMethods.isEve(app)};
            for (int span = 0; span < 4; span++) {
                // Exactly one span must be true at each hour; the message names the hour and span
                // that failed.
                assertEquals("hour " + check[0] + " span " + span, span == check[1], spans[span]);
            }
        }
    }

    @Test
    public void verticalAlignmentFollowsThePreferenceInPortraitOnly() {
        prefs.edit().putString(key(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), "25").apply();
        // The expected numbers fit a 20-pixel margin plus 25% of the free height 1920 - 40 - 1080
        // = 800, so 20 + 200 = 220 from the top; the centre is 220 + 540 = 760.
        IslandAlignment portrait = WallpaperServiceHelperMethods.getVerticalIslandAlignment(app, 1080, 1920);
        assertEquals(220, portrait.getPixelsFromTop());
        assertEquals(760, portrait.getPixelsFromCenter());
        // In landscape the preference is ignored: the top stays at the 20-pixel margin and the
        // centre is 20 + 540 = 560.
        IslandAlignment landscape = WallpaperServiceHelperMethods.getVerticalIslandAlignment(app, 1920, 1080);
        assertEquals(20, landscape.getPixelsFromTop());
        assertEquals(560, landscape.getPixelsFromCenter());
    }

    @Test
    public void randomIslandKeepsTheDaysPickAndRepicksWhenTheSelectionDropsIt() {
        String islandKey = key(R.string.SHARED_PREFERENCES_KEY_RANDOM_ISLAND_KEY_ISLAND_STRING_KEY);
        String dateKey = key(R.string.SHARED_PREFERENCES_KEY_RANDOM_ISLAND_KEY_DATE);
        String selectedKey = key(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED);
        // With use-all off, only the selected set counts, and a set of one makes the pick certain.
        prefs.edit().putBoolean(key(R.string.PREFERENCE_KEY_RANDOM_ISLAND_USE_ALL), false)
                .putStringSet(selectedKey, Collections.singleton("isle_of_sand")).apply();
        RandomIslandWallpaperService service = Robolectric.setupService(RandomIslandWallpaperService.class);
        // The same observable is read again after each pushIsland; every blockingFirst subscribes
        // anew and gets the current island.
        Observable<Islands> islands = service.subscribeToIsland();
        assertEquals(Islands.SAND, islands.blockingFirst());
        assertEquals("isle_of_sand", prefs.getString(islandKey, null));
        // The pick is stamped with today's date as yyyyMMdd in the default zone, which marks it as
        // today's island.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), prefs.getString(dateKey, null));

        // A wider set that still contains today's pick keeps SAND for the day.
        prefs.edit().putStringSet(selectedKey, new HashSet<>(Arrays.asList("isle_of_lava", "isle_of_sand"))).apply();
        service.pushIsland();
        assertEquals(Islands.SAND, islands.blockingFirst());
        // Once SAND is dropped from the set a new pick is forced, here the only island left, LAVA.
        prefs.edit().putStringSet(selectedKey, Collections.singleton("isle_of_lava")).apply();
        service.pushIsland();
        assertEquals(Islands.LAVA, islands.blockingFirst());

        // An empty set together with a stale date: the push must replace the stored date.
        prefs.edit().putStringSet(selectedKey, Collections.emptySet()).putString(dateKey, "20000101").apply();
        service.pushIsland();
        assertNotEquals("20000101", prefs.getString(dateKey, null));
    }

    /** Binds the service and has it attach an engine, as the system's wallpaper manager does. */
    static WallpaperService.Engine startAsTheSystem(Class<?> serviceClass) throws Exception {
        // The raw Class cast lets setupService take a Class<?>; Robolectric creates the service
        // and runs onCreate.
        WallpaperService service = (WallpaperService) Robolectric.setupService((Class) serviceClass);
        // A one-element array lets the lambda hand back the engine wrapper it receives.
        Object[] engine = new Object[1];
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
                LiveWallpapersTest.class.getClassLoader(), new Class<?>[]{IWallpaperConnection.class},
                (proxy, method, args) -> {
                    // attachEngine delivers the IWallpaperEngine wrapper once the service has made
                    // an engine; the test keeps it.
                    if (method.getName().equals("attachEngine")) {
                        engine[0] = args[0];
                    }
                    // asBinder must return a binder for the service's use; every other call on the
                    // connection is ignored and returns null.
                    return method.getName().equals("asBinder") ? new Binder() : null;
                });
        // Calls attach as the system does, for a 1080x1920 system wallpaper on the default
        // display, not in preview mode.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 1080, 1920,
                        new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // The engine is created by a message on the main looper, so nothing is attached until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // mEngine is the wrapper's private field that holds the engine the service created.
        return (WallpaperService.Engine) field(engine[0], "mEngine");
    }

    /**
     * Preference keys and expected texts are string resources of the test application.
     */
    private String key(int id) {
        return app.getString(id);
    }

    /**
     * Returns the RecyclerView of the first attached fragment of the given class; requireView
     * throws if that fragment has no view yet.
     */
    static RecyclerView listOf(MainActivity activity, Class<?> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.requireView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(fragmentClass + " not shown");
    }

    /**
     * Only fields declared on the owner's own class are found; a field of a superclass throws
     * NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
