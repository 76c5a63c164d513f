/*
 * Draws the merchant tab bar and keeps its highlight in step with MerchantTab. A click looks up
 * MerchantTab under the delegate stored in BaseConfig, clears both buttons, switches to the
 * matching page and marks the clicked button. tab1 is marked on bind to match page 0, which
 * MerchantTab shows first.
 */
package com.jalbeno.aigene.modules.merchant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;

public class MerchantTabBar extends CommonDelegate {

    private View root = null;

    private LinearLayout tab1 = null;
    private LinearLayout tab2 = null;

    /**
     * Read from BaseConfig when this object is built, so MerchantPage must have registered itself
     * before that.
     */
    private CommonDelegate delegate = BaseConfig.getTabMerchantDelegate();

    @Override
    public Object setLayout() {
        return R.layout.com_merchant_tab_bar;
    }

    @Override
    public void onBindView(Bundle saveInstanceState, View rootView) {
        this.root = rootView;

        tab1 = root.findViewById(R.id.tab_merchant_order);
        this.setTabStatus(tab1, true);

        tab2 = root.findViewById(R.id.tab_user);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MerchantTab tab = delegate.findChildFragment(MerchantTab.class);

                if (view.getId() == tab1.getId()) {
                    clearTabActive();
                    tab.switchTab(0);
                    setTabStatus(view, true);
                } else if (view.getId() == tab2.getId()) {
                    clearTabActive();
                    tab.switchTab(1);
                    setTabStatus(view, true);
                }
            }
        };

        tab1.setOnClickListener(onClickListener);
        tab2.setOnClickListener(onClickListener);
    }

    public void clearTabActive() {
        setTabStatus(tab1, false);
        setTabStatus(tab2, false);
    }

    private void setTabStatus(View tab, boolean active) {
        // Each tab must be a ViewGroup whose first child is an ImageView; only that image's
        // selected state changes.
        ViewGroup view = (ViewGroup)tab;
        ImageView image = (ImageView)view.getChildAt(0);
        image.setSelected(active);
    }

    /**
     * Neither setter clears the other tab, so call clearTabActive first to keep a single tab
     * highlighted.
     */
    public void setTab1Active() {
        setTabStatus(tab1, true);
    }

    public void setTab2Active() {
        setTabStatus(tab2, true);
    }
}
