/*
 * Holds the five main pages in one frame and shows one at a time: HomeTabBar picks indices 0 to 3
 * and HomePage picks index 4, the video page.
 */
package com.jalbeno.aigene.modules.client;

import android.os.Bundle;
import android.view.View;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.modules.client.life.LifeTabPage;
import com.jalbeno.aigene.modules.client.show.IndexVideoTabPage;
import com.jalbeno.aigene.modules.client.user.AccountPage;
import com.jalbeno.library.delegate.CommonDelegate;

public class HomeTab extends CommonDelegate {
    /**
     * Indexed by the numbers passed to switchTab; the entries stay null until onBindView fills
     * them.
     */
    private CommonDelegate[] tabs = new CommonDelegate[5];

    @Override
    public Object setLayout() {
        return R.layout.page_frame;
    }

    @Override
    public void onBindView(Bundle saved, View root){
        tabs[0] = new IndexPage();
        tabs[1] = new com.jalbeno.aigene.modules.client.physicalExamination.IndexPage();
        tabs[2] = new LifeTabPage();
        tabs[3] = new AccountPage();
        /**
         * 第 5 个视频 tab
          */
        tabs[4] = new IndexVideoTabPage();

        // Adds all five pages to main_frame, with index 0 shown first.
        getSupportDelegate().loadMultipleRootFragment(R.id.main_frame, 0, tabs);
    }


    /**
     * Shows tabs[tab] and hides the rest; tab must be 0 to 4, or the array index throws.
     */
    public void switchTab(int tab) {
        getSupportDelegate().showHideFragment(tabs[tab]);
    }
}
