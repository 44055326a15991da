/*
 * Sets a ListPreference summary to the display title that matches either its stored value or a
 * given value, using parallel arrays of values and titles.
 */
package com.mirinor.materialislands;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;

class PreferenceUtils {

    static void setAlignmentValueToDescription(@NonNull String[] alignmentPreferenceValues, @NonNull String[] alignmentPreferenceTitles,
                                               @NonNull ListPreference alignPreference){
        setAlignmentValueToDescription(alignmentPreferenceValues, alignmentPreferenceTitles, alignPreference, alignPreference.getValue());
    }

    static void setAlignmentValueToDescription(@NonNull String[] alignmentPreferenceValues, @NonNull String[] alignmentPreferenceTitles,
                                               @NonNull ListPreference alignPreference, @NonNull String alignmentValue){
        alignPreference.setSummary(getPreferenceValueTitle(alignmentValue, alignmentPreferenceValues, alignmentPreferenceTitles));
    }

    @NonNull
    private static String getPreferenceValueTitle(@NonNull String preferenceValue, @NonNull String[] preferenceValues, @NonNull String[] preferenceTitles){
        // Values and titles are parallel arrays compared case-insensitively: with values {"a","b"}
        // and titles {"A","B"}, the value "B" matches index 1 and returns "B".
        for (int i = 0; i < preferenceValues.length; i++){
            String value = preferenceValues[i];
            if (preferenceValue.equalsIgnoreCase(value)){
                return preferenceTitles[i];
            }
        }
        // A value not in the array falls back to the first title, so the titles array must not be
        // empty.
        return preferenceTitles[0]; // default
    }

}
