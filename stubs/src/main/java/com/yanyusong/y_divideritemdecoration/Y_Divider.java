// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): the lines around one item.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    /** One side line; widths and paddings are in dp. */
    public static class SideLine {
        final boolean visible;
        final int color;
        final float widthDp, startPaddingDp, endPaddingDp;

        SideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.visible = visible;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }

    final SideLine left, right, bottom;

    Y_Divider(SideLine left, SideLine right, SideLine bottom) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }
}
