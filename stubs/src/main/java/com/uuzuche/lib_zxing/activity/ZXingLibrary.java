// Stand-in for lib_zxing's ZXingLibrary: with no camera preview there is no display to measure.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
