/*
 * Hosts the home screen: it registers itself and shared loading, toast and permission helpers in
 * BaseConfig, then loads HomeTab as the page area and HomeTabBar as the bottom bar. Its tab_show
 * button opens the video page at HomeTab index 4, which has no button of its own in the bar.
 */
package com.jalbeno.aigene.modules.client;

import android.os.Bundle;
import android.view.View;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.AppPermission;

public class HomePage extends CommonDelegate {
    @Override
    public Object setLayout() {
        return R.layout.com_tab;
    }

    @Override
    public void onBindView(Bundle saved, View root){
        View tabShow = root.findViewById(R.id.tab_show);

        tabShow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // After onBindView has run, BaseConfig's tab delegate is this page, so both
                // children are found among its own child fragments.
                CommonDelegate delegate = BaseConfig.getTabDelegate();
                HomeTab homeTab = delegate.findChildFragment(HomeTab.class);
                HomeTabBar homeTabBar = delegate.findChildFragment(HomeTabBar.class);
                //启动视频瀑布页
                homeTab.switchTab(4);
                //清除所有 tab 颜色高亮
                homeTabBar.clearTabActive();
            }
        });

        UILoading loading = new UILoading.Builder(getContext())

                .setMessage("数据加载中")

                .build();

        UIToast toast = UIToast.getInstance(getContext());

        AppPermission perm = AppPermission.getInstance(getActivity(),toast);

        //把 HomePage 实例及公共组件放进 BaseConfig
        BaseConfig.setTabDelegate(HomePage.this);
        BaseConfig.setLoading(loading);
        BaseConfig.setToast(toast);
        BaseConfig.setAppPermission(perm);

        getSupportDelegate().loadRootFragment(R.id.tab, new HomeTab());
        getSupportDelegate().loadRootFragment(R.id.tabBar, new HomeTabBar() , false, false);
    }


}
