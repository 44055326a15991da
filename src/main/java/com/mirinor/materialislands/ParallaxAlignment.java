/*
 * Enumerates four alignment choices; DEFAULT is a distinct constant, not an alias for CENTER.
 */
package com.mirinor.materialislands;

enum ParallaxAlignment {
    LEFT,
    CENTER,
    RIGHT,
    DEFAULT,
}
