package com.ixlerel.dev291430.app682247;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it shows no ad. The screens call it where the real service would
 * load a content ad into their ad container; here the container is hidden instead.
 */
public class AdHelper {

    /**
     * Shows no ad: the container stays empty and is hidden.
     */
    public static void loadContentAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * There is no ad state to reset.
     */
    public static void reset() {
    }
}
