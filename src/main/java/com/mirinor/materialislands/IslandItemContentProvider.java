/*
 * Maps an island choice and a time of day to an IslandItem holding the resources used to show it:
 * a title string id, two SVG file names, one or two color resource ids and a preview drawable id.
 * A caller holding an island as a string key turns it back into an Islands constant through
 * getIslandFromKey. It then asks getCurrentIsland for the content matching the clock, or one of
 * the getIsland overloads for a fixed time span. The overloads funnel into the four-argument
 * getIsland, filling in MORNING and then BackgroundColorMode.FLEXIBLE as defaults. Only the NIGHT
 * branches depend on the Context and the mode, through WallpaperServiceHelperMethods, and the
 * class keeps no state between calls.
 */
package com.mirinor.materialislands;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import static com.mirinor.materialislands.WallpaperServiceHelperMethods.getNightColorResource;

/**
 * This class represents a factory for different isles.
 */

class IslandItemContentProvider {

    /**
     * Choice forwarded to WallpaperServiceHelperMethods when night colors and night previews are
     * resolved. In this class it changes nothing for MORNING, NOON or EVENING, because those
     * branches pass fixed resource ids.
     */
    enum BackgroundColorMode {
        /**
         * FLEXIBLE is the value the three-argument getIsland supplies, so every caller that does
         * not pass a mode gets it, including getCurrentIsland.
         */
        FLEXIBLE, NIGHT_BLACK, NIGHT
    }

    /**
     * The four parts of the day that getCurrentIsland picks between. Each island has one resource
     * set per value, and EVENING is reached through the inner switch defaults in getIsland rather
     * than a named case.
     */
    public enum TimeSpans {NIGHT, MORNING, NOON, EVENING}

    /**
     * Returns the selectable islands in the same order as they are declared in Islands, leaving
     * out NO_MATCH. A fresh ArrayList is built on every call, so a caller may sort or remove
     * entries without affecting later callers. A new constant added to Islands is not picked up
     * here by itself: it needs its own add line, or getIslandFromKey will never return it.
     */
    @NonNull
    static List<Islands> getAllIslands() {
        List<Islands> allIslandItems = new ArrayList<>();
        // The order of these adds is the order callers see and the order in which getIslandFromKey
        // tests keys, so the first island whose key text matches wins.
        allIslandItems.add(Islands.LAVA);
        allIslandItems.add(Islands.ICEBERG);
        allIslandItems.add(Islands.TREES);
        allIslandItems.add(Islands.ALPS);
        allIslandItems.add(Islands.SAND);
        allIslandItems.add(Islands.PARADISE);
        allIslandItems.add(Islands.URBANITY);
        allIslandItems.add(Islands.EASTER);
        allIslandItems.add(Islands.STONEHENGE);
        allIslandItems.add(Islands.WINTER);
        // TAJMAHAL is listed like the others even though getIsland reaches it only through its
        // outer default branch.
        allIslandItems.add(Islands.TAJMAHAL);
        allIslandItems.add(Islands.JACKO);
        allIslandItems.add(Islands.POWER);
        allIslandItems.add(Islands.FUJI);
        allIslandItems.add(Islands.PARIS);
        allIslandItems.add(Islands.CHICHENITZA);
        // COLOSSEUM is last here but has the third case in getIsland; the order of cases there has
        // no effect on results, since each case returns on its own.
        allIslandItems.add(Islands.COLOSSEUM);
        // The list holds 17 entries, one for each constant except NO_MATCH.
        return allIslandItems;
    }

