package com.ixlerel.dev291430.app682247;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets up the layout through the setContentView() hook and
 * the theme's action bar, with the up button leading to the screen's parent.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Up navigation.
     */
    public static class NavigationHelper {

        /**
         * Whether one of the screen's parents (getParentClassNamesArray()) is an activity of this
         * app that can be started. The app has one theme family, so themeName does not narrow it.
         */
        public boolean isParentReachable(Activity activity, String themeName) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            PackageManager pm = activity.getPackageManager();
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                try {
                    pm.getActivityInfo(new ComponentName(activity, name), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not this one.
                }
            }
            return false;
        }
    }

    /**
     * The layout is set right after super.onCreate, so a subclass finds its views after its own
     * super.onCreate call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Whether the screen shows the theme's action bar.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Class names of the screens up navigation leads to, the first one first.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return new NavigationHelper().isParentReachable(this, null);
    }

    /**
     * Up goes to the first parent, closing the screens above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] parents = getParentClassNamesArray();
        if (item.getItemId() == android.R.id.home && parents.length > 0) {
            Intent intent = new Intent().setClassName(this, parents[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes a menu the screen has inflated; the screens have no items in common to add. The
     * player passes true for flag, whose meaning is not known.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return true;
    }

    /**
     * Called when a delayed ad load is due; screens with an ad load it here.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * A palette colour for the action bar and its text colour is known; -1 means none. The
     * action bar takes the colour.
     */
    protected void onToolbarSwatchReady(int rgb, int textRgb) {
        ActionBar actionBar = getSupportActionBar();
        if (rgb != -1 && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(rgb));
        }
    }

    /**
     * The type of screen, for analytics.
     */
    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /**
     * The screen's title, for analytics.
     */
    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /**
     * Whether the screen colours its window itself rather than leaving it to the theme.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Whether the screen shows the detail of an item of another screen.
     */
    protected boolean isDetailActivity() {
        return false;
    }
}
