/*
 * Draws an island live wallpaper. Each engine takes island values from the subclass's
 * subscribeToIsland stream, turns each into the current island item, picks a weather image, loads
 * both SVGs and paints them onto the wallpaper surface. The weather image comes from stored
 * weather, or else from one location lookup and one web weather call, when live weather is on.
 * Subclasses supply the stream and pushIsland, which makes it emit again; size changes and
 * preference changes call it, so the item is reloaded and redrawn. Parallax settings and surface
 * sizes live in fields that onOffsetsChanged turns into a horizontal island position before each
 * redraw.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.mirinor.materialislands.customviews.ResultWeatherInt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses decide which island is shown and when it refreshes. The settings fields below belong
 * to the service, not the engine, so every engine this service creates reads and writes the same
 * values.
 */
public abstract class IslandWallpaperService extends WallpaperService {
    /**
     * Time between island updates
     */
    public static final Long UPDATE_INTERVAL_MINUTES = 5L;
    @NonNull
    private String TAG = IslandWallpaperService.class.getSimpleName();
    private Paint bottomColorPaint = new Paint(); // used to paint bottom half of screen when option is true

    /**
     * Set in handleIslandItem: true when the item names a non-zero bottom color resource id, and
     * only then is bottomColorPaint given a color.
     */
    private boolean paintBottom = false;
    /**
     * Preference values for center and right alignment, read from resources in the engine
     * constructor and compared case-insensitively with the stored parallax setting.
     */
    private String parallaxIslandAlignmentValueCenter;
    private String parallaxIslandAlignmentValueRight;
    /**
     * DEFAULT means parallax is off and keeps the island at x = 0; set in
     * updateValuesFromSharedPreferences.
     */
    private ParallaxAlignment parallaxAlignment;
    /**
     * Checked at each island emission: true sends the item through handleWeather, false draws the
     * no-weather image at once.
     */
    private boolean useLiveWeather;
    @NonNull
    private Context context = this;

    /**
     * Each call builds a new engine, which subscribes to this service's island stream in its
     * constructor.
     */
    @Override
    public Engine onCreateEngine() {
        return new IslandWallpaperEngine();
    }

    /**
     * Each engine subscribes once, in its constructor, and disposes that subscription in
     * onDestroy; every emitted value is mapped to an item with
     * IslandItemContentProvider.getCurrentIsland.
     */
    abstract Observable<IslandItemContentProvider.Islands> subscribeToIsland();

    /**
     * Must make the stream from subscribeToIsland emit again, so engines reload the item and
     * redraw; called after size and preference updates.
     */
    abstract void pushIsland();

    // Wallpaper service class definition for Live Wallpapers
    private class IslandWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Vertical placement of the island square, replaced in updateScreenSizeHolders from the
         * screen width and height.
         */
        private IslandAlignment islandAlignment = new IslandAlignment(0,0);
        @ColorInt
        private int islandColor = Color.GRAY; // default fallback color is grey
        private IslandItem islandItem;
        /**
         * Both SVGs must be non-null before draw paints anything; when a load fails, the previous
         * image stays.
         */
        private SVG backgroundSVG;
        private SVG weatherSvg;
        private int screenWidth;
        private int wallpaperHeight;
        private int wallpaperWidth;
        private int screenHeight;
        /**
         * Side of the square that both SVGs are scaled to and drawn in; zero until the first
         * onSurfaceChanged.
         */
        private int smallestOfScreenDimensions;
        /**
         * Shift added to the launcher's pixel offset. For right alignment it is the whole extra
         * width, for center alignment half of it. E.g. wallpaper 1440 and screen 1080 give right
         * 360 and center 180.
         */
        private int rightAlignWallpaperLeftOffset;
        private int centerAlignWallpaperLeftOffset;
        // changed from the timer's thread and the main thread, also while it is read
        private List<Disposable> disposableList = new CopyOnWriteArrayList<>();
        private Disposable islandSubscription; // stops the service's island timer for this engine
        /**
         * Receives each island from the service stream. Because it is a BehaviorSubject, a
         * subscriber that arrives later still gets the latest island.
         */
        private BehaviorSubject<IslandItemContentProvider.Islands> drawBehaviorSubject = BehaviorSubject.create();
        /**
         * Left x of the island square in pixels, set in onOffsetsChanged and read by draw.
         */
        private int islandOffset;

