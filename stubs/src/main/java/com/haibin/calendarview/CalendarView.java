// Stand-in for the CalendarView library (com.haibin.calendarview): a week bar over the current month, drawn by
// the MonthView subclass named in the XML attribute month_view (declared in res/values/attrs_calendarview.xml).
// Only the current month is shown: there is no swiping between months.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final MonthView monthView;
    private final int curYear, curMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int attr = context.getResources().getIdentifier("month_view", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        String className = a.getString(0);
        a.recycle();
        try {
            monthView = (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("month_view: " + className, e);
        }

        LinearLayout weekBar = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        weekBar.setPadding(0, pad, 0, pad);
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView week = new TextView(context);
            week.setText(name);
            week.setGravity(Gravity.CENTER);
            weekBar.addView(week, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        monthView.setMonth(curYear, curMonth);
    }

    public int getCurYear() {
        return curYear;
    }

    /** Month 1..12. */
    public int getCurMonth() {
        return curMonth;
    }

    /** Nothing to turn on or off: this stand-in shows the current month only. */
    public void setMonthViewScrollable(boolean scrollable) {
    }

    /** Never called back: the month never changes, as only the current month is shown. */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
    }

    /** Marks the days whose Calendar.toString() (yyyyMMdd) is a key of the map; values give the schemes. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        monthView.setSchemes(schemes);
    }
}
