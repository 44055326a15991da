/*
 * Builds the settings screen from an XML resource and keeps the summaries of three preferences in
 * step with their values. The two alignment lists get their descriptions from PreferenceUtils,
 * using paired value and name arrays, once the views exist and again on each change. The
 * random-island multi-select is looked up by key in onCreatePreferences, so that field must be set
 * before the after-views hooks read it. Its summary shows the selected island titles joined by
 * commas. Toggling the black-night switch also writes the new boolean to the default shared
 * preferences.
 */
package com.mirinor.materialislands;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.preference.MultiSelectListPreference;
import androidx.collection.ArraySet;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceChange;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.res.StringRes;

@EFragment
public class MainPreferenceFragment extends PreferenceFragmentCompat {

    private static final CharSequence ISLAND_DELIMITER = ", ";


    @PreferenceByKey(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT)
    ListPreference preferenceParallaxAlignment;

    @StringRes(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT)
    String sharedPreferenceKeyTotalBlackNight;

    @StringArrayRes
    String[] parallaxIslandAlignmentValues;

    @StringArrayRes
    String[] parallaxIslandAlignmentValueNames;

    @PreferenceByKey(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT)
    ListPreference preferenceVerticalIslandAlignment;

    @StringArrayRes
    String[] verticalIslandAlignmentValues;

    @StringArrayRes
    String[] verticalIslandAlignmentValueNames;

    @StringArrayRes
    String[] randomIslandsSelectedValues;

    /**
     * Not injected by an annotation: it is assigned in onCreatePreferences and is null until then.
     */
    MultiSelectListPreference preferenceRandomIslandsSelected;

    private final static String TAG =
            MainPreferenceFragment.class.getSimpleName();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated first, or the findPreference lookup below finds
        // nothing.
        addPreferencesFromResource(R.xml.prefs);

        preferenceRandomIslandsSelected = findPreference(getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED));
    }

    @AfterViews
    void setupDefaultParallaxDescription() {
        PreferenceUtils.setAlignmentValueToDescription(parallaxIslandAlignmentValues,
                parallaxIslandAlignmentValueNames, preferenceParallaxAlignment);
    }

    @AfterViews
    void setupDefaultVerticalIslandAlignmentDescription() {
        PreferenceUtils.setAlignmentValueToDescription(verticalIslandAlignmentValues,
                verticalIslandAlignmentValueNames, preferenceVerticalIslandAlignment);
    }

    @PreferenceChange(R.string.PREFERENCE_KEY_TOTAL_BLACK_NIGHT)
    void blackNightToggled(@NonNull Object newValue) {

        // Stores the switch value under the key from SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT;
        // apply writes it asynchronously without blocking the UI thread.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(sharedPreferenceKeyTotalBlackNight, (boolean)newValue);
        editor.apply();
    }

    @PreferenceChange(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT)
    void parallaxIslandAlignmentChanged(@NonNull Object newValue) {
        // The incoming value is passed explicitly because the preference still holds its old value
        // while the change callback runs.
        PreferenceUtils.setAlignmentValueToDescription(parallaxIslandAlignmentValues,
                parallaxIslandAlignmentValueNames, preferenceParallaxAlignment, (String) newValue);
    }

    @PreferenceChange(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT)
    void verticalIslandAlignmentChanged(@NonNull Object newValue) {
        PreferenceUtils.setAlignmentValueToDescription(verticalIslandAlignmentValues,
                verticalIslandAlignmentValueNames, preferenceVerticalIslandAlignment,
                (String) newValue);
    }

    @AfterViews
    void setupDefaultDescriptionRandomIslandsSelected() {
        // Feeds the stored selection through the change handler so the summary is correct on first
        // display.
        randomIslandsSelectedChanged(preferenceRandomIslandsSelected.getValues());
    }

    @AfterViews
    void setupRandomIslandSelectedChangedListener() {
        // Returning true lets the preference persist the new set after the summary is rebuilt.
        preferenceRandomIslandsSelected.setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                randomIslandsSelectedChanged(newValue);

                return true;
            }
        });
    }

    /**
     * Maps each selected key to its island and then to that island's title string. Keys that
     * resolve to NO_MATCH are skipped, so an empty or wholly unknown selection gives an empty
     * summary. Titles are collected in a set, so two keys with the same title show it once. The
     * join order follows the ArraySet's own ordering rather than the order of selection. For
     * example, keys for two known islands give "TitleA, TitleB". The cast relies on the
     * multi-select passing a Set of strings.
     */
    void randomIslandsSelectedChanged(@NonNull Object newValue) {
        Set<String> randomIslandsSelectedStringSet = (Set<String>) newValue;

        Set<String> randomIslandTitleStringSet = new ArraySet<>();
        for (String randomIslandStringKey :
                randomIslandsSelectedStringSet) {
            IslandItemContentProvider.Islands island = IslandItemContentProvider.getIslandFromKey(randomIslandStringKey, getActivity());
            if (island != IslandItemContentProvider.Islands.NO_MATCH) {
                IslandItem islandItem = IslandItemContentProvider.getIsland(getActivity(), island);
                int titleStringRes = islandItem.getTitleStringResource();
                randomIslandTitleStringSet.add( getString(titleStringRes) );
            }
        }
        preferenceRandomIslandsSelected.
                setSummary(getSelectedIslandsString(randomIslandTitleStringSet));
    }

    private String getSelectedIslandsString(Set<String> rawInput) {
        return TextUtils.join(ISLAND_DELIMITER, rawInput);
    }
}
