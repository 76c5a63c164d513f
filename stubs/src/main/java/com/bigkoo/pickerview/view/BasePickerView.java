// Stand-in for Android-PickerView's picker base (not served); written from this app's callers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows the picker widgets in an AlertDialog with a cancel (negative) and a submit (positive)
 * button; submit hands the choice to onSubmit() and closes the dialog, cancel only closes it.
 */
public abstract class BasePickerView {

    protected final Context context;
    private final String cancelText;
    private final String submitText;
    private final int cancelColor;
    private final int submitColor;

    protected BasePickerView(Context context, String cancelText, String submitText, int cancelColor, int submitColor) {
        this.context = context;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
    }

    protected abstract void onSubmit(View v);

    protected void showDialog(View content) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, null)
                .create();
        dialog.show();
        final View submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit(submit);
            }
        });
        if (cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
        if (submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        }
    }
}