    /**
     * Finds the island whose key string resource, resolved through the given Context, equals
     * islandKey exactly, using case-sensitive String.equals. Each candidate's resource is looked
     * up again on every call, giving a linear scan of up to 17 getString calls. Example: passing
     * the text of R.string.ISLE_OF_FUJI_KEY checks the thirteen entries LAVA through POWER first
     * and returns FUJI on the fourteenth lookup. A string matching none of the keys falls through
     * the loop and yields NO_MATCH rather than null.
     */
    @NonNull
    static Islands getIslandFromKey(@NonNull String islandKey, @NonNull Context context) {
        // Iterates getAllIslands rather than Islands.values(), so NO_MATCH, whose key id is 0, is
        // not passed to getString here.
        for (Islands island : getAllIslands()) {
            // The caller's key is compared with the resolved resource text, so matching depends on
            // the string resources, not on the constant names. Renaming a constant keeps matching
            // working, while editing a key string breaks matching for any islandKey still carrying
            // the old text.
            if (context.getString(island.getStringKeyResPath()).equals(islandKey)) {
                return island;
            }
        }
        // Sentinel result for a miss. The four-argument getIsland has no NO_MATCH case and gives
        // it the TAJMAHAL content through its outer default, so a caller that must tell a miss
        // apart has to test for NO_MATCH itself before building content.
        return Islands.NO_MATCH;
    }

    /**
     * Picks the time span from the clock as judged by WallpaperServiceHelperMethods and returns
     * that span's content with FLEXIBLE mode. The tests run night, morning, noon in that order and
     * the first true one wins, so if two of the helper predicates held at once the earlier span
     * would be used. The type parameter is not null-checked here; a null reaches the switch in
     * getIsland and throws NullPointerException, as switching on a null enum does.
     */
    @NonNull
    static IslandItem getCurrentIsland(@NonNull Context context, Islands type) {
        // Each predicate receives the Context, so where one span ends and the next begins is
        // decided by the helper class, not here.
        if (WallpaperServiceHelperMethods.isNight(context)) {
            return getIsland(context, type, TimeSpans.NIGHT);
        } else if (WallpaperServiceHelperMethods.isMorning(context)) {
            return getIsland(context, type, TimeSpans.MORNING);
        } else if (WallpaperServiceHelperMethods.isNoon(context)) {
            return getIsland(context, type, TimeSpans.NOON);
        } else {
            // Reached when night, morning and noon all test false; this is the one path by which
            // this method returns EVENING content.
            return getIsland(context, type, TimeSpans.EVENING);
        }
    }

    /**
     * Time-independent lookup fixed to MORNING and FLEXIBLE. MORNING branches do not call the
     * night helpers, so the Context is not consulted on this path, though it is still passed
     * along.
     */
    @NonNull
    static IslandItem getIsland(@NonNull Context context, @NonNull Islands islandType) {
        return getIsland(context, islandType, TimeSpans.MORNING);
    }

    /**
     * Fills in FLEXIBLE, so night results use whatever the helper methods decide for that mode;
     * callers that want NIGHT or NIGHT_BLACK call the four-argument form directly.
     */
    @NonNull
    static IslandItem getIsland(@NonNull Context context, Islands islandType, TimeSpans timeSpan) {
        return getIsland(context, islandType, timeSpan, BackgroundColorMode.FLEXIBLE);
    }

