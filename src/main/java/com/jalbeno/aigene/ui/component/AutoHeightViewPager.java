/*
 * ViewPager whose height follows the view registered for the current page. Callers register page
 * views with setViewPosition and report the selected page to updateHeight. onMeasure measures the
 * registered view for mCurPosition with unbounded height and forces the pager to exactly that
 * height. Until a non-zero height is known, the parent's height spec is used.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class AutoHeightViewPager extends ViewPager {
    /**
     * Page whose registered view sets the height; it starts at 0 and changes only through
     * updateHeight.
     */
    private int mCurPosition;

    private int mHeight = 0;

    /**
     * Keyed by page position; registering the same position again replaces the earlier view.
     */
    private HashMap<Integer, View> mChildrenViews = new HashMap<>();

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        // size the pager to the view registered for the current page
        if (mChildrenViews.size() > 0 && mChildrenViews.containsKey(mCurPosition)) {
            View cview = mChildrenViews.get(mCurPosition);
            if (cview != null) {
                cview.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeight = cview.getMeasuredHeight();
            }
        }

        // mHeight keeps its last value, so a position with no registered view keeps the previous
        // page's height rather than falling back to the parent spec.
        heightMeasureSpec = mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the position for the next measure pass. When more views are registered than position,
     * it writes the last measured mHeight into the layout params, and setLayoutParams requests a
     * new layout in which onMeasure measures the new page.
     */
    public void updateHeight(int position) {
        mCurPosition = position;
        if (mChildrenViews.size() > position) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = mHeight;
            setLayoutParams(layoutParams);
        }
    }

    public void setViewPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }
}
