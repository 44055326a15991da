/*
 * Android view that draws an island scene from two SVG assets and can capture itself as a bitmap.
 * setIsland must be called before the first draw, since onDraw reads islandItem directly. onDraw
 * also records the size it drew at, which getWallpaperWidth and getWallpaperHeight return; both
 * are 0 until a draw has run.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

public class CustomView extends View {
    private static final String TAG = "CustomView";

    Paint paint = new Paint();

    IslandItem islandItem;

    private int width;
    private int height;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setIsland(IslandItem newIslandItem) {
        this.islandItem = newIslandItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.v(TAG, "drawing");
        try {
            // Both SVGs are reloaded from assets on every draw; a parse or IO failure is logged,
            // and nothing after the failing step is drawn for that frame.
            SVG svg = WallpaperServiceHelperMethods.getSvg(getContext().getAssets(), islandItem.getSvgImageAssetFilename());
            SVG noWeatherSVG = WallpaperServiceHelperMethods.getSvg(getContext().getAssets(), islandItem.getSvgNoWeatherImageAssetFilename());

            width = getWidth();
            height = getHeight();

            // Both SVGs are sized as a square of this side; when it comes back 0, the background
            // and SVGs are all skipped.
            int usedWidth = WallpaperServiceHelperMethods.getSmallestOfScreenDimensions(width, height);

            if (usedWidth != 0) {

                IslandAlignment islandAlignment = WallpaperServiceHelperMethods.getVerticalIslandAlignment(getContext(), width, height);

                canvas.drawColor(ContextCompat.getColor(getContext(), islandItem.getBackgroundColorResource()));

                //Draw the bottom background color if the island has one
                if (islandItem.getBackgroundColorBottomResource() != 0) {
                    paint.setColor(ContextCompat.getColor(getContext(), islandItem.getBackgroundColorBottomResource()));
                    // The bottom band is drawn before the translate below, so it spans from
                    // getPixelsFromCenter to the bottom edge in untranslated view coordinates.
                    canvas.drawRect(0, islandAlignment.getPixelsFromCenter(), width, height, paint);
                }

                svg.setDocumentHeight(usedWidth);
                svg.setDocumentWidth(usedWidth);
                noWeatherSVG.setDocumentWidth(usedWidth);
                noWeatherSVG.setDocumentHeight(usedWidth);

                // Shifts only what follows, the SVG layers, down by getPixelsFromTop; the
                // background fills above are unaffected.
                canvas.translate(0, islandAlignment.getPixelsFromTop());

                // The no-weather layer is rendered first so the main SVG paints on top of it.
                noWeatherSVG.renderToCanvas(canvas);
                svg.renderToCanvas(canvas);

            }
        } catch (SVGParseException e) {
            Log.e(TAG, "Could not parse the requested SVG", e);
        } catch (IOException e) {
            Log.e(TAG, "Input output exception with the requested SVG", e);
        }
    }

    public Bitmap getBitmap() {
        // Sized to the current view; Bitmap.createBitmap throws if either dimension is 0, so this
        // only works once the view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() runs onDraw, which also refreshes the stored width and height.
        this.draw(canvas);
        return bitmap;
    }

    public int getWallpaperHeight() {
        return height;
    }

    public int getWallpaperWidth() {
        return width;
    }

}
