package com.jalbeno.library.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Each show() makes a new Toast, so a new one does not replace one still on screen.
 */
public class UIToast {

    private int type = Toast.LENGTH_SHORT;
    private String message = "toast";
    private Context CONTEXT;

    public UIToast(Context CONTEXT) {
        this.CONTEXT = CONTEXT;
    }

    public static UIToast getInstance(Context CONTEXT) {
        return new UIToast(CONTEXT);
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
        // Created with empty text and then given the message, so the toast shows the message as
        // set.
        Toast toast = Toast.makeText(CONTEXT, "", type);
        toast.setText(message);
        toast.show();
    }

}
