/*
 * Drives the support settings of MainActivity by clicks and synthetic touches, then checks both
 * the stored preferences and what the wallpaper code reads back from them. touch turns an hour
 * into a point on a round seek bar's rim, and drag chains such touches into a press, moves and a
 * release. The settings tests go from a click to IslandItemContentProvider,
 * RandomIslandWallpaperService or WallpaperServiceHelperMethods. The last test builds a
 * MultiRangeRoundSeekBar on its own with chosen start hours, to check how one handle pushes its
 * neighbours.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mirinor.materialislands.customviews.MultiRangeRoundSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SupportSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Sends one event at the hour's point on the circle inscribed in the view, whose centre is
     * (radius, radius); an angle of 0 gives (2 * radius, radius), the middle of the right edge,
     * and since y grows downward, larger angles turn clockwise on screen. The view must be laid
     * out, or every touch lands at (0, 0).
     */
    static void touch(View view, int action, int hour) {
        // The seek bar puts hour h on its rim at the angle clock_hour_angle_array[h].
        float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
        double angle = Math.toRadians(view.getResources().getIntArray(R.array.clock_hour_angle_array)[hour]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (float) (radius * Math.cos(angle) + radius), (float) (radius * Math.sin(angle) + radius), 0));
    }

    /**
     * A press at fromHour, one move through each later hour in order, and a release at the last of
     * them; throughHours must not be empty, because the release reads its last element.
     */
    private static void drag(View view, int fromHour, int... throughHours) {
        touch(view, MotionEvent.ACTION_DOWN, fromHour);
        for (int hour : throughHours) {
            touch(view, MotionEvent.ACTION_MOVE, hour);
        }
        touch(view, MotionEvent.ACTION_UP, throughHours[throughHours.length - 1]);
    }

    @Test
    public void seekBarDragStoresStartHoursThatDecideTheTimeSpan() {
        // An empty set of bought ids binds the billing service that owns nothing.
        View root = TestHost.startMainActivity(Collections.emptySet()).getWindow().getDecorView();
        // The result depends on the real clock: night is dragged to start at the current hour, so
        // getCurrentIsland below must pick the night island.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // night starts at 22 by default; passing the next hour first makes the drag move even at 22
        drag(root.findViewById(R.id.customTimeSpan), 22, (hour + 1) % 24, hour);

        MultiRangeRoundSeekBar seekBar = root.findViewById(R.id.customTimeSpan);
        // The default -1 makes a missing write fail instead of matching.
        assertEquals(hour, prefs.getInt(context.getString(R.string.KEY_NIGHT), -1));
        // getStartTimes is ordered night, morning, noon, evening, and each entry must equal its
        // stored preference.
        assertEquals(seekBar.getStartTimes(), Arrays.asList(hour,
                prefs.getInt(context.getString(R.string.KEY_MORNING), -1),
                prefs.getInt(context.getString(R.string.KEY_NOON), -1),
                prefs.getInt(context.getString(R.string.KEY_EVE), -1)));
        // The two items are compared by their asset filename without weather.
        assertEquals(IslandItemContentProvider.getIsland(context, IslandItemContentProvider.Islands.PARIS,
                        IslandItemContentProvider.TimeSpans.NIGHT).getSvgNoWeatherImageAssetFilename(),
                IslandItemContentProvider.getCurrentIsland(context, IslandItemContentProvider.Islands.PARIS)
                        .getSvgNoWeatherImageAssetFilename());
    }

    @Test
    public void islandSelectionIsStoredAndPicksTheRandomIsland() {
        View root = TestHost.startMainActivity(Collections.emptySet()).getWindow().getDecorView();
        View parisBox = root.findViewById(R.id.isleOfParisCheckBox);
        // The per-island boxes stay hidden while all islands are used; the switch click stores
        // false for use-all and shows them.
        assertEquals(View.GONE, parisBox.getVisibility());

        root.findViewById(R.id.useAllIslandsSwitch).performClick();
        assertEquals(View.VISIBLE, parisBox.getVisibility());
        ViewGroup boxes = (ViewGroup) parisBox.getParent();
        // Clicks each other CheckBox beside Paris; the assertions below expect this to leave
        // isle_of_paris as the only stored id.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof CheckBox && boxes.getChildAt(i) != parisBox) {
                boxes.getChildAt(i).performClick();
            }
        }

        // The default true makes the check fail if the key was never written.
        assertEquals(false, prefs.getBoolean(context.getString(R.string.PREFERENCE_KEY_RANDOM_ISLAND_USE_ALL), true));
        assertEquals(Collections.singleton("isle_of_paris"),
                prefs.getStringSet(context.getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED), null));
        // The service is only constructed, not created; its first island is the random pick, and
        // with one island allowed it can only be PARIS.
        assertEquals(IslandItemContentProvider.Islands.PARIS,
                Robolectric.buildService(RandomIslandWallpaperService.class).get().subscribeToIsland().blockingFirst());
    }

    @Test
    public void lookSettingsAreStoredAndReadByTheWallpapers() {
        View root = TestHost.startMainActivity(Collections.emptySet()).getWindow().getDecorView();
        // Horizontal alignment stays hidden until its switch is turned on.
        assertEquals(View.GONE, root.findViewById(R.id.horizontalIslandAlignment).getVisibility());

        root.findViewById(R.id.nightModeSwitch).performClick();
        root.findViewById(R.id.verticalIslandAlignmentValueLow).performClick();
        root.findViewById(R.id.horizontalAlignmentSwitch).performClick();
        root.findViewById(R.id.horizontalIslandAlignmentRight).performClick();

        assertTrue(prefs.getBoolean(context.getString(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT), false));
        assertTrue(WallpaperServiceHelperMethods.getUseTotalBlackNight(context,
                IslandItemContentProvider.BackgroundColorMode.FLEXIBLE));
        // The low button stores "100"; the 820 below is the 800 free pixels plus 20, half of the
        // 40.
        assertEquals("100", prefs.getString(context.getString(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), null));
        // portrait 1080 x 1920: free height 1920 - 40 - 1080 = 800, all of it above the island
        assertEquals(820, WallpaperServiceHelperMethods.getVerticalIslandAlignment(context, 1080, 1920).getPixelsFromTop());
        assertEquals(View.VISIBLE, root.findViewById(R.id.horizontalIslandAlignment).getVisibility());
        // Turning on the horizontal switch is what useParallaxBackground reports, and the Right
        // button stores "right".
        assertTrue(WallpaperServiceHelperMethods.useParallaxBackground(context));
        assertEquals("right", WallpaperServiceHelperMethods.getParallaxAlignment(context));
    }

    /**
     * A seek bar of 480 x 480 that is laid out but attached to no window, so touch can map hours
     * to points. The start hours are copied into an ArrayList because Arrays.asList has a fixed
     * size.
     */
    private static MultiRangeRoundSeekBar seekBar(Integer... startHours) {
        MultiRangeRoundSeekBar seekBar = new MultiRangeRoundSeekBar(RuntimeEnvironment.getApplication());
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 480, 480);
        seekBar.setStartTimes(new ArrayList<>(Arrays.asList(startHours)));
        return seekBar;
    }

    @Test
    public void seekBarPushesNeighboursBothWaysAndWrapsPastTwentyThree() {
        // Clockwise across midnight: moving 22 to 1 pushes the next handle from 23 to 2, one hour
        // ahead, while 6 and 12 stay.
        MultiRangeRoundSeekBar clockwise = seekBar(22, 23, 6, 12);
        drag(clockwise, 22, 1);
        assertEquals(Arrays.asList(1, 2, 6, 12), clockwise.getStartTimes());

        // Counter-clockwise: moving 3 to 23 pushes 2 to 22 and 1 to 21, keeping the handles one
        // hour apart as they wrap below 0.
        MultiRangeRoundSeekBar counterClockwise = seekBar(1, 2, 3, 12);
        drag(counterClockwise, 3, 23);
        assertEquals(Arrays.asList(21, 22, 23, 12), counterClockwise.getStartTimes());
    }
}
