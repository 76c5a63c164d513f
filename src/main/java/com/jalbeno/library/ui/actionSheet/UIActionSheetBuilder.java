package com.jalbeno.library.ui.actionSheet;

import android.content.Context;

import com.jalbeno.library.adaper.UIActionSheetAdapter;

/**
 * Fluent builder for UIActionSheet; only the adapter reaches the sheet.
 */
public class UIActionSheetBuilder {
    private Context context;
    /**
     * Static, so the adapter is shared by all builders and build() uses whichever was set last.
     */
    public static UIActionSheetAdapter adapter;

    /**
     * The context is stored but never passed to the sheet.
     */
    public UIActionSheetBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public UIActionSheetBuilder setAdapter(UIActionSheetAdapter adapter) {
        UIActionSheetBuilder.adapter = adapter;
        return this;
    }

    public static UIActionSheet build() {
        return new UIActionSheet(adapter);
    }
}
