package com.jalbeno.library.ui;

import android.content.Context;

import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

/**
 * Spacing for two-column grids (GridLayoutManager or StaggeredGridLayoutManager): every item gets
 * half the size on its left and right, so two neighbours are a full size apart, and the full size
 * below it. It does not depend on which column an item lands in.
 */
public class UI2GridDivider extends Y_DividerItemDecoration {

    private int color, size;

    public UI2GridDivider(Context context, int color, int size) {
        super(context);
        this.color = color;
        this.size = size;
    }

    @Override
    public Y_Divider getDivider(int itemPosition) {
        // For example, size 15 gives 7.5 on each side: 15 between the two columns and 7.5 at the
        // outer edges.
        float half = size / 2f;
        return new Y_DividerBuilder()
                .setLeftSideLine(true, color, half, 0, 0)
                .setRightSideLine(true, color, half, 0, 0)
                .setBottomSideLine(true, color, size, 0, 0)
                .create();
    }
}
