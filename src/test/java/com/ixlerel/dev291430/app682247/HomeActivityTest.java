/*
 * Tests HomeActivity's grid: every adapter item gets a view, the rating entry opens a store page,
 * and the column count follows screen width. openGrid starts a fresh activity and idles the looper
 * so the RecyclerView lays out its children. entry finds a laid-out child by its text and treats
 * each child as a TextView.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The same path serves the market URI and the web store URL.
     */
    private static final String STORE_PATH = "details?id=com.ixlerel.dev291430.app682247";

    private RecyclerView openGrid() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ShadowLooper.idleMainLooper();
        return (RecyclerView) activity.findViewById(R.id.grid);
    }

    private TextView entry(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView view = (TextView) grid.getChildAt(i);
            if (view.getText().toString().equals(title)) {
                return view;
            }
        }
        // Only laid-out children are searched, so an entry off screen also fails here.
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void showsItsEntries() {
        RecyclerView grid = openGrid();
        // Equal counts mean every adapter item has a laid-out view.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        entry(grid, "Rate this app");
    }

    /**
     * Builds the smallest ResolveInfo the shadow package manager needs to resolve an intent to an
     * activity.
     */
    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void storeEntryOpensTheMarketAndElseTheWebStore() {
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // fallback from market to web store is exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + STORE_PATH));
        String web = "http://play.google.com/store/apps/" + STORE_PATH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, handler("store"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("browser"));
        entry(openGrid(), "Rate this app").performClick();
        assertEquals(market.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Once the market handler is removed, only the web URL resolves, and the click is expected
        // to open it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(market, "store");
        entry(openGrid(), "Rate this app").performClick();
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void wideGridHasMoreColumns() {
        assertEquals(4, ((GridLayoutManager) openGrid().getLayoutManager()).getSpanCount());
    }

    @Test
    public void narrowGridHasOneColumn() {
        assertEquals(1, ((GridLayoutManager) openGrid().getLayoutManager()).getSpanCount());
    }
}
