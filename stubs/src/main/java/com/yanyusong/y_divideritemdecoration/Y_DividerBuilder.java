// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): builds a Y_Divider side by side.
package com.yanyusong.y_divideritemdecoration;

/**
 * Unlike the library's builder, this stub has no setTopSideLine.
 */
public class Y_DividerBuilder {
    private Y_Divider.SideLine left, right, bottom;

    public Y_DividerBuilder setLeftSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        left = new Y_Divider.SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setRightSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        right = new Y_Divider.SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setBottomSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        bottom = new Y_Divider.SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_Divider create() {
        return new Y_Divider(left, right, bottom);
    }
}
