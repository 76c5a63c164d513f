// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): gives each item the divider
// that getDivider(position) returns, as extra space on those sides, and paints the lines in their colours.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The divider of the item at this adapter position, or null for none. */
    public abstract Y_Divider getDivider(int itemPosition);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(px(divider.left), 0, px(divider.right), px(divider.bottom));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
            if (divider == null) {
                continue;
            }
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            Y_Divider.SideLine line = divider.left;
            if (px(line) > 0) {
                draw(c, line, l - px(line), t + dp(line.startPaddingDp), l, b - dp(line.endPaddingDp));
            }
            line = divider.right;
            if (px(line) > 0) {
                draw(c, line, r, t + dp(line.startPaddingDp), r + px(line), b - dp(line.endPaddingDp));
            }
            line = divider.bottom;
            if (px(line) > 0) {
                draw(c, line, l + dp(line.startPaddingDp), b, r - dp(line.endPaddingDp), b + px(line));
            }
        }
    }

    private void draw(Canvas c, Y_Divider.SideLine line, int left, int top, int right, int bottom) {
        paint.setColor(line.color);
        c.drawRect(left, top, right, bottom, paint);
    }

    /** Width in px of a visible line, 0 when the side has none. */
    private int px(Y_Divider.SideLine line) {
        return line == null || !line.visible ? 0 : dp(line.widthDp);
    }

    private int dp(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
