/*
 * Base dialog fragment that places its window at the bottom of the screen with a fixed size and
 * takes its content view from the subclass's createView.
 */
package com.jalbeno.library.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public abstract class UIDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        // WindowManager.LayoutParams sizes are in pixels, so this is 300 px regardless of screen
        // density.
        attrs.width = 300;//设置宽
        attrs.height = 300;//设置高
        window.setAttributes(attrs);
        return createView(inflater, container);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);


}
