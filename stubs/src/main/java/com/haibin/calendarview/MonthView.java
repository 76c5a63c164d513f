// Stand-in for the CalendarView library (com.haibin.calendarview): draws one month as a grid of 7 columns, day by
// day through the hooks a subclass overrides. Weeks start on Sunday; leading/trailing days of the neighbouring
// months fill the first and last week. The selected day is today.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class MonthView extends View {
    protected int mItemWidth, mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSchemeTextPaint,
            mSelectTextPaint, mCurMonthLunarTextPaint;
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Calendar> days = new ArrayList<>();
    private Map<String, Calendar> schemes = Collections.emptyMap();

    public MonthView(Context context) {
        super(context);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        // Colors and text sizes are fixed here, whereas the library takes them from the
        // CalendarView's XML attributes.
        mCurMonthTextPaint = textPaint(0xFF333333, 14 * sp);
        mOtherMonthTextPaint = textPaint(0xFFCCCCCC, 14 * sp);
        mCurDayTextPaint = textPaint(0xFFE84E40, 14 * sp);
        mSchemeTextPaint = textPaint(0xFF333333, 14 * sp);
        mSelectTextPaint = textPaint(0xFFFFFFFF, 14 * sp);
        mCurMonthLunarTextPaint = textPaint(0xFF999999, 10 * sp);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF2196F3);
        // Row height is a fixed 56dp here; the library reads it from an XML attribute of the
        // CalendarView.
        mItemHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    private static Paint textPaint(int color, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Called before the days are drawn, once mItemWidth and mItemHeight are known. */
    protected void onPreviewHook() {
    }

    /** Draws the selection of a day; returns whether its scheme should still be drawn over it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the mark of a day that has an entry in setSchemeDate's map. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                       boolean isSelected);

    /** Lays out the given month (1..12). */
    void setMonth(int year, int month) {
        days.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int count = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        int cells = (lead + count + 6) / 7 * 7;
        for (int i = 0; i < cells; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(i >= lead && i < lead + count);
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        requestLayout();
        invalidate();
    }

    void setSchemes(Map<String, Calendar> schemes) {
        this.schemes = schemes == null ? Collections.<String, Calendar>emptyMap() : schemes;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), days.size() / 7 * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            Calendar scheme = schemes.get(day.toString());
            boolean hasScheme = scheme != null;
            day.setScheme(hasScheme ? scheme.getScheme() : null);
            // No touch handling exists here, so taps never move the selection off today, unlike
            // the library, where a tapped day becomes the selected one.
            boolean selected = day.isCurrentMonth() && day.isCurrentDay();
            boolean drawScheme = hasScheme;
            if (selected) {
                drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, selected);
        }
    }
}
