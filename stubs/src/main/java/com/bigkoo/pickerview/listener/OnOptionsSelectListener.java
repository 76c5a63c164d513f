// Stand-in for Android-PickerView listener.OnOptionsSelectListener (not served); written from this app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called on submit with the chosen index of each level (0 for levels that are not shown).
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
