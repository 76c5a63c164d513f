/*
 * Holds a single Fragment reference, which starts as null, and declares no methods.
 */
package com.jalbeno.aigene.ui.component;

import androidx.fragment.app.Fragment;

public class UploadPopup{

    private Fragment fragment = null;
}