    /**
     * Builds a new IslandItem on each call from a two-level switch, outer on islandType and inner
     * on timeSpan. The constructor arguments are, in order, the title string id, the island SVG
     * file name, the weather SVG file name, a first color id, a second color id or 0, and a
     * preview drawable id. Only NIGHT branches call getNightColorResource and
     * getNightPreviewResource with mode. Example: ICEBERG with NOON yields title_isle_of_ice,
     * isle_iceberg_noon.svg, weather_clear_noon.svg, iceberg_noon_top, iceberg_noon_bottom and
     * static_preview_ice_noon.
     */
    @NonNull
    static IslandItem getIsland(@NonNull Context context, Islands islandType, TimeSpans timeSpan, @NonNull BackgroundColorMode mode) {
        // Every path through both switches returns, so no break statements are needed and nothing
        // falls through from one island to the next. A null timeSpan throws NullPointerException
        // at the inner switch just as a null islandType does here.
        switch (islandType) {
            // LAVA uses its own weather files for night, morning and evening and the shared
            // weather_clear_noon.svg only at noon. It has one color, so 0 fills the second color
            // slot in every span.
            case LAVA:
                switch (timeSpan) {
                    // The night color goes through getNightColorResource with lava_night, and the
                    // preview is either static_preview_lava_night or its _black variant, depending
                    // on what getUseTotalBlackNight returns for this mode.
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_lava,
                                "isle_lava_night.svg",
                                "no_weather_lava_night.svg",
                                getNightColorResource(context, R.color.lava_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_lava_night, R.drawable.static_preview_lava_night_black, context, mode));
                    case MORNING:
                        // Daytime branches pass fixed color and preview ids straight through, so
                        // the mode and Context play no part in them.
                        return new IslandItem(
                                R.string.title_isle_of_lava,
                                "isle_lava_morning.svg",
                                "no_weather_lava_morning.svg",
                                R.color.lava_morning,
                                0,
                                R.drawable.static_preview_lava_morning);
                    // Example: LAVA at NOON gives title_isle_of_lava, isle_lava_noon.svg,
                    // weather_clear_noon.svg, lava_noon, 0 and static_preview_lava_noon.
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_lava,
                                "isle_lava_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.lava_noon,
                                0,
                                R.drawable.static_preview_lava_noon);
                    // This inner default serves EVENING, the one TimeSpans value without its own
                    // label; every island below follows the same layout.
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_lava,
                                "isle_lava_evening.svg",
                                "no_weather_lava_evening.svg",
                                R.color.lava_evening,
                                0,
                                R.drawable.static_preview_lava_evening);
                }
            // ICEBERG is one of four islands with two colors, named top and bottom; at night each
            // of the two is passed through getNightColorResource separately with the same mode.
            // Its previews are named static_preview_ice rather than iceberg, and only its evening
            // span has its own weather file.
            case ICEBERG:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_ice,
                                "isle_iceberg_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.iceberg_night_top, mode),
                                getNightColorResource(context, R.color.iceberg_night_bottom, mode),
                                getNightPreviewResource(R.drawable.static_preview_ice_night, R.drawable.static_preview_ice_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_ice,
                                "isle_iceberg_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.iceberg_morning_top,
                                R.color.iceberg_morning_bottom,
                                R.drawable.static_preview_ice_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_ice,
                                "isle_iceberg_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.iceberg_noon_top,
                                R.color.iceberg_noon_bottom,
                                R.drawable.static_preview_ice_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_ice,
                                "isle_iceberg_evening.svg",
                                "no_weather_ice_evening.svg",
                                R.color.iceberg_evening_top,
                                R.color.iceberg_evening_bottom,
                                R.drawable.static_preview_ice_evening);
                }
            // COLOSSEUM takes the shared clear-night weather file at night and its own
            // no_weather_colosseum files for morning, noon and evening.
            case COLOSSEUM:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_colosseum,
                                "isle_colosseum_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.colosseum_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_colosseum_night, R.drawable.static_preview_colosseum_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_colosseum,
                                "isle_colosseum_morning.svg",
                                "no_weather_colosseum_morning.svg",
                                R.color.colosseum_morning,
                                0,
                                R.drawable.static_preview_colosseum_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_colosseum,
                                "isle_colosseum_noon.svg",
                                "no_weather_colosseum_noon.svg",
                                R.color.colosseum_noon,
                                0,
                                R.drawable.static_preview_colosseum_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_colosseum,
                                "isle_colosseum_evening.svg",
                                "no_weather_colosseum_evening.svg",
                                R.color.colosseum_evening,
                                0,
                                R.drawable.static_preview_colosseum_evening);
                }
            // TREES alternates: shared clear weather files at night and noon, its own
            // no_weather_trees files for morning and evening.
            case TREES:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_trees,
                                "isle_trees_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.trees_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_trees_night, R.drawable.static_preview_trees_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_trees,
                                "isle_trees_morning.svg",
                                "no_weather_trees_morning.svg",
                                R.color.trees_morning,
                                0,
                                R.drawable.static_preview_trees_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_trees,
                                "isle_trees_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.trees_noon,
                                0,
                                R.drawable.static_preview_trees_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_trees,
                                "isle_trees_evening.svg",
                                "no_weather_trees_evening.svg",
                                R.color.trees_evening,
                                0,
                                R.drawable.static_preview_trees_evening);
                }
            // ALPS is titled and previewed as alps, but its SVG files and color ids are named
            // nature, so a rename of either set has to be matched here. Its weather files follow
            // the same pattern as TREES.
            case ALPS:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_alps,
                                "isle_nature_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.nature_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_alps_night, R.drawable.static_preview_alps_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_alps,
                                "isle_nature_morning.svg",
                                "no_weather_nature_morning.svg",
                                R.color.nature_morning,
                                0,
                                R.drawable.static_preview_alps_morning);
                    case NOON:
                        return  new IslandItem(
                                R.string.title_isle_of_alps,
                                "isle_nature_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.nature_noon,
                                0,
                                R.drawable.static_preview_alps_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_alps,
                                "isle_nature_evening.svg",
                                "no_weather_nature_evening.svg",
                                R.color.nature_evening,
                                0,
                                R.drawable.static_preview_alps_evening);
                }
            // SAND takes the shared clear weather files for night, morning and noon and its own
            // file only for evening.
            case SAND:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_sand,
                                "isle_sand_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.sand_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_sand_night, R.drawable.static_preview_sand_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_sand,
                                "isle_sand_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.sand_morning,
                                0,
                                R.drawable.static_preview_sand_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_sand,
                                "isle_sand_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.sand_noon,
                                0,
                                R.drawable.static_preview_sand_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_sand,
                                "isle_sand_evening.svg",
                                "no_weather_sand_evening.svg",
                                R.color.sand_evening,
                                0,
                                R.drawable.static_preview_sand_evening);
                }
            // PARADISE carries top and bottom colors in every span. Its weather is the shared
            // clear file in each span except noon, which uses no_weather_paradise_noon.svg.
            case PARADISE:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_paradise,
                                "isle_paradise_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.paradise_night_top, mode),
                                getNightColorResource(context, R.color.paradise_night_bottom, mode),
                                getNightPreviewResource(R.drawable.static_preview_paradise_night, R.drawable.static_preview_paradise_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_paradise,
                                "isle_paradise_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.paradise_morning_top,
                                R.color.paradise_morning_bottom,
                                R.drawable.static_preview_paradise_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_paradise,
                                "isle_paradise_noon.svg",
                                "no_weather_paradise_noon.svg",
                                R.color.paradise_noon_top,
                                R.color.paradise_noon_bottom,
                                R.drawable.static_preview_paradise_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_paradise,
                                "isle_paradise_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.paradise_evening_top,
                                R.color.paradise_evening_bottom,
                                R.drawable.static_preview_paradise_evening);
                }
            // URBANITY is the one island whose four weather files are all its own. Its SVG files
            // and colors are named urban, while its title and previews say urbanity.
            case URBANITY:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_urbanity,
                                "isle_urban_night.svg",
                                "no_weather_urban_night.svg",
                                getNightColorResource(context, R.color.urban_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_urbanity_night, R.drawable.static_preview_urbanity_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_urbanity,
                                "isle_urban_morning.svg",
                                "no_weather_urban_morning.svg",
                                R.color.urban_morning,
                                0,
                                R.drawable.static_preview_urbanity_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_urbanity,
                                "isle_urban_noon.svg",
                                "no_weather_urban_noon.svg",
                                R.color.urban_noon,
                                 0,
                                R.drawable.static_preview_urbanity_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_urbanity,
                                "isle_urban_evening.svg",
                                "no_weather_urban_evening.svg",
                                R.color.urban_evening,
                                0,
                                R.drawable.static_preview_urbanity_evening);
                }
            // CHICHENITZA uses the shared weather_clear file for all four spans, as do STONEHENGE,
            // POWER, FUJI, PARIS and the TAJMAHAL default.
            case CHICHENITZA:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_chichenitza,
                                "isle_chichenitza_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.chichenitza_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_chichenitza_night, R.drawable.static_preview_chichenitza_night_black, context, mode));
                    case MORNING:
                        return  new IslandItem(
                                R.string.title_isle_of_chichenitza,
                                "isle_chichenitza_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.chichenitza_morning,
                                0,
                                R.drawable.static_preview_chichenitza_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_chichenitza,
                                "isle_chichenitza_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.chichenitza_noon,
                                0,
                                R.drawable.static_preview_chichenitza_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_chichenitza,
                                "isle_chichenitza_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.chichenitza_evening,
                                0,
                                R.drawable.static_preview_chichenitza_evening);
                }
            // EASTER's title is title_easter_island, outside the title_isle_of pattern. It uses
            // its own weather files at night and noon and the shared clear files in the morning
            // and evening.
            case EASTER:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_easter_island,
                                "isle_easter_night.svg",
                                "no_weather_easter_night.svg",
                                getNightColorResource(context, R.color.easter_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_easter_night, R.drawable.static_preview_easter_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_easter_island,
                                "isle_easter_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.easter_morning,
                                0,
                                R.drawable.static_preview_easter_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_easter_island,
                                "isle_easter_noon.svg",
                                "no_weather_easter_noon.svg",
                                R.color.easter_noon,
                                0,
                                R.drawable.static_preview_easter_noon);
                    default:
                        return new IslandItem(
                                R.string.title_easter_island,
                                "isle_easter_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.easter_evening,
                                0,
                                R.drawable.static_preview_easter_evening);
                }
            // STONEHENGE has one color and the shared clear weather file in every span, the same
            // shape as CHICHENITZA with its own resource names.
            case STONEHENGE:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_stonehenge,
                                "isle_stonehenge_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.stonehenge_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_stonehenge_night, R.drawable.static_preview_stonehenge_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_stonehenge,
                                "isle_stonehenge_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.stonehenge_morning,
                                0,
                                R.drawable.static_preview_stonehenge_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_stonehenge,
                                "isle_stonehenge_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.stonehenge_noon,
                                0,
                                R.drawable.static_preview_stonehenge_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_stonehenge,
                                "isle_stonehenge_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.stonehenge_evening,
                                0,
                                R.drawable.static_preview_stonehenge_evening);
                }
            // WINTER uses the shared clear-night file at night and its own no_weather_winter files
            // for the other three spans.
            case WINTER:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_winter,
                                "isle_winter_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.winter_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_winter_night, R.drawable.static_preview_winter_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_winter,
                                "isle_winter_morning.svg",
                                "no_weather_winter_morning.svg",
                                R.color.winter_morning,
                                0,
                                R.drawable.static_preview_winter_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_winter,
                                "isle_winter_noon.svg",
                                "no_weather_winter_noon.svg",
                                R.color.winter_noon,
                                0,
                                R.drawable.static_preview_winter_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_winter,
                                "isle_winter_evening.svg",
                                "no_weather_winter_evening.svg",
                                R.color.winter_evening,
                                0,
                                R.drawable.static_preview_winter_evening);
                }
            // JACKO uses its own weather files in every span but noon, which takes
            // weather_clear_noon.svg, the same pattern as LAVA.
            case JACKO:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_jacko,
                                "isle_jacko_night.svg",
                                "no_weather_jacko_night.svg",
                                getNightColorResource(context, R.color.jacko_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_jacko_night, R.drawable.static_preview_jacko_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_jacko,
                                "isle_jacko_morning.svg",
                                "no_weather_jacko_morning.svg",
                                R.color.jacko_morning,
                                0,
                                R.drawable.static_preview_jacko_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_jacko,
                                "isle_jacko_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.jacko_noon,
                                0,
                                R.drawable.static_preview_jacko_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_jacko,
                                "isle_jacko_evening.svg",
                                "no_weather_jacko_evening.svg",
                                R.color.jacko_evening,
                                0,
                                R.drawable.static_preview_jacko_evening);
                }
            // POWER has one color and uses the shared clear weather file in all four spans.
            case POWER:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_power,
                                "isle_power_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.power_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_power_night, R.drawable.static_preview_power_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_power,
                                "isle_power_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.power_morning,
                                0,
                                R.drawable.static_preview_power_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_power,
                                "isle_power_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.power_noon,
                                0,
                                R.drawable.static_preview_power_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_power,
                                "isle_power_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.power_evening,
                                0,
                                R.drawable.static_preview_power_evening);
                }
            // Example for NIGHT: title_isle_of_fuji, isle_fuji_night.svg, weather_clear_night.svg,
            // the id getNightColorResource returns for fuji_night, 0, and whichever of the two
            // Fuji night previews getNightPreviewResource selects for the mode.
            case FUJI:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_fuji,
                                "isle_fuji_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.fuji_night, mode),
                                0,
                                getNightPreviewResource(R.drawable.static_preview_fuji_night, R.drawable.static_preview_fuji_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_fuji,
                                "isle_fuji_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.fuji_morning,
                                0,
                                R.drawable.static_preview_fuji_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_fuji,
                                "isle_fuji_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.fuji_noon,
                                0,
                                R.drawable.static_preview_fuji_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_fuji,
                                "isle_fuji_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.fuji_evening,
                                0,
                                R.drawable.static_preview_fuji_evening);
                }
            // PARIS has two colors in every span and uses the shared clear weather files
            // throughout; at night, like ICEBERG, PARADISE and the default branch, both of its
            // colors go through getNightColorResource.
            case PARIS:
                switch (timeSpan) {
                    case NIGHT:
                        return new IslandItem(
                                R.string.title_isle_of_paris,
                                "isle_paris_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.paris_night_top, mode),
                                getNightColorResource(context, R.color.paris_night_bottom, mode),
                                getNightPreviewResource(R.drawable.static_preview_paris_night, R.drawable.static_preview_paris_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_paris,
                                "isle_paris_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.paris_morning_top,
                                R.color.paris_morning_bottom,
                                R.drawable.static_preview_paris_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_paris,
                                "isle_paris_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.paris_noon_top,
                                R.color.paris_noon_bottom,
                                R.drawable.static_preview_paris_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_paris,
                                "isle_paris_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.paris_evening_top,
                                R.color.paris_evening_bottom,
                                R.drawable.static_preview_paris_evening);
                }
            // TAJMAHAL has no label of its own and is served by this default, which also receives
            // NO_MATCH and any constant later added to Islands without a case; all of these come
            // back as TAJMAHAL content. A new island therefore needs an explicit case above this
            // one.
            default:
                switch (timeSpan) {
                    case NIGHT:
                        // TAJMAHAL night resolves both of its colors and its preview through the
                        // helpers, the same way as the other two-color islands.
                        return new IslandItem(
                                R.string.title_isle_of_tajmahal,
                                "isle_tajmahal_night.svg",
                                "weather_clear_night.svg",
                                getNightColorResource(context, R.color.tajmahal_night_top, mode),
                                getNightColorResource(context, R.color.tajmahal_night_bottom, mode),
                                getNightPreviewResource(R.drawable.static_preview_tajmahal_night, R.drawable.static_preview_tajmahal_night_black, context, mode));
                    case MORNING:
                        return new IslandItem(
                                R.string.title_isle_of_tajmahal,
                                "isle_tajmahal_morning.svg",
                                "weather_clear_morning.svg",
                                R.color.tajmahal_morning_top,
                                R.color.tajmahal_morning_bottom,
                                R.drawable.static_preview_tajmahal_morning);
                    case NOON:
                        return new IslandItem(
                                R.string.title_isle_of_tajmahal,
                                "isle_tajmahal_noon.svg",
                                "weather_clear_noon.svg",
                                R.color.tajmahal_noon_top,
                                R.color.tajmahal_noon_bottom,
                                R.drawable.static_preview_tajmahal_noon);
                    default:
                        return new IslandItem(
                                R.string.title_isle_of_tajmahal,
                                "isle_tajmahal_evening.svg",
                                "weather_clear_evening.svg",
                                R.color.tajmahal_evening_top,
                                R.color.tajmahal_evening_bottom,
                                R.drawable.static_preview_tajmahal_evening);
                }
        }
    }

    /**
     * Returns the _black variant of a night preview when
     * WallpaperServiceHelperMethods.getUseTotalBlackNight is true for this Context and mode, and
     * the regular night preview otherwise. Example: for LAVA the pair is static_preview_lava_night
     * and static_preview_lava_night_black. Only NIGHT branches call it, so previews for the other
     * spans do not vary with mode.
     */
    private static int getNightPreviewResource(int nightPreviewRes, int nightBlackPreviewRes, Context context, BackgroundColorMode backgroundColorMode) {
        return WallpaperServiceHelperMethods.getUseTotalBlackNight(context, backgroundColorMode) ? nightBlackPreviewRes : nightPreviewRes;
    }

    /**
     * Identifies each island by a string resource holding its key; getIslandFromKey compares the
     * resolved text of that resource, not the constant name. The declaration order here matches
     * the list built by getAllIslands.
     */
    public enum Islands {
        LAVA(R.string.ISLE_OF_LAVA_KEY),
        ICEBERG(R.string.ISLE_OF_ICE_KEY),
        TREES(R.string.ISLE_OF_TREES_KEY),
        ALPS(R.string.ISLE_OF_ALPS_KEY),
        SAND(R.string.ISLE_OF_SAND_KEY),
        PARADISE(R.string.ISLE_OF_PARADISE_KEY),
        URBANITY(R.string.ISLE_OF_URBANITY_KEY),
        EASTER(R.string.EASTER_ISLAND_KEY),
        STONEHENGE(R.string.ISLE_OF_STONEHENGE_KEY),
        WINTER(R.string.ISLE_OF_WINTER_KEY),
        TAJMAHAL(R.string.ISLE_OF_TAJMAHAL_KEY),
        JACKO(R.string.ISLE_OF_JACKO_KEY),
        POWER(R.string.ISLE_OF_POWER_KEY),
        FUJI(R.string.ISLE_OF_FUJI_KEY),
        PARIS(R.string.ISLE_OF_PARIS_KEY),
        CHICHENITZA(R.string.ISLE_OF_CHICHENITZA_KEY),
        COLOSSEUM(R.string.ISLE_OF_COLOSSEUM_KEY),

        /**
         * Its key id of 0 is not a valid Android resource id, which is why getAllIslands leaves
         * this constant out and getIslandFromKey does not resolve it.
         */
        NO_MATCH(0); // Special type indicating that no other type matches.

        /**
         * String resource id of this island's key, set once at construction; it has to be resolved
         * with Context.getString before being compared with key text.
         */
        private final int stringKeyResPath;

        Islands(int stringKeyResPath) {
            this.stringKeyResPath = stringKeyResPath;
        }

        /**
         * Returns the resource id, not the key text; for NO_MATCH it returns 0, which is not meant
         * to be passed to getString.
         */
        public int getStringKeyResPath() {
            return stringKeyResPath;
        }
    }
}
