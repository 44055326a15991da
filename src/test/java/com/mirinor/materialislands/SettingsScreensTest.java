/*
 * Robolectric tests of the two settings activities and the time-span editor. Each activity is
 * built and idled through start, which also checks that the up arrow is shown. Preferences are
 * then changed the way the UI changes them and read back from the default shared preferences. The
 * last two tests drive the round seek bar of start hours: one saves its hours from the check menu
 * item and one closes without saving.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.mirinor.materialislands.customviews.MultiRangeRoundSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private <T extends AppCompatActivity> T start(Class<T> activityClass) {
        // setup() runs the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        // The extra idle lets posted fragment work finish before findFragmentById is called.
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar actionBar = activity.getSupportActionBar();
        // The home arrow must be shown, because the tests close each screen with
        // android.R.id.home.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        return activity;
    }

    private static MainPreferenceFragment fragment(AppCompatActivity activity) {
        // A holder that shows any other fragment makes this cast throw ClassCastException.
        return (MainPreferenceFragment_) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder);
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A value the listener rejects is never stored, so the preference and its summary stay as they
     * were.
     */
    private static void choose(ListPreference preference, String value) {
        // as the list dialog does with a choice
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void settingsScreenShowsAndStoresThePreferences() {
        SettingsActivity_ activity = start(SettingsActivity_.class);
        MainPreferenceFragment fragment = fragment(activity);

        ListPreference parallax = fragment.findPreference(s(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT));
        // The summary is the entry title of the stored value, Center before any choice is made.
        assertEquals("Center", parallax.getSummary());
        choose(parallax, "right");
        assertEquals("Right", parallax.getSummary());
        // The stored value is the entry value "right", while the summary shows its title "Right".
        assertEquals("right", prefs.getString(s(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT), null));

        ListPreference vertical = fragment.findPreference(s(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT));
        assertEquals("Center", vertical.getSummary());
        // The entry value "75" shows as the title "Pretty low".
        choose(vertical, "75");
        assertEquals("Pretty low", vertical.getSummary());

        SwitchPreferenceCompat blackNight = fragment.findPreference(s(R.string.PREFERENCE_KEY_TOTAL_BLACK_NIGHT));
        // The switch is found by PREFERENCE_KEY_TOTAL_BLACK_NIGHT but read back by
        // SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT, so the two resources must name the same stored
        // key.
        blackNight.performClick();
        assertTrue(prefs.getBoolean(s(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT), false));

        MultiSelectListPreference islands = fragment.findPreference(s(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED));
        // Before any choice the summary lists all 17 island titles, joined by ", ".
        assertEquals(17, islands.getSummary().toString().split(", ").length);
        // "unknown" is kept in storage but has no title, so the summary shows only the Fuji title.
        HashSet<String> chosen = new HashSet<>(Arrays.asList(s(R.string.ISLE_OF_FUJI_KEY), "unknown"));
        if (islands.callChangeListener(chosen)) {
            islands.setValues(chosen);
        }
        assertEquals(s(R.string.title_isle_of_fuji), islands.getSummary());
        assertEquals(chosen, prefs.getStringSet(s(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED), null));

        // Up closes the settings screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prefsScreenShowsTheSameFragmentAndUnknownValuesShowTheFirstTitle() {
        // An alignment value with no entry makes the summary fall back to the first entry title,
        // High.
        prefs.edit().putString(s(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), "nowhere").commit();
        Prefs_ activity = start(Prefs_.class);

        ListPreference vertical = fragment(activity).findPreference(s(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT));
        assertEquals("High", vertical.getSummary());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timespanEditorStoresTheDraggedHoursOnCheck() {
        prefs.edit().putInt(s(R.string.KEY_NIGHT), 21).putInt(s(R.string.KEY_MORNING), 5)
                .putInt(s(R.string.KEY_NOON), 12).putInt(s(R.string.KEY_EVE), 17).commit();
        IslandTimespanSeekBarActivity activity = start(IslandTimespanSeekBarActivity.class);
        MultiRangeRoundSeekBar bar = activity.findViewById(R.id.multi_range_round_seek_bar);
        // The bar gets the four stored hours in night, morning, noon, eve order.
        assertEquals(Arrays.asList(21, 5, 12, 17), bar.getStartTimes());

        // touch the rim at hour 8: the nearest marker, morning, moves there
        SupportSettingsTest.touch(bar, MotionEvent.ACTION_DOWN, 8);
        assertEquals(Arrays.asList(21, 8, 12, 17), bar.getStartTimes());

        // The check item saves the bar's four hours and closes; night, noon and eve keep their
        // values.
        shadowOf(activity).clickMenuItem(R.id.menu_timespan_check);
        assertTrue(activity.isFinishing());
        assertEquals(21, prefs.getInt(s(R.string.KEY_NIGHT), -1));
        assertEquals(8, prefs.getInt(s(R.string.KEY_MORNING), -1));
        assertEquals(12, prefs.getInt(s(R.string.KEY_NOON), -1));
        assertEquals(17, prefs.getInt(s(R.string.KEY_EVE), -1));
    }

    @Test
    public void timespanEditorCrossClosesWithoutStoring() {
        IslandTimespanSeekBarActivity activity = start(IslandTimespanSeekBarActivity.class);
        MultiRangeRoundSeekBar bar = activity.findViewById(R.id.multi_range_round_seek_bar);
        // With no stored hours, the bar shows the defaults 22, 6, 11, 18.
        assertEquals(Arrays.asList(22, 6, 11, 18), bar.getStartTimes());
        // Edits the list the bar returns, to show that closing with up does not save an edit.
        bar.getStartTimes().set(1, 7);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Nothing was stored, so the morning key stays absent.
        assertFalse(prefs.contains(s(R.string.KEY_MORNING)));
    }
}
