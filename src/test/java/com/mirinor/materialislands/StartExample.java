package com.mirinor.materialislands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The README's start example (not part of the test run): starts MainActivity on its host,
 * Robolectric, with the billing stand-in bound, and saves a picture of each tab under target/,
 * and one of the bottom of the third tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());
        long loaded = System.currentTimeMillis() + 3000; // billing answers, Picasso loads the previews
        TestHost.idleUntil(() -> System.currentTimeMillis() > loaded);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            save(activity, "target/start-tab" + (tab + 1) + ".png");
        }
        // the drink cards are at the bottom of the third tab's scrolling page
        ((ScrollView) activity.findViewById(R.id.parent)).scrollTo(0, 100000);
        save(activity, "target/start-tab3-bottom.png");
    }

    private static void save(MainActivity activity, String name) throws Exception {
        TestHost.idleUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
