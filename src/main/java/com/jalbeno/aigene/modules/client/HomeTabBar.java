/*
 * Bottom bar with four tab buttons that drive HomeTab.switchTab and mark the chosen icon selected.
 * A click clears all highlights, switches the page and highlights the clicked button. The third
 * and fourth buttons need a stored user; without one they open LoginPage on the root delegate and
 * leave the page and highlight unchanged. HomePage calls clearTabActive when it shows the video
 * page, which has no button here.
 */
package com.jalbeno.aigene.modules.client;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.library.delegate.CommonDelegate;

public class HomeTabBar extends CommonDelegate {
    private View root = null;
    private LinearLayout tab1 = null;
    private LinearLayout tab2 = null;
    private LinearLayout tab3 = null;
    private LinearLayout tab4 = null;
    /**
     * Read when the bar is constructed, so HomePage must register itself in BaseConfig first;
     * HomeTab is looked up from this delegate on every click.
     */
    private CommonDelegate delegate = BaseConfig.getTabDelegate();
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    @Override
    public Object setLayout() {
        return R.layout.com_client_tab_bar;
    }

    @Override
    public void onBindView(Bundle saved, View root){
        this.root = root;
        tab1 = this.root.findViewById(R.id.tab_community);
        // The first button starts highlighted, matching HomeTab showing index 0 first.
        setTabStatus(tab1, true);
        tab2 = this.root.findViewById(R.id.tab_physical_examination);
        tab3 = this.root.findViewById(R.id.tab_life);
        tab4 = this.root.findViewById(R.id.tab_user);

        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HomeTab homeTab = delegate.findChildFragment(HomeTab.class);

                // A null user means no one is logged in; only the third and fourth buttons check
                // it.
                User user = BaseConfig.getUser(1);

                // Buttons map in order to HomeTab indices 0 to 3, and the clicked one is found by
                // comparing view ids.
                if(v.getId() == tab1.getId()){
                    clearTabActive();
                    homeTab.switchTab(0);
                    setTabStatus(v, true);
                }
                else if(v.getId() == tab2.getId()){
                    clearTabActive();

                    homeTab.switchTab(1);

                    setTabStatus(v, true);
                }
                else if(v.getId() == tab3.getId()){
                    // Without a login the page does not switch, so the highlight stays on the tab
                    // that was active before.
                    if(user == null){
                        rootDelegate.start(new LoginPage());
                    }
                    else{
                        clearTabActive();
                        homeTab.switchTab(2);
                        setTabStatus(v, true);
                    }
                }
                else if(v.getId() == tab4.getId()){
                    if(user == null){
                        rootDelegate.start(new LoginPage());
                    }
                    else{
                        clearTabActive();
                        homeTab.switchTab(3);
                        setTabStatus(v, true);
                    }
                }
            }
        };

        tab1.setOnClickListener(listener);
        tab2.setOnClickListener(listener);
        tab3.setOnClickListener(listener);
        tab4.setOnClickListener(listener);
    }

    /**
     * Used both before highlighting a new button here and by HomePage when it shows a page with no
     * bar button.
     */
    public void clearTabActive(){
        setTabStatus(tab1, false);
        setTabStatus(tab2, false);
        setTabStatus(tab3, false);
        setTabStatus(tab4, false);
    }

    /**
     * Assumes the first child of each tab layout is its ImageView icon; only that icon's selected
     * state changes, and the rest of the layout is left as is.
     */
    private void setTabStatus(View view, boolean active){
        ImageView icon = (ImageView) ((ViewGroup) view).getChildAt(0);
        icon.setSelected(active);
        return;
    }

    public void setTab1Active(){
        setTabStatus(tab1, true);
    }

    public void setTab2Active(){
        setTabStatus(tab2, true);
    }
    public void setTab3Active(){
        setTabStatus(tab3, true);
    }
    public void setTab4Active(){
        setTabStatus(tab4, true);
    }
}
