/*
 * Checks that a CustomCheckboxPreference bound into a preference list lets its title wrap. Screen
 * builds a one-preference screen with a long title. The test hosts it in a HomeActivity, commits
 * the fragment synchronously, idles the looper so the list lays out, and reads the title view of
 * the first row.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            CustomCheckboxPreference preference = new CustomCheckboxPreference(getContext());
            preference.setTitle("A title long enough to need a second line");
            screen.addPreference(preference);
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void boundTitleMayWrap() {
        AppCompatActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // The overlay goes on the theme before the fragment is added, since
        // PreferenceFragmentCompat needs a preference theme when it inflates.
        activity.getTheme().applyStyle(android.support.v7.preference.R.style.PreferenceThemeOverlay, true);
        Screen screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) screen.getListView().getChildAt(0).findViewById(android.R.id.title);
        // Any limit above one line allows wrapping.
        assertTrue(title.getMaxLines() > 1);
    }
}
