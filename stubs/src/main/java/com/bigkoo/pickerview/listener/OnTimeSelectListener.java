// Stand-in for Android-PickerView listener.OnTimeSelectListener (not served); written from this app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Called on submit with the chosen day (at 00:00 local time).
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
