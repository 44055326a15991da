/*
 * Screen for editing four daily start times (night, morning, noon, eve) on a
 * MultiRangeRoundSeekBar and storing them in the default SharedPreferences. On each resume it
 * reads the stored values, falling back to the default_start_times array, and hands them to the
 * bar. The check menu action writes the bar's values back under the same keys and closes; the home
 * (cross) action closes without saving. List positions 0 to 3 map to night, morning, noon and eve
 * both when loading and when saving.
 */
package com.mirinor.materialislands;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.mirinor.materialislands.customviews.MultiRangeRoundSeekBar;

import java.util.ArrayList;
import java.util.List;

public class IslandTimespanSeekBarActivity extends AppCompatActivity {
    private static final String TAG = "IslandTimespanSeekBarAc";

    private MultiRangeRoundSeekBar multiRangeRoundSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.island_timespan_seek_bar_activity);

        multiRangeRoundSeekBar = findViewById(R.id.multi_range_round_seek_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just once, so the toolbar is set up again and the stored times
        // are sent to the bar again each time the screen returns.
        setupToolbar();
        setupSeekBar();
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();

        // The home button shows as a cross; pressing it arrives as android.R.id.home below and
        // finishes without saving.
        actionBar.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_cross));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Leaves without writing anything, so edits made on the bar are discarded.
                finish();
                return true;
            case R.id.menu_timespan_check:
                okButtonClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_timespan, menu);

        // Returning true makes the inflated menu, including the check action, visible.
        return true;
    }

    private void setupSeekBar(){
        // The array must have at least four entries; indices 0 to 3 are the defaults for night,
        // morning, noon and eve.
        int[] defaultStartValues = getResources().getIntArray(R.array.default_start_times);

        String keyNight = getString(R.string.KEY_NIGHT);
        String keyMorning = getString(R.string.KEY_MORNING);
        String keyNoon = getString(R.string.KEY_NOON);
        String keyEve = getString(R.string.KEY_EVE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        List<Integer> startPositions = new ArrayList<>();
        // getInt falls back to the array default only when the key has never been saved.
        startPositions.add(prefs.getInt(keyNight, defaultStartValues[0]));
        startPositions.add(prefs.getInt(keyMorning, defaultStartValues[1]));
        startPositions.add(prefs.getInt(keyNoon, defaultStartValues[2]));
        startPositions.add(prefs.getInt(keyEve, defaultStartValues[3]));

        multiRangeRoundSeekBar.setStartTimes(startPositions);
    }

    public void okButtonClicked() {
        // The bar must return at least four values in night, morning, noon, eve order; a shorter
        // list makes get throw IndexOutOfBoundsException before anything is saved.
        List<Integer> startTimes = multiRangeRoundSeekBar.getStartTimes();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.KEY_NIGHT), startTimes.get(0));
        editor.putInt(getString(R.string.KEY_MORNING), startTimes.get(1));
        editor.putInt(getString(R.string.KEY_NOON), startTimes.get(2));
        editor.putInt(getString(R.string.KEY_EVE), startTimes.get(3));
        // apply commits in memory at once and writes to disk in the background, so finish does not
        // wait on storage.
        editor.apply();

        finish();
    }
}
