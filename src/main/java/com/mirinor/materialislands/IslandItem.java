/*
 * Serializable description of how one island looks: a title string resource, asset filenames of
 * the main and no-weather SVGs, top and bottom background colors and a preview drawable.
 * CustomView loads both SVG files from assets, fills with the background color, and draws the
 * bottom band only when its resource id is not 0. Values are fixed at construction, with no
 * setters.
 */
package com.mirinor.materialislands;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.io.Serializable;

class IslandItem implements Serializable {
    @StringRes private int titleStringResource;
    @NonNull private String svgImageAssetFilename;
    /**
     * CustomView renders this layer first, underneath the main SVG.
     */
    @NonNull private String svgNoWeatherImageAssetFilename;
    @ColorRes private int backgroundColorResource;
    /**
     * 0 means the island has no bottom band; CustomView checks for 0 and then skips the bottom
     * fill.
     */
    @ColorRes private int backgroundColorBottomResource;
    @DrawableRes private int previewImageDrawablePath;

    IslandItem(@StringRes int titleStringResource,
               @NonNull String svgImageAssetFilename,
               @NonNull String svgNoWeatherImageAssetFilename,
               @ColorRes int backgroundColorResource,
               @ColorRes int backgroundColorBottomResource,
               @DrawableRes int previewImageDrawablePath
    ) {
        this.titleStringResource = titleStringResource;
        this.svgImageAssetFilename = svgImageAssetFilename;
        this.svgNoWeatherImageAssetFilename = svgNoWeatherImageAssetFilename;
        this.backgroundColorResource = backgroundColorResource;
        this.backgroundColorBottomResource = backgroundColorBottomResource;
        this.previewImageDrawablePath = previewImageDrawablePath;
    }

    @StringRes int getTitleStringResource() {
        return titleStringResource;
    }

    @NonNull String getSvgImageAssetFilename() {
        return svgImageAssetFilename;
    }

    @NonNull public String getSvgNoWeatherImageAssetFilename() {
        return svgNoWeatherImageAssetFilename;
    }

    @ColorRes int getBackgroundColorResource() {
        return backgroundColorResource;
    }

    @ColorRes int getBackgroundColorBottomResource() {
        return backgroundColorBottomResource;
    }

    @DrawableRes int getPreviewImageDrawablePath() {
        return previewImageDrawablePath;
    }
}
