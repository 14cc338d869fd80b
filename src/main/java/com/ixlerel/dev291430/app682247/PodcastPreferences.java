package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the default shared preferences.
 */
public class PodcastPreferences {

    /**
     * Key of the preferred player type, stored as the PlayerType name.
     */
    public static final String PLAYER_TYPE = "player_type";

    /**
     * The preferred player type; STREAM when none or an unknown name is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(PLAYER_TYPE, PlayerType.STREAM.name());
        for (PlayerType type : PlayerType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return PlayerType.STREAM;
    }
}
