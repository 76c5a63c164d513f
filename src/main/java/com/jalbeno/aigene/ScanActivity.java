package com.jalbeno.aigene;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

//扫码page
public class ScanActivity extends CaptureActivity {
}
