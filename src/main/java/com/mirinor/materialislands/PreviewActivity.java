/*
 * Shows an island that arrives as a serialized intent extra on a CustomView. A button tap writes
 * that view's bitmap to the system wallpaper through WallpaperManager.
 */
package com.mirinor.materialislands;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Shows the island handed over under the "islandItem" extra and sets the drawn picture as the
 * device wallpaper.
 */
public class PreviewActivity extends AppCompatActivity {
    private static final String TAG = "PreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        final CustomView customView = findViewById(R.id.preview_custom_view);
        // The extra is cast without a check; if it is absent, getSerializableExtra returns null
        // and null reaches setIsland.
        customView.setIsland((IslandItem) getIntent().getSerializableExtra("islandItem"));

        findViewById(R.id.set_wallpaper_button).setOnClickListener(view -> {
            try {
                WallpaperManager.getInstance(this).setBitmap(customView.getBitmap());
            } catch (IOException e) {
                // A failed write is only logged; the user sees no message.
                Log.e(TAG, "Could not set the wallpaper", e);
            }
        });
    }
}