        IslandWallpaperEngine() {
            super();
            parallaxIslandAlignmentValueCenter = context.getString(R.string.parallax_island_alignment_value_center);
            parallaxIslandAlignmentValueRight = context.getString(R.string.parallax_island_alignment_value_right);
            // With the shown subclasses, whose subjects start with a default island, this
            // subscribe emits at once. The pipeline below then replays that island from
            // drawBehaviorSubject and runs it during construction.
            islandSubscription = subscribeToIsland().subscribe(drawBehaviorSubject::onNext);
            Disposable islandDisposable = drawBehaviorSubject.map(islands -> IslandItemContentProvider.getCurrentIsland(context, islands))
                    .doOnNext(
                            item -> {
                                // Read on every emission, so a changed preference takes effect at
                                // the next push.
                                if (useLiveWeather) {
                                    handleWeather(item);
                                } else {
                                    handleIslandItem(item, item.getSvgNoWeatherImageAssetFilename());
                                }
                            })
                    .subscribe(); // subscribe to updates of current island

            // Kept so onSurfaceDestroyed can dispose it together with the weather requests.
            this.disposableList.add(islandDisposable);
        }

        // This creates an observable that checks for weather, and if there is weather, dispatch svg, otherwise make a web weather call
        private void handleWeather(IslandItem item) {
            // drop the finished requests of earlier pushes
            for (Disposable disposable : disposableList) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop
                // raises no ConcurrentModificationException.
                if (disposable.isDisposed()) {
                    disposableList.remove(disposable);
                }
            }
            // Memory lookup first. An OK result draws the matching weather image at once. Any
            // other result draws the no-weather image, then asks for one location and one web
            // weather result and redraws when that arrives. Each nested subscription is added to
            // disposableList.
            Disposable weatherDisposable = WallpaperServiceHelperMethods.getCurrentWeatherFromMemory(context)
                    .take(1) // if no weather in memory, need to ask web and take just 1
                    .doOnNext(
                            weatherResult -> {
                                if (weatherResult.getResult() == ResultWeatherInt.Result.OK) {
                                    // The second value of the pair from getWeatherContent is used
                                    // as the asset name of the weather SVG.
                                    String weatherSvgString = WallpaperServiceHelperMethods.getWeatherContent(weatherResult.getWeatherInt(), context).second;
                                    handleIslandItem(item, weatherSvgString);
                                } else {
                                    handleIslandItem(item, item.getSvgNoWeatherImageAssetFilename()); // default svg, update svg later if needed
                                    Disposable locationDisposable = MyApplication.getLocationBean()
                                            .getLocation(context)
                                            .take(1) // only take one location
                                            .subscribe(
                                                    location -> {
                                                        Disposable webWeatherDisposable = WallpaperServiceHelperMethods.getCurrentWeatherFromWeb(context, location)
                                                                .take(1)
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(
                                                                        webWeatherResult -> {
                                                                            switch (webWeatherResult.getResult()) {
                                                                                case OK:
                                                                                    String weatherSvgStringWeb = WallpaperServiceHelperMethods.getWeatherContent(webWeatherResult.getWeatherInt(), context).second;
                                                                                    handleIslandItem(item, weatherSvgStringWeb);
                                                                                    break;
                                                                                // Any result other than OK keeps the no-weather
                                                                                // image for this item.
                                                                                default:
                                                                                    handleIslandItem(item, item.getSvgNoWeatherImageAssetFilename());
                                                                            }
                                                                        });
                                                        disposableList.add(webWeatherDisposable);
                                                    },
                                                    error -> {
                                                        handleIslandItem(item, item.getSvgNoWeatherImageAssetFilename());
                                                    });
                                    this.disposableList.add(locationDisposable);
                                }
                            })
                    .subscribe(weatherResult -> { }, error -> handleIslandItem(item, item.getSvgNoWeatherImageAssetFilename()));
            this.disposableList.add(weatherDisposable);
        }

        /**
         * Loads both SVGs for the item, sets the colors, sizes the SVGs to the square side and
         * draws. A failed load keeps the earlier SVG, so if the first item's load fails the field
         * stays null and draw paints nothing.
         */
        private void handleIslandItem(IslandItem islandItem, String weatherSvgString) {
            // Starts from the current weather image, so a failed parse leaves it unchanged.
            SVG weatherSvg = this.weatherSvg;
            try {
                weatherSvg = WallpaperServiceHelperMethods.getSvg(context.getAssets(), weatherSvgString);
            }
            catch (SVGParseException | IOException ex) {
                // weather svg could not be loaded, keep the previous one
            }
            this.islandItem = islandItem;
            this.weatherSvg = weatherSvg;
            try {
                // NullPointerException is caught as well; any caught failure keeps the previous
                // background.
                backgroundSVG = WallpaperServiceHelperMethods.getSvg(IslandWallpaperService.this.getAssets(), this.islandItem.getSvgImageAssetFilename());
            }
            catch (SVGParseException | IOException | NullPointerException ex) {
                // background svg could not be loaded, keep the previous one
            }
            this.islandColor = ContextCompat.getColor(context, this.islandItem.getBackgroundColorResource()); // set color from backgroundcolor resource
            // A bottom color resource id of 0 means the item has none, so draw skips the bottom
            // rectangle.
            paintBottom = this.islandItem.getBackgroundColorBottomResource() != 0;
            if (paintBottom) {
                bottomColorPaint.setColor(ContextCompat.getColor(context, this.islandItem.getBackgroundColorBottomResource())); // set bottom color from resource in island item
            }
            // Sizing waits until onSurfaceChanged has given a non-zero side. Each load creates a
            // new SVG object, so sizing runs on every call.
            if (smallestOfScreenDimensions != 0 && backgroundSVG != null && weatherSvg != null) {
                // gives the svg the size of the screen
                backgroundSVG.setDocumentWidth(smallestOfScreenDimensions);
                backgroundSVG.setDocumentHeight(smallestOfScreenDimensions);
                weatherSvg.setDocumentWidth(smallestOfScreenDimensions);
                weatherSvg.setDocumentHeight(smallestOfScreenDimensions);
            }

            draw(); // draw canvas when all images/variables set up
        }

        /**
         * Stores the surface size, then recomputes the wallpaper offsets and pushes the island, so
         * the SVGs are reloaded and sized to the new square side.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            screenWidth = width;
            screenHeight = height;
            smallestOfScreenDimensions = WallpaperServiceHelperMethods.getSmallestOfScreenDimensions(width, height); // used to set size of SVG to draw on canvas

            super.onSurfaceChanged(holder, format, width, height);
            updateScreenSizeHolders();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {	// calculate offset when desktop screens is sliding

            // xPixelOffset is zero or negative as the launcher scrolls; adding the alignment shift
            // moves the island's left edge. E.g. a center shift of 180 with xPixelOffset -180
            // gives islandOffset 0.
            if (parallaxAlignment == ParallaxAlignment.CENTER) {
                islandOffset = xPixelOffset + centerAlignWallpaperLeftOffset;
            } else if (parallaxAlignment == ParallaxAlignment.RIGHT) {
                islandOffset = xPixelOffset + rightAlignWallpaperLeftOffset;
            } else if (parallaxAlignment == ParallaxAlignment.LEFT) {
                islandOffset = xPixelOffset;
            } else {
                // With parallax off, the island stays at the left edge whatever the scroll
                // position.
                islandOffset = 0;
            }
            draw();
        }

        void updateScreenSizeHolders() {
            // A desired size that is not positive falls back to the screen size, which makes both
            // shifts 0.
            wallpaperWidth = getDesiredWallpaperWidth() > 0 ? getDesiredWallpaperWidth() : screenWidth;
            wallpaperHeight = getDesiredWallpaperHeight() > 0 ? getDesiredWallpaperHeight() : screenHeight;

            // used to calculate correct offsets when sliding wallpaper
            centerAlignWallpaperLeftOffset = (wallpaperWidth - screenWidth) / 2;
            rightAlignWallpaperLeftOffset = (wallpaperWidth - screenWidth);

            // set offset for island (terrain)
            islandAlignment = WallpaperServiceHelperMethods.getVerticalIslandAlignment(context, screenWidth, screenHeight);
            // Runs on every call, including the one from updateValuesFromSharedPreferences, which
            // may push once more afterwards.
            pushIsland();
        }

        // get wallpaper helper methods
        private int getDesiredWallpaperWidth() {
            // Uses the engine's own desired minimum first; if that is not positive, it uses the
            // Context-level desired minimum width. Height follows the same rule below.
            return getDesiredMinimumWidth() > 0 ? getDesiredMinimumWidth() : getWallpaperDesiredMinimumWidth();
        }

        private int getDesiredWallpaperHeight() {
            return getDesiredMinimumHeight() > 0 ? getDesiredMinimumHeight() : getWallpaperDesiredMinimumHeight();
        }

        /**
         * Registers for preference changes and loads the current settings without the extra push;
         * updateScreenSizeHolders inside still pushes once.
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this); //register listener for changes

            updateValuesFromSharedPreferences(false);

            super.onSurfaceCreated(holder);
        }

        /**
         * Unregisters the listener and disposes the island-item pipeline and the weather requests.
         * islandSubscription stays live until onDestroy.
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            final SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

            // clear disposables
            for (Disposable disposable : disposableList) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Ends this engine's link to the service stream; with the shown subclasses, the
            // doOnDispose hook also stops the timer created for this engine.
            islandSubscription.dispose();
            super.onDestroy();
        }


        /**
         * Skips drawing when the engine is not visible or an SVG is missing. Otherwise it fills
         * the canvas with the island color, may paint a bottom band from the island's center line
         * down, then renders the weather SVG and the background SVG into the same square, so the
         * background is drawn over the weather.
         */
        private void draw() {
            if (!isVisible() || backgroundSVG == null || weatherSvg == null) { // if screen is off or nothing loaded yet, don't draw
                return;
            }
            final SurfaceHolder holder = getSurfaceHolder();

            if (holder.getSurface().isValid()) { // covers an edge case in which the surface is not yet valid
                Canvas canvas = holder.lockCanvas();

                try {
                    canvas.drawColor(islandColor);
                    if (paintBottom) {
                        // draw rectangle at bottom of screen
                        canvas.drawRect(0, islandAlignment.getPixelsFromCenter(), wallpaperWidth, screenHeight, bottomColorPaint);
                    }

                    // sets the vertical offset in pixels on canvas to actually draw svg
                    RectF rect = new RectF(islandOffset,
                            islandAlignment.getPixelsFromTop(),
                            islandOffset + smallestOfScreenDimensions,
                            islandAlignment.getPixelsFromTop() + smallestOfScreenDimensions);
                    //render weather svg
                    weatherSvg.renderToCanvas(canvas, rect);
                    //render svg
                    backgroundSVG.renderToCanvas(canvas, rect);
                } catch (IllegalArgumentException exception) {
                    // rendering errors are ignored
                }  finally {
                    holder.unlockCanvasAndPost(canvas); // required finally clause
                }
            }
        }

        /**
         * Maps the stored parallax preference to an alignment. With parallax on, any value other
         * than center or right counts as LEFT; with it off, the alignment is DEFAULT. Then it
         * refreshes sizes, which pushes, reads the live weather flag and pushes again if asked.
         * With a synchronous push, only that later push sees the new flag.
         */
        private void updateValuesFromSharedPreferences(boolean pushIslandAfterUpdate) {
            final String parallaxAlignmentLocal = WallpaperServiceHelperMethods.getParallaxAlignment(context);
            if (WallpaperServiceHelperMethods.useParallaxBackground(context)) {
                if (parallaxAlignmentLocal.equalsIgnoreCase(parallaxIslandAlignmentValueCenter)) {
                    parallaxAlignment = ParallaxAlignment.CENTER;
                } else if (parallaxAlignmentLocal.equalsIgnoreCase(parallaxIslandAlignmentValueRight)) {
                    parallaxAlignment = ParallaxAlignment.RIGHT;
                } else {
                    parallaxAlignment = ParallaxAlignment.LEFT;
                }
            } else {
                parallaxAlignment = ParallaxAlignment.DEFAULT;
            }

            updateScreenSizeHolders();
            // set live weather controlled boolean
            useLiveWeather = WallpaperServiceHelperMethods.useLiveWeather(context);

            if (pushIslandAfterUpdate) {
                pushIsland();
            }
        }

        // listener to respond to when preferences change, pushes the island after the values are updated
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // A change to any key reloads every setting and pushes.
            updateValuesFromSharedPreferences(true);
        }

    }
}
