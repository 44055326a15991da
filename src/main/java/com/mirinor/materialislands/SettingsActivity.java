/*
 * Hosts the settings screen. After the layout is set, it shows a white up arrow in the action bar
 * and places a newly built MainPreferenceFragment in the fragment holder. Pressing the up arrow
 * simply finishes the activity.
 */
package com.mirinor.materialislands;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity( R.layout.full_screen_fragment_layout)
public class SettingsActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    @AfterViews
    void setupToolbar() {
        // getSupportActionBar returns null when there is no action bar, and the calls below
        // dereference it directly.
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_white));
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @AfterViews
    void setupMainFragment() {
        // replace swaps out any fragment already in the holder for the newly built one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
                MainPreferenceFragment_.builder().build()).commit();
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        finish();
    }

}
