/*
 * Shows one randomly chosen island per calendar day. The pick and its date are kept in the default
 * SharedPreferences, so getRandomIsland returns the stored island until the date string changes,
 * the stored key no longer resolves, or a restricted selection excludes it. At that point it draws
 * a new island from either all islands or the selected keys and saves it. subscribeToIsland pushes
 * the current pick immediately and again every UPDATE_INTERVAL_MINUTES, and pushIsland does the
 * same on demand, so a change of day is picked up at the next push.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RandomIslandWallpaperService extends IslandWallpaperService {

    /**
     * Day granularity in the device's default time zone; the formatted string changes at local
     * midnight, and that change triggers a new draw.
     */
    private static final String DATE_FORMAT_STRING = "yyyyMMdd";
    private static final String TAG = "RandomIslandWallpaperSe";

    /**
     * ICEBERG only gives the subject an initial value; subscribeToIsland replaces it before
     * returning the stream.
     */
    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject =
            BehaviorSubject.createDefault(IslandItemContentProvider.Islands.ICEBERG);

    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {
        // Emitting before returning means a new subscriber receives today's pick rather than the
        // seed.
        islandBehaviorSubject.onNext(getRandomIsland(getApplicationContext()));
        Disposable intervalDisposable = Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES).doOnNext(
                new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        islandBehaviorSubject.onNext(getRandomIsland(getApplicationContext()));
                    }
                }
        ).subscribe();
        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(getRandomIsland(getApplicationContext()));
    }

    @NonNull
    private static IslandItemContentProvider.Islands getRandomIsland(@NonNull Context context) {
        IslandItemContentProvider.Islands island;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING);
        // Get any stored variables
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String islandStringKey =
                context.getString(R.string.SHARED_PREFERENCES_KEY_RANDOM_ISLAND_KEY_ISLAND_STRING_KEY);
        String storedDateKey = context.getString(R.string.SHARED_PREFERENCES_KEY_RANDOM_ISLAND_KEY_DATE);
        String storedIslandStringKey = sharedPreferences.getString(islandStringKey, null);
        // A missing key, or one that maps to NO_MATCH, is treated as no stored island.
        if (storedIslandStringKey != null) {
            island = IslandItemContentProvider.getIslandFromKey(storedIslandStringKey, context);
        } else {
            island = null;
        }
        if (island == IslandItemContentProvider.Islands.NO_MATCH) { island = null; }
        String storedDate = sharedPreferences.getString(storedDateKey, null);
        String currentDate = sdf.format(new Date());
        // get island options
        boolean useAllIslandsInRandom =
                sharedPreferences.getBoolean(context.getString(R.string.PREFERENCE_KEY_RANDOM_ISLAND_USE_ALL), true);
        String islandsSelectedStringSetKey = context.getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED);
        String [] defaults = context.getResources().getStringArray(R.array.random_islands_selected_values);
        // The default set from the resource array applies only while the preference has never been
        // written.
        Set<String> setOfSelectedIslandKeys =
                sharedPreferences.getStringSet(islandsSelectedStringSetKey, new HashSet<>(Arrays.asList(defaults)));
        // check if stored keys are set and a valid date and if stored island is not one wanted by the current
        // selected island options, in which case a random one will be updated
        boolean invalidStoredDate = (island == null || storedDate == null ||
                !storedDate.equalsIgnoreCase(currentDate) ||
                (!useAllIslandsInRandom &&
                        !setOfSelectedIslandKeys.isEmpty() && islandIsNotWanted(island, context, setOfSelectedIslandKeys)));
        // Redraws when nothing is stored, the date differs, or a restricted, non-empty selection
        // no longer contains the stored island; a stored date from the day before forces a draw
        // even when the island is still wanted.
        if (invalidStoredDate) {
            island = getRandomIsland(context, useAllIslandsInRandom, setOfSelectedIslandKeys);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            // Stores the string key rather than the enum name, so getIslandFromKey can resolve it
            // on the next call.
            sharedPreferencesEditor.putString(islandStringKey, context.getString(island.getStringKeyResPath()));
            sharedPreferencesEditor.putString(storedDateKey, currentDate);
            // apply writes to disk asynchronously, but the in-memory preferences hold the new
            // values at once for the next call.
            sharedPreferencesEditor.apply();
        }
        return island;
    }

    /**
     * Repeats draws until a key resolves to a real island, so a selected key that maps to NO_MATCH
     * leads to another draw rather than being returned.
     */
    @SuppressWarnings("ConstantConditions")
    private static IslandItemContentProvider.Islands getRandomIsland(@NonNull Context context,
                                                         boolean useAllIslands,
                                                         @NonNull Set<String> setOfIslandKeys) {
        IslandItemContentProvider.Islands island = IslandItemContentProvider.Islands.NO_MATCH;
        while (island == IslandItemContentProvider.Islands.NO_MATCH) {
            island = getRandomIslandWithNoMatch(context, useAllIslands, setOfIslandKeys);
        }
        return island;
    }

    private static IslandItemContentProvider.Islands getRandomIslandWithNoMatch(@NonNull Context context,
                                                                    boolean useAllIslands,
                                                                    @NonNull Set<String> setOfIslandKeys) {
        // An empty selection is treated like using all islands, so the draw never picks from an
        // empty set of keys.
        if (useAllIslands || setOfIslandKeys.isEmpty()) {
            List<IslandItemContentProvider.Islands> islands = IslandItemContentProvider.getAllIslands();
            int indexOfIsland = getRandomNumber(islands.size());
            // Round-tripping through the string key can yield NO_MATCH if a resource key does not
            // resolve; the caller's loop handles that case.
            return IslandItemContentProvider.getIslandFromKey(
                    context.getString(islands.get(indexOfIsland).getStringKeyResPath()), context);
        } else {
            // getting an index number of islandKeys cast and chosen from a list of islandKeys means that equal probability
            // of each islandKey being picked randomly is maintained even though not all islands are included.
            int indexOfIsland = getRandomNumber(setOfIslandKeys.size());
            // Indexing follows the set's iteration order and each key is equally likely: three
            // selected keys give index 0, 1 or 2, each with probability one third.
            return  IslandItemContentProvider.getIslandFromKey(
                    (String) setOfIslandKeys.toArray()[indexOfIsland], context);
        }
    }

    private static boolean islandIsNotWanted(@NonNull IslandItemContentProvider.Islands island,
                                         @NonNull Context context, Set<String> setOfIslandKeys) {
        // Compares by string key, the same form in which the selected set stores islands.
        return !setOfIslandKeys.contains(context.getString(island.getStringKeyResPath()));
    }

    // uniformly distributed index in [0, size)
    private static int getRandomNumber(int size) {
        // Math.random is in [0, 1), so the cast truncates toward zero: 0.73 * 5 = 3.65 becomes
        // index 3, and the result never reaches size.
        return (int) (Math.random() * size);
    }

}
