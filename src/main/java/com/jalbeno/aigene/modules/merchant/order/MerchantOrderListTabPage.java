/*
 * Builds a four-tab order screen in which each tab is a MerchantOrderListPage, given its tab index
 * as ORDER_TYPE and hosted in a ViewPager that is linked to a TabLayout. The ORDER_TYPE argument
 * of this page picks the starting tab. Switching tabs starts a fresh fetch on the newly selected
 * page unless that page's getLoadingStatus reports true.
 */
package com.jalbeno.aigene.modules.merchant.order;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.google.android.material.tabs.TabLayout;

public class MerchantOrderListTabPage extends CommonBackDelegate {
    /**
     * Argument key read in onBindView. Its int value picks the starting tab and must lie in 0 to
     * 3, the indexes of the tabs array.
     */
    public static String ORDER_TYPE = "order_type";

    private int activeTab = 0;

    private View root = null;

    public MerchantOrderListTabPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_order_list_tab;
    }

    public static MerchantOrderListTabPage getInstance(Bundle args) {
        MerchantOrderListTabPage page = new MerchantOrderListTabPage("我的订单");
        page.setArguments(args);
        return page;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        super.onBindView(savedInstanceState, view);

        root = view;
        Bundle arguments = getArguments();
        // getInt returns 0 when the key is absent, so a bundle without ORDER_TYPE opens the first
        // tab. A bundle must still be supplied, because getInstance sets whatever it is given as
        // the arguments.
        activeTab = arguments.getInt(ORDER_TYPE);

        String[] tabs = new String[] {"全部","进行中","已完成","退款/关闭"};
        MerchantOrderListPage[] views = new MerchantOrderListPage[tabs.length];
        for(int i = 0; i < tabs.length; i ++){
            Bundle orderArgs = new Bundle();
            // Tab position and order type share one number: the fourth tab's page gets ORDER_TYPE
            // 3.
            orderArgs.putInt(MerchantOrderListPage.ORDER_TYPE, i);

            views[i] = MerchantOrderListPage.getInstance(orderArgs);
        }

        FragmentManager fm = getChildFragmentManager();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches the
        // resumed state, and the others are held at started.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return views[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        };

        ViewPager viewPager = root.findViewById(R.id.tab_view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = root.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MerchantOrderListPage page = views[position];
                // When the page's getLoadingStatus is true, selecting it makes no request.
                // Otherwise the page is asked for a refresh-style load.
                if (page.getLoadingStatus()) {
                    return;
                }

                page.getList(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 4 covers the at most three other tabs any tab can have among four, so no
        // tab's fragment is torn down while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        //设置当前激活TAB
        views[activeTab].setOrderType(activeTab);
        // A pager already at item 0 fires no onPageSelected when item 0 is selected again, so the
        // first tab's first fetch is started here. Any other starting tab fetches through the
        // listener when setCurrentItem below selects it.
        if (activeTab == 0) {
            views[activeTab].getList(true);
        }
        viewPager.setCurrentItem(activeTab);
    }

}
