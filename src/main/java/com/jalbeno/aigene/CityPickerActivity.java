/*
 * Activity that hosts CityPickerPage, created in setRootDelegate, as its root delegate.
 */
package com.jalbeno.aigene;

import com.jalbeno.aigene.modules.common.CityPickerPage;
import com.jalbeno.library.activities.BaseActivity;
import com.jalbeno.library.delegate.BaseDelegate;

public class CityPickerActivity extends BaseActivity {

    @Override
    public BaseDelegate setRootDelegate() {
        return new CityPickerPage();
    }
}
