package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link android.support.v7.widget.GridLayoutManager} that automatically adapts to the screen.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference keeps the layout manager from holding a RecyclerView alive. It is cleared
     * again on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int spanCount;
    private final int initialSpanCount;


    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.initialSpanCount = spanCount;
    }

    /**
     * Searches upward from spanCount to spanCount + 8 for the count whose column width is nearest
     * maxWidth/spanCount. It never goes below spanCount, and spanCount must be at least 1. With
     * max width 1200 and span 3, the target is 400. A width of 2400 gives 800, 600, 480, 400, 342,
     * so the search stops at 7 and returns 6.
     */
    protected final int calculateSpanCount(int spanCount) {
        int resultSpanCount = spanCount;

        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return resultSpanCount;

        } else if (recyclerView.getWidth() == 0) {
            // Defer calculation until recyclerView has been measured
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            // While the width is still 0, each call adds one listener. Each listener removes
            // itself after the first layout.
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
            return resultSpanCount;

        } else {
            Context context = recyclerView.getContext();
            if (ThemeUtils.isAdaptiveGrid(context)) {
                int recyclerViewWidth = recyclerView.getWidth();
                int recyclerViewMaxWidthPx = ThemeUtils.getMaxWidthPx(context);
                // targetColumnWidth represents the width of a column to fill, if the column numbers are arranged right
                int targetColumnWidth = recyclerViewMaxWidthPx/spanCount;

                // Make columns approach the estimated width
                int bestSpanCount = spanCount;
                int prevDiff = Integer.MAX_VALUE;
                int relativeSpanCount = spanCount;
                int rangeSize = 8;
                for (int countIncrement = 0; countIncrement <= rangeSize; countIncrement++) {
                    int nextRelativeSpanCount = relativeSpanCount + countIncrement;
                    int columnWidth = recyclerViewWidth/nextRelativeSpanCount;

                    int diff = Math.abs(columnWidth - targetColumnWidth);
                    if (diff < prevDiff) {
                        prevDiff = diff;
                        bestSpanCount = nextRelativeSpanCount;
                    } else {
                        // With each successive attempt, columnWidth attempts to approach targetColumnWidth more closely.
                        // Therefore, if diff exceeds prevDiff, we are getting farther away from closure.
                        // In this case, stop the search for a closer approximation and treat bestSpanCount as is.
                        if (diff > prevDiff) {
                            break;
                        }
                    }
                }

                resultSpanCount = bestSpanCount;
            }
        }

        return resultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {

        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);

        setSpanCount(calculateSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {

        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field in step with the base class.
        this.spanCount = spanCount;
    }

    protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public GlobalLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            View view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // removeOnGlobalLayoutListener only exists from Jelly Bean on.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(calculateSpanCount(initialSpanCount));
        }
    }
}
