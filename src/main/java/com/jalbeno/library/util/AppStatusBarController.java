/*
 * Sets the status bar color and icon style of one activity through StatusBarCompat. The one- and
 * two-argument setStatusBar forms always switch to light status bar mode after coloring. The
 * three-argument form instead picks light mode or its cancellation by comparing theme with the two
 * constants.
 */
package com.jalbeno.library.util;

import android.app.Activity;

import com.jalbeno.library.R;

import qiu.niorgai.StatusBarCompat;

public class AppStatusBarController {
    public static int STATUS_BAR_LIGHT_THEME = 0;
    public static int STATUS_BAR_DARK_THEME = 1;
    private Activity activity;

    public AppStatusBarController(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBar() {
        // The default color is read from the statusBarColor resource through the application
        // context.
        setStatusBar(activity.getApplicationContext().getResources().getColor(R.color.statusBarColor));
    }

    public void setStatusBar(int color) {
        StatusBarCompat.setStatusBarColor(activity, color);
        StatusBarCompat.changeToLightStatusBar(activity);
    }

    public void setStatusBar(int color, int alpha) {
        StatusBarCompat.setStatusBarColor(activity, color, alpha);
        StatusBarCompat.changeToLightStatusBar(activity);
    }

    public void setStatusBar(int color, int alpha, int theme) {
        StatusBarCompat.setStatusBarColor(activity, color, alpha);
        // A theme value matching neither constant leaves the light mode as it was.
        if (theme == STATUS_BAR_LIGHT_THEME) {
            StatusBarCompat.changeToLightStatusBar(activity);
        }
        if (theme == STATUS_BAR_DARK_THEME) {
            StatusBarCompat.cancelLightStatusBar(activity);
        }
    }

    public void translucentStatusBar() {
        StatusBarCompat.translucentStatusBar(activity, true);
    }
}
