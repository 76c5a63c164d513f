/*
 * Draws the days of a month calendar, one cell per day: a filled circle behind the selected day, a
 * background image over days with a scheme, and the day number, with a fixed points label under
 * schemed days. The circle, the image and the label offset all use the shared radius, so
 * onPreviewHook must set it before the draw callbacks use it.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalbeno.aigene.R;
import com.jalbeno.library.util.MiscUtilTool;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SignMonthView extends MonthView {

    private int mRadius;
    private Bitmap bitmap = null;
    private Context context;

    public SignMonthView(Context context) {
        super(context);
        this.context = context;
        // Decoded once here and reused for every schemed cell.
        this.bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.qd_bg);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division comes first, so a 100 px cell side gives 100/11 = 9, and 9 times 4 =
        // 36.
        mRadius = Math.min(mItemWidth, mItemHeight)/11 * 4;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int centerX = x + mItemWidth/2;
        int centerY = y + mItemHeight/2;
        Rect srcRect = new Rect(0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        int dp5 = MiscUtilTool.dp2px(context, 5);
        // This is a square twice the radius wide, centred on the cell and lifted by 5dp. A 100x120
        // cell at (0,0) with radius 36 and 5dp = 10 px gives left 14, top 14, right 86 and bottom
        // 86, and the whole bitmap is scaled into it.
        Rect destRect = new Rect(centerX - mRadius, centerY - mRadius - dp5,
                centerX + mRadius, centerY + mRadius - dp5);
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine + y;
        int cx = x + mItemWidth/2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            int dp2 = MiscUtilTool.dp2px(context, 2);
            canvas.drawText("50积分", cx, baselineY + mRadius + dp2, mCurMonthLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
