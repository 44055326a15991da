/*
 * Shows the preferences screen full-screen: once views are bound, it gives the toolbar an up arrow
 * and puts the main preference fragment in the holder, and the up arrow closes the screen.
 */
package com.mirinor.materialislands;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.full_screen_fragment_layout)
public class Prefs extends AppCompatActivity {

    private static final String TAG = "Prefs";

    @AfterViews
    void setupToolbar() {
        // Requires the theme or layout to supply a support action bar, or ab is null.
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_white));
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @AfterViews
    void setupMainFragment() {
        // Using replace keeps only one fragment in the holder, even if this runs again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, MainPreferenceFragment_.builder().build())
                .commit();
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        // Closing this activity returns to whatever screen launched it.
        finish();
    }


}
