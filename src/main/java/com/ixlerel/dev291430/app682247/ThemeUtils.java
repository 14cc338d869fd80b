package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;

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

    /**
     * The colour of a theme attribute; 0 when the theme has none.
     */
    public static int resolveColor(Context context, int attr) {
        return attrColor(context, attr, 0);
    }

    /**
     * The resource id (e.g. a style) a theme attribute refers to; 0 when the theme has none.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The context with the theme overlay themeResId on top of its own theme.
     */
    public static Context themedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * The theme's primary text colour; 0 when the theme has none.
     */
    public static int getPrimaryTextColor(Context context) {
        return attrColor(context, android.R.attr.textColorPrimary, 0);
    }

    /**
     * The theme's secondary text colour, or fallback when the theme has none.
     */
    public static int getSecondaryTextColor(Context context, int fallback) {
        return attrColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int attrColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
