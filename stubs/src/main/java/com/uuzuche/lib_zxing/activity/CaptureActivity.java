// Stand-in for lib_zxing's CaptureActivity. There is no camera: the scanned text is the "scan_text" extra of
// the starting Intent. Returns RESULT_OK with result_type 1 and result_string, or result_type 2 without text.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String SCAN_TEXT = "scan_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(SCAN_TEXT);
        Intent result = new Intent();
        if (text != null) {
            result.putExtra("result_type", 1);
            result.putExtra("result_string", text);
        } else {
            result.putExtra("result_type", 2);
            result.putExtra("result_string", "");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
