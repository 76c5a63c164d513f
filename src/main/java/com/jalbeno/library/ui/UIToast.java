/*
 * Chainable wrapper around Toast; getInstance returns a new object each call, so no settings are
 * shared between toasts.
 */
package com.jalbeno.library.ui;

import android.content.Context;
import android.widget.Toast;

public class UIToast {

    /**
     * Passed to Toast as the duration; message defaults to "toast" when setMessage is not called.
     */
    private int type = Toast.LENGTH_SHORT;
    private String message = "toast";
    private Context context;

    public UIToast(Context context) {
        this.context = context;
    }

    public static UIToast getInstance(Context context) {
        return new UIToast(context);
    }

    public UIToast setType(int type) {
        this.type = type;
        return this;
    }

    public UIToast setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        // A new Toast is made on every show, created empty and then given the message.
        Toast toast = Toast.makeText(context, "", type);
        toast.setText(message);
        toast.show();
    }

}
