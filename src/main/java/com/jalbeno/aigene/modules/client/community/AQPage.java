/*
 * Shows article categories as tabs over a ViewPager, with one ArticleListPage for each subcategory
 * of the parent chosen in a two-option picker. On lazy init the subcategories of parent 2 are
 * fetched; choosing a picker option stores its value in type and fetches again as a refresh. Each
 * fetched category becomes a map in tabList holding its name and fragment. The pager adapter reads
 * tabList directly, so the list is filled before the adapter is set or notified. Once the tabs are
 * built, the first page loads its articles and switching pages loads the others.
 */
package com.jalbeno.aigene.modules.client.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.PickerBean;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AQPage extends CommonDelegate {

    private View root = null;
    /**
     * Root delegate, used only to pop this page off when back is tapped.
     */
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    private UILoading loading = BaseConfig.getLoading();
    private ImageView back = null;
    private TextView cateName = null;
    private View picker = null;
    /**
     * Parent category id sent as "parent_id"; it starts at 2, the value of the picker's first
     * option.
     */
    private int type = 2;
    private OptionsPickerView pickerView = null;
    private FragmentStatePagerAdapter adapter = null;
    private ViewPager viewPager = null;
    private TabLayout tab = null;
    /**
     * Each entry maps "name" to the tab title and "fragment" to its ArticleListPage; the adapter's
     * count, pages and titles all come from here.
     */
    private ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
    /**
     * Child manager, so the tab fragments belong to this page rather than to its host.
     */
    private FragmentManager fm;

    @Override
    public Object setLayout() {
        return R.layout.page_index_article_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        root = rootView;
        cateName = root.findViewById(R.id.cate_name);
        fm = getChildFragmentManager();
        viewPager = root.findViewById(R.id.tab_view_pager);
        tab = root.findViewById(R.id.tab);
        // The picker is built first because the picker view's click listener, set below, shows it.
        initPicker();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back is assigned just below, before any click can arrive.
                if (view.getId() == back.getId()) {
                    delegate.pop();
                }
            }
        };
        back = root.findViewById(R.id.page_back);
        back.setOnClickListener(onClickListener);
        picker = root.findViewById(R.id.picker);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView.show();
            }
        });
    }

    private void initPicker() {
        final ArrayList<PickerBean> pickerOptions = new ArrayList<>();
        pickerOptions.add(new PickerBean("狗狗", 2));
        pickerOptions.add(new PickerBean("猫猫", 3));
        pickerView = BaseConfig.initOptionsPicker(getContext(), pickerOptions, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                cateName.setText(pickerOptions.get(options1).getPickerViewText());
                // The option's value becomes the parent id: choosing the second option, index 1,
                // sets type to 3.
                type = (Integer) pickerOptions.get(options1).getValue(PickerBean.VALUE);
                // initAdapter adds a new tab selection listener on each build, so the old ones are
                // removed first to keep them from piling up.
                tab.clearOnTabSelectedListeners();
                getTabList(true);
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // First load, with tabList still empty, so nothing needs clearing.
        getTabList(false);
    }

    private void getTabList(boolean isReFresh) {
        loading.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("parent_id", type);
        Http.get("https://app.example/api/index/article_cat_son", requestParams, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loading.dismiss();
                // The categories arrive as a JSON array string under "data".
                ArrayList<JSONObject> info = (ArrayList<JSONObject>) JSONObject.parseArray(data.getString("data"), JSONObject.class);
                initTab(isReFresh, info);
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    private void initTab(boolean isRefresh, ArrayList<JSONObject> dataList) {
        // A refresh drops the old tabs first; otherwise new entries are added after any already
        // there.
        if (isRefresh)
            tabList.clear();
        ArrayList<String> titles = new ArrayList<String>();
        for (JSONObject jsonObject : dataList) {
            Bundle bundle = new Bundle();
            // Each tab's fragment gets its category id under "article_list_cat".
            bundle.putInt("article_list_cat", jsonObject.getInteger("cat_id"));
            HashMap<String, Object> tabMap = new HashMap<>();
            String name = jsonObject.getString("cat_name");
            tabMap.put("name", name);
            titles.add(name);
            tabMap.put("fragment", ArticleListPage.getInstance(bundle));
            tabList.add(tabMap);
        }
        // With no categories no new adapter is built. On a refresh that gives an empty list, the
        // old adapter, which reads tabList, is told that it is now empty, so its tabs go.
        if (tabList.size() > 0) {
            initAdapter(titles);
            // The first page's articles are requested here; the page listener covers the pages the
            // user moves to later.
            ArticleListPage articleListPage = (ArticleListPage) tabList.get(0).get("fragment");
            articleListPage.getArticleList(true);
            viewPager.setCurrentItem(0);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter(ArrayList<String> titles) {
        // A new adapter on every build; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown
        // page resumed.
        adapter = new FragmentStatePagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) tabList.get(position).get("fragment");
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (CharSequence) tabList.get(position).get("name");
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes each notify drop every page and ask getItem again, so
                // fragments replaced in tabList appear.
                return POSITION_NONE;
            }
        };
        // The previous build's page listener goes; setupWithViewPager adds the tab layout's again.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);
        // Each tab gets a custom title view, one per title. The first starts at size 22 as the
        // selected tab, and the rest keep the layout's size until the listener below sets 22 or
        // 16.
        int i = 0;
        int total = titles.size();
        while (i < total) {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.com_tab_item, null);
            TextView textView = customView.findViewById(R.id.tab_title);
            textView.setText(titles.get(i));
            tab.getTabAt(i).setCustomView(customView);
            if (i == 0)
                textView.setTextSize(22);
            ++i;
        }
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = tab.getCustomView().findViewById(R.id.tab_title);
                textView.setTextSize(22);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab.getCustomView().findViewById(R.id.tab_title);
                textView.setTextSize(16);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The limit equals the tab count, so every page stays alive once created.
        viewPager.setOffscreenPageLimit(tabList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ArticleListPage articleListPage = (ArticleListPage) tabList.get(position).get("fragment");
                // Only a page whose getLoadingStatus() returns false is asked to load, with the
                // same true argument used for the first page.
                if (!articleListPage.getLoadingStatus())
                    articleListPage.getArticleList(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
