/*
 * Hosts the five order tabs in a ViewPager linked to a TabLayout, with one OrderListPage per tab,
 * and opens on the tab given by the ORDER_TYPE argument. Each child page is created once with its
 * index as argument, or taken back from the child fragment manager after a restore. A tab loads
 * for the first time when it is selected; once that page reports that it has loaded, later
 * selections skip the load.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.google.android.material.tabs.TabLayout;

public class OrderListTabPage extends CommonBackDelegate {


    public static String ORDER_TYPE = "order_type";

    private int activeTab = 0;

    private View root = null;

    public static OrderListTabPage getInstance(Bundle bundle){
        OrderListTabPage page = new OrderListTabPage("我的订单");
        page.setArguments(bundle);
        return  page;
    }

    public OrderListTabPage(String title){
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_order_list_tab;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        root = view;
        // Must be 0 to 4, because views is indexed by it below.
        activeTab = getArguments().getInt(ORDER_TYPE);

        final String[] tabs = new String[]{"全部", "待付款", "待使用", "已使用", "退款/关闭"};
        final OrderListPage[] views = new OrderListPage[5];
        for (int i=0; i<tabs.length; i++ ){
            Bundle bundle = new Bundle();
            bundle.putInt(OrderListPage.ORDER_TYPE, i);
            // After a restore the child manager holds the old tab pages, which the pager takes
            // back by their tags without calling getItem; those are the ones kept then.
            OrderListPage listPage = (OrderListPage) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_view_pager + ":" + i);
            if ( listPage == null ){
                listPage = OrderListPage.getInstance(bundle);
            }
            views[i] = listPage;
        }

        final FragmentManager fm = getChildFragmentManager();
        // With this behavior only the current page is resumed and the others stop at started,
        // which is still far enough for their EventBus registration in onStart.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Returns the page built above; the pager calls this only for a position that has
                // no fragment under its tag yet.
                return views[position];
            }
            @Override
            public int getCount() {
                return tabs.length;
            }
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
                OrderListPage page = views[position];
                // Selecting a tab again does not reload it once its first answer has arrived;
                // pull-down or the refresh event are then the ways to reload.
                if (page.getLoadingStatus()){
                    return;
                }
                page.getList(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 常驻虚拟内存
        viewPager.setOffscreenPageLimit(5);
        // The chosen page gets its type now, since the getList call below can run before that
        // page's onBindView reads its argument.
        views[activeTab].setOrderType(activeTab);
        // 设置默认展示页面
        if ( activeTab == 0 ){
            // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so tab 0 is
            // loaded here; any other tab loads through onPageSelected when setCurrentItem moves to
            // it.
            views[activeTab].getList(true);
        }
        viewPager.setCurrentItem(activeTab);

    }
}
