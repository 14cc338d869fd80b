package com.ixlerel.dev291430.app682247;

import android.content.Context;

/**
 * Theme values that the screens read.
 */
public class ThemeUtils {

    /**
     * Whether grids adapt their column count to the width.
     */
    public static boolean isAdaptiveGrid(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_grid);
    }

    /**
     * The width, in pixels, that a grid's columns approach.
     */
    public static int getMaxWidthPx(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_max_width);
    }
}
