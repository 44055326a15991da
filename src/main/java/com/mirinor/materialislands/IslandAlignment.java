/*
 * Holds two vertical pixel offsets set once in the constructor: CustomView translates its SVGs
 * down by pixelsFromTop and starts the bottom background band at pixelsFromCenter.
 */
package com.mirinor.materialislands;

final class IslandAlignment {
    private int pixelsFromTop;
    private int pixelsFromCenter;

    IslandAlignment(int pixelsFromTop, int pixelsFromCenter) {
        this.pixelsFromTop = pixelsFromTop;
        this.pixelsFromCenter = pixelsFromCenter;
    }

    int getPixelsFromTop() {
        return pixelsFromTop;
    }

    int getPixelsFromCenter() {
        return pixelsFromCenter;
    }
}
