/*
 * Holds one colour, picked once at construction: the palette's dominant colour, or the fallback
 * when the palette is null or has no dominant swatch.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.support.v7.graphics.Palette;

/**
 * A colour chosen automatically from an image's palette: its dominant colour, or the fallback
 * colour while there is no palette.
 */
public class AutoColor {
    private final int mColor;

    public AutoColor(Palette palette, int fallbackColor) {
        mColor = palette == null ? fallbackColor : palette.getDominantColor(fallbackColor);
    }

    public int getColor() {
        return mColor;
    }
}
