/*
 * Shows the article knowledge base as tabs, one for each subcategory of the parent type chosen in
 * a two-option picker. getTabList asks the server for the children of type. initTab turns each
 * child into an ArticleListPage fragment held in tabList, which the pager adapter, the tab titles
 * and the page listener all read by position. initAdapter builds a new pager adapter each time,
 * styles the custom tab views and fetches a tab's list the first time that tab is selected;
 * initTab fetches the first tab straight away. Choosing another picker option changes type and
 * runs the whole chain again.
 */
package com.jalbeno.aigene.modules.client.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

/**
 * 知识库首页
 */
public class KnowledgePage extends CommonDelegate {
    private View root = null;
    /**
     * Shared loading indicator, shown while subcategories are fetched.
     */
    private UILoading loading = BaseConfig.getLoading();
    /**
     * Delegate from BaseConfig.getRootDelegate(); the back button pops it.
     */
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    private ImageView back = null;
    private TextView cateName = null;
    private View picker = null;
    // 文章类型 4-犬类知识 5-猫类知识
    private int type = 4;
    /**
     * Built by initPicker during onBindView, before the picker's click listener exists.
     */
    private OptionsPickerView pickerView = null;
    private ViewPager viewPager = null;
    private TabLayout tab = null;
    /**
     * Null until the first non-empty answer; each non-empty answer replaces it with a new
     * instance.
     */
    private FragmentStatePagerAdapter adapter;
    /**
     * One map per tab, holding "name" for the title and "fragment" for its ArticleListPage; the
     * index equals the tab and page position.
     */
    private ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
    /**
     * Child fragment manager, so the tab fragments belong to this page.
     */
    private FragmentManager fm;

    @Override
    public Object setLayout() {
        return R.layout.page_index_article_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;
        cateName = root.findViewById(R.id.cate_name);
        fm = getChildFragmentManager();
        viewPager = view.findViewById(R.id.tab_view_pager);
        tab = view.findViewById(R.id.tab);
        // 配置选择picker
        initPicker();
        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a view with the back button's id pops the page.
                if (v.getId() == back.getId()) {
                    delegate.pop();
                }
            }
        };
        back = root.findViewById(R.id.page_back);
        back.setOnClickListener(backClick);
        picker = view.findViewById(R.id.picker);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.show();
            }
        });
    }

    private void initPicker() {
        ArrayList<PickerBean> pickerOptions = new ArrayList<>();
        // The values 4 and 5 become type, the parent_id sent for subcategories.
        pickerOptions.add(new PickerBean("狗狗", 4));
        pickerOptions.add(new PickerBean("猫猫", 5));
        pickerView = BaseConfig.initOptionsPicker(getContext(), pickerOptions,  new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes pickerOptions; the label and the type change together.
                cateName.setText(pickerOptions.get(options1).getPickerViewText());
                type = (Integer) pickerOptions.get(options1).getValue(PickerBean.VALUE);
                // Clears the previous build's tab listeners so initAdapter does not stack a second
                // text-size listener.
                tab.clearOnTabSelectedListeners();
                getTabList(true);
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load uses the default type of 4.
        getTabList(true);
    }

    /**
     * 获取知识库tab的分类
     */
    private void getTabList(boolean isReFresh) {
        loading.show();
        RequestParams requestParams = new RequestParams();
        // parent_id is the chosen type; the response's data field lists its child categories.
        requestParams.put("parent_id", type);
        Http.get("https://petcare.example/api/index/article_cat_son", requestParams, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loading.dismiss();
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(jsonObject.getString("data"), JSONObject.class);
                // On failure the current tabs are left as they are.
                initTab(isReFresh, list);
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    /**
     * 创建tab
     * @param isRefresh boolean值
     * @param list 分类数据
     * */
    private void initTab(boolean isRefresh, ArrayList<JSONObject> list) {
        // A response with no subcategories empties tabList; the previous adapter, which reads it,
        // is told below, so its tabs go.
        tabList.clear();
        // 加载新的数据
        ArrayList<String> titleList = new ArrayList<>();
        // Example: data with two entries gives two fragments and two titles in the same order, at
        // positions 0 and 1.
        for(JSONObject object: list) {
            Bundle bundle = new Bundle();
            // Only the category id is passed, so the child's CATE_NAME lookup finds nothing.
            bundle.putInt(ArticleListPage.CATE_ID, object.getInteger("cat_id"));
            HashMap<String, Object> item = new HashMap<>();
            // This local variable shadows the TextView field of the same name.
            String cateName = object.getString("cat_name");
            item.put("name", cateName);
            titleList.add(cateName);
            item.put("fragment", ArticleListPage.getInstance(bundle));
            tabList.add(item);
        }
        if(tabList.size() > 0) {
            initAdapter(titleList);
            // 首个文章列表请求
            ArticleListPage articleListPage = (ArticleListPage) tabList.get(0).get("fragment");
            // Selecting page 0 while it is already current fires no onPageSelected, so the first
            // tab is fetched here with a refresh that replaces its rows.
            articleListPage.getArticleList(true);
            viewPager.setCurrentItem(0);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化Adapter
     * @param titleList 标题
     * */
    private void initAdapter(ArrayList<String> titleList) {
        // With this behavior, only the current page's fragment is moved to the resumed state.
        adapter = new FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which
                // is what lets an empty answer clear the old tabs.
                return POSITION_NONE;
            }
        };
        // The previous build's page listener goes; setupWithViewPager adds the tab layout's again.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);
        // setupWithViewPager has made one tab per page, so getTabAt(i) exists for each title.
        int titleListLength = titleList.size();
        for(int i = 0; i < titleListLength; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.com_tab_item, null);
            TextView title = view.findViewById(R.id.tab_title);
            title.setText(titleList.get(i));
            tab.getTabAt(i).setCustomView(view);
            // Tab 0 starts selected and the listener below is added afterwards, so its larger size
            // is set here.
            if(0 == i) {
                title.setTextSize(22);
            }
        }
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView title = tab.getCustomView().findViewById(R.id.tab_title);
                // A selected tab's title is 22 and an unselected one is 16.
                title.setTextSize(22);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView title = tab.getCustomView().findViewById(R.id.tab_title);
                title.setTextSize(16);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The limit equals the tab count, so every created tab fragment is kept; for example, with
        // 5 tabs the limit is 5 and loaded lists stay without a refetch.
        viewPager.setOffscreenPageLimit(tabList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ArticleListPage articleListPage = (ArticleListPage) tabList.get(position).get("fragment");
                // A tab is fetched only before its first successful answer. Example: selecting tab
                // 2 the first time fetches it, and selecting it again later finds hasLoading true
                // and skips the fetch.
                if(!articleListPage.getLoadingStatus()) {
                    articleListPage.getArticleList(true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
