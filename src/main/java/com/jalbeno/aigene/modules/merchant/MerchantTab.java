/*
 * Holds the two merchant pages in main_frame: the home page at index 0, shown first, and the
 * account page at index 1. switchTab shows the chosen page and hides the other; an index outside 0
 * and 1 throws, and a call made before onBindView passes null.
 */
package com.jalbeno.aigene.modules.merchant;

import android.os.Bundle;
import android.view.View;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.modules.merchant.order.MerchantHomePage;
import com.jalbeno.aigene.modules.merchant.user.MerchantAccountPage;
import com.jalbeno.library.delegate.CommonDelegate;

public class MerchantTab extends CommonDelegate {
    private CommonDelegate[] tabs = new  CommonDelegate[2];

    @Override
    public Object setLayout() {
        return R.layout.page_frame;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        tabs[0] = new MerchantHomePage();
        tabs[1] = new MerchantAccountPage();

        getSupportDelegate().loadMultipleRootFragment(R.id.main_frame, 0, tabs);
    }

    public void switchTab(int tabIndex) {
        getSupportDelegate().showHideFragment(tabs[tabIndex]);
    }
}
