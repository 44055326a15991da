/*
 * Starts MainActivity with nothing bought and checks that its tab layout has three tabs. Their
 * texts must be the live, static and support fragment title strings, in that order.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheThreeTabs() {
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.live_wallpaper_fragment_title), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.static_wallpaper_fragment_title), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.support_fragment_title), tabs.getTabAt(2).getText());
    }
}
