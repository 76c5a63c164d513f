/*
 * Collects settings through chained setters that return the builder itself; build creates a new
 * UIActionSheet from the stored adapter, which is null if setAdapter was never called.
 */
package com.jalbeno.library.ui.actionSheet;

import android.content.Context;

import com.jalbeno.library.adaper.UIActionSheetAdapter;

public class UIActionSheetBuilder {
    private Context context;
    private UIActionSheetAdapter adapter;

    public UIActionSheetBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public UIActionSheetBuilder setAdapter(UIActionSheetAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public UIActionSheet build() {
        return new UIActionSheet(adapter);
    }
}
