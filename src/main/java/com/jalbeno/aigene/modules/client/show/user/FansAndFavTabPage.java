/*
 * Shows a two-tab pager with a user's follow list first and their fan list second. Each tab is a
 * FansAndFavTabContentPage built from the same target id. The ACTIVE argument picks the opening
 * tab, and B_USER_ID is 0 for the viewer's own lists. Each list is fetched when its tab is first
 * shown and is not fetched again once it has loaded.
 */
package com.jalbeno.aigene.modules.client.show.user;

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

public class FansAndFavTabPage extends CommonBackDelegate {
    public static String ACTIVE = "active_tab";
    public static String B_USER_ID = "user_id";

    private int activeTab = 0;
    private View root = null;
    private int bUserId = 0;

    public FansAndFavTabPage(String title) {
        super(title);
    }

    public static FansAndFavTabPage getInstance(String title,Bundle arguments){
        FansAndFavTabPage fragment = new FansAndFavTabPage(title);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_show_fans_list_tab;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);

        root = view;

        activeTab = getArguments().getInt(ACTIVE);
        bUserId = getArguments().getInt(B_USER_ID);

        String[] tab = new String[]{"关注", "粉丝"};
        final FansAndFavTabContentPage[] pages = new FansAndFavTabContentPage[tab.length];

        for (int i =0;i < tab.length; i++){
            Bundle args = new Bundle();
            // Tab 0 gets type 1 (follow list) and tab 1 gets type 2, which the content page treats
            // as the fan list.
            args.putInt(FansAndFavTabContentPage.TYPE, i + 1);
            args.putInt(FansAndFavTabContentPage.B_USER_ID, bUserId);

            pages[i] = FansAndFavTabContentPage.getInstance(args);
        }



        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tab[position];
            }
        };

        ViewPager viewPager = root.findViewById(R.id.tab_view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = root.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FansAndFavTabContentPage page = pages[position];
                // Once a page has loaded it keeps its rows; only its own pull-to-refresh fetches
                // again.
                if (page.getLoadingStatus()){
                    return;
                }

                page.getList(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOffscreenPageLimit(2);

        pages[activeTab].setDefault(activeTab + 1,bUserId);
        // Follow actions in the list are allowed only on the viewer's own lists (target id 0), and
        // only on the page that opens first.
        pages[activeTab].setAdapterFavStatus(bUserId == 0);

        // Only tab 0 is loaded directly here; when tab 1 opens first, setCurrentItem selects it
        // and the listener above loads it.
        if (activeTab == 0){
            pages[activeTab].getList(true);
        }
        viewPager.setCurrentItem(activeTab);

    }
}
