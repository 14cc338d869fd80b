package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsItsEntries() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 480);
        assertEquals("Rate this app", ((TextView) grid.getChildAt(0)).getText().toString());
    }
}
