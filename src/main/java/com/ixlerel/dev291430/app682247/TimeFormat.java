package com.ixlerel.dev291430.app682247;

import java.util.Locale;

/**
 * Track positions and durations as text.
 */
public class TimeFormat {

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on; 0 gives "0:00".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
