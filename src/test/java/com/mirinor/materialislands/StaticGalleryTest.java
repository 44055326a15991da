/*
 * Checks the static wallpaper gallery and the way from a gallery card to a set wallpaper, under
 * Robolectric with native graphics so that bitmaps hold real pixels. The first test binds every
 * gallery position by hand, clicks its card and reads the island carried by the intent that starts
 * PreviewActivity. The second builds PreviewActivity with one island, clicks its button and reads
 * the system wallpaper back from the shadow WallpaperManager. The third draws a two-colour island
 * in a CustomView of fixed size and scans one pixel column against the alignment line.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mirinor.materialislands.IslandItemContentProvider.Islands;
import com.mirinor.materialislands.IslandItemContentProvider.TimeSpans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticGalleryTest {
    /**
     * Resource-name endings in gallery order within each island: position i uses VARIANTS[i % 5],
     * so position 6 is the second island's _noon preview.
     */
    private static final String[] VARIANTS = {"_morning", "_noon", "_evening", "_night", "_night_black"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryShowsEightyFivePreviewsAndATapOpensPreviewActivityWithThatIsland() {
        MainActivity activity = TestHost.startMainActivity(Collections.emptySet());
        RecyclerView gallery = LiveWallpapersTest.listOf(activity, StaticWallpaperFragment.class);
        // Five spans, the same count as VARIANTS.
        assertEquals(5, ((StaggeredGridLayoutManager) gallery.getLayoutManager()).getSpanCount());
        RecyclerView.Adapter<StaticHolders> adapter = (RecyclerView.Adapter<StaticHolders>) gallery.getAdapter();
        // 85 positions are 17 islands times 5 variants; TITLES is indexed by i / 5 below, up to 84
        // / 5 = 16, so it needs at least 17 entries.
        assertEquals(85, adapter.getItemCount());
        for (int i = 0; i < 85; i++) {
            // A fresh holder for each position, created and bound directly, so positions off
            // screen are reached without scrolling or a layout pass.
            StaticHolders holder = adapter.createViewHolder(gallery, 0);
            adapter.bindViewHolder(holder, i);
            holder.cardView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
            IslandItem item = (IslandItem) started.getSerializableExtra("islandItem");
            // Position i belongs to island i / 5: for i = 12 that is TITLES[2], with the variant
            // VARIANTS[2], _evening.
            assertEquals(LiveWallpapersTest.TITLES[i / 5], item.getTitleStringResource());
            assertEquals(app.getString(item.getTitleStringResource()), holder.staticIslandImage.getContentDescription());
            // Only the ending of the resource entry name is checked; a name ending _night_black
            // does not end with _night, so positions 3 and 4 stay distinct.
            assertTrue(app.getResources().getResourceEntryName(item.getPreviewImageDrawablePath()).endsWith(VARIANTS[i % 5]));
        }
    }

    @Test
    public void previewActionSetsTheDrawnIslandAsTheWallpaper() {
        IslandItem lava = IslandItemContentProvider.getIsland(app, Islands.LAVA, TimeSpans.MORNING);
        // setup() creates, starts, resumes and shows the activity, so the button and the island
        // view exist before the click.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("islandItem", lava)).setup().get();
        Button action = preview.findViewById(R.id.set_wallpaper_button);
        assertEquals(app.getString(R.string.set_wallpaper), action.getText().toString());
        action.performClick();
        // The shadow keeps the bitmap that was set for the system (home) screen.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        View island = preview.findViewById(R.id.preview_custom_view);
        // Only widths are compared: the wallpaper must be exactly as wide as the island view on
        // screen.
        assertEquals(island.getWidth(), wallpaper.getWidth());
        // Five rows down in the middle column the wallpaper must carry the lava_morning colour.
        assertEquals(ContextCompat.getColor(app, R.color.lava_morning), wallpaper.getPixel(wallpaper.getWidth() / 2, 5));
    }

    @Test
    public void twoColourIslandShowsItsBottomBandBelowTheAlignmentLine() {
        // apply() updates the in-memory preferences at once, so code reading this key afterwards
        // sees "0".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT), "0").apply();
        CustomView view = new CustomView(app, null);
        view.setIsland(IslandItemContentProvider.getIsland(app, Islands.PARIS, TimeSpans.MORNING));
        // Measured and laid out by hand at exactly 320 x 470; without a layout the view has a zero
        // size to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        Bitmap picture = view.getBitmap();
        // The same helper and the same 320 x 470 size give the row that splits the column, so the
        // test follows whatever offset "0" yields; the returned value is used directly as a row
        // from the top.
        int line = WallpaperServiceHelperMethods.getVerticalIslandAlignment(app, 320, 470).getPixelsFromCenter();
        int top = ContextCompat.getColor(app, R.color.paris_morning_top);
        int bottom = ContextCompat.getColor(app, R.color.paris_morning_bottom);
        int bandPixels = 0;
        // Column x = 0 from top to bottom: above the line no pixel may be the bottom colour, and
        // at or below it none may be the top colour; other colours may appear anywhere.
        for (int y = 0; y < 470; y++) {
            int pixel = picture.getPixel(0, y);
            assertTrue("y " + y, pixel != (y < line ? bottom : top));
            bandPixels += pixel == bottom ? 1 : 0;
        }
        // The first row must be the top colour and the last row the bottom colour, and bandPixels
        // > 0 shows that the bottom band is drawn at all.
        assertEquals(top, picture.getPixel(0, 0));
        assertEquals(bottom, picture.getPixel(0, 469));
        assertTrue(bandPixels > 0);
    }
}
