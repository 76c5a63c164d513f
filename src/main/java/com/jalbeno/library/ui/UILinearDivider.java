/*
 * Item decoration for linear RecyclerViews that draws a line on the right of each item in
 * horizontal lists or on the bottom in vertical lists. Colour and size are given, or default to a
 * transparent size-2 line that only adds spacing.
 */
package com.jalbeno.library.ui;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

public class UILinearDivider extends Y_DividerItemDecoration {

    private int color, size, orientation;

    public UILinearDivider(Context context, int color, int size, int orientation) {
        super(context);
        this.color = color;
        this.size = size;
        this.orientation = orientation;
    }

    public UILinearDivider(Context context, int orientation) {
        super(context);
        this.color = Color.TRANSPARENT;
        this.size = 2;
        this.orientation = orientation;
    }

    @Override
    public Y_Divider getDivider(int itemPosition) {
        // Compared with the LinearLayoutManager constants; any other value reaches the null
        // return.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            return new Y_DividerBuilder()
                    .setRightSideLine(true, color, size, 0, 0)
                    .create();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            return new Y_DividerBuilder()
                    .setBottomSideLine(true, color, size, 0, 0)
                    .create();
        }

        return null;
    }
}
