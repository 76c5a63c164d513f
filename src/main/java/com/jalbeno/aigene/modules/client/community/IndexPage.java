/*
 * Builds the community home screen as a single-column list of typed sections and fills it from one
 * home-data request. Each answer clears the shared layoutMultipleItems list and rebuilds it in a
 * fixed order: banner, four local category shortcuts, a middle ad, the article title, the
 * articles, the featured title and the featured-content block. It then tells CommonLayoutAdapter
 * to redraw. The first load runs lazily when the fragment is first shown. Later loads come from
 * pull-to-refresh or, after a RefreshPage event, from the next time the page becomes visible. The
 * sign-in entry and the search entry open other pages on the root delegate.
 */
package com.jalbeno.aigene.modules.client.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.CommonLayoutAdapter;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.modules.common.SearchPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.jalbeno.library.ui.UILoading;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *@description 社区主页
 */
public class IndexPage extends CommonDelegate {
    private View root = null;
    /**
     * Loading indicator from BaseConfig; it is shown for each request and dismissed on both
     * success and failure.
     */
    private UILoading loading = BaseConfig.getLoading();
    private RecyclerView layoutView = null;
    /**
     * Section rows read by layoutAdapter; each successful answer clears and refills them, so only
     * the latest response is shown.
     */
    private ArrayList<LayoutMultipleItem> layoutMultipleItems = new ArrayList<>();
    private CommonLayoutAdapter layoutAdapter = null;
    /**
     * Labels for the category shortcuts; their positions match cateIcons.
     */
    private String[] cateNames = {"知识库", "问诊", "爱秀", "体检"};
    private int[] cateIcons = {R.drawable.zs, R.drawable.wz, R.drawable.ax, R.drawable.tj};
    /**
     * Index 0 titles the article section and index 1 titles the featured section.
     */
    private String[] titleText = {"养宠知识", "精选内容"};
    private View signView = null;
    private AppPage rootDelegate = (AppPage)BaseConfig.getRootDelegate();
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private View searchView = null;
    /**
     * Set by a RefreshPage event and cleared only after a successful load; onSupportVisible reads
     * it.
     */
    private Boolean needRefresh = false;

    @Override
    public Object setLayout() {
        return R.layout.page_community;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;
        layoutView = root.findViewById(R.id.layout_frame);
        layoutAdapter = new CommonLayoutAdapter(layoutMultipleItems);
        // A grid with span count 1 lays the sections out as one full-width column.
        layoutView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        layoutView.setAdapter(layoutAdapter);
        //下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, and that value reaches the featured-content
                // section.
                getHomeList(true);
            }
        });
        //点击签到
        signView = view.findViewById(R.id.goToSign);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign page is opened only for a logged-in user; without one, the login page
                // opens instead.
                User user = BaseConfig.getUser(1);
                if (user != null) {
                    rootDelegate.start(new com.jalbeno.aigene.modules.client.sign.IndexPage("签到活动"));
                } else {
                    rootDelegate.start(new LoginPage());
                }
            }
        });
        //跳转到搜索
        searchView = view.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入搜索
                rootDelegate.start(new SearchPage("搜索", 1));
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load passes false, so the featured section is told this is not a refresh.
        getHomeList(false);
    }

    /**
     * 获取首页数据
     */
    private void getHomeList(boolean isRefresh) {
        // Shown before the request; both callbacks dismiss it.
        loading.show();
        RequestParams requestParams = new RequestParams();
        User user = BaseConfig.getUser(1);
        if(user != null) {
            requestParams.put("user_id", user.getUserId());
            requestParams.put("log_id", user.getLogId());
        }
        Http.get("https://petcare.example/api/index/index", requestParams, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Cleared before rendering so that a repeated load does not append a second copy
                // of every section.
                layoutMultipleItems.clear();
                loading.dismiss();
                renderView(jsonObject);
                // Cleared only here, so a failed refresh leaves the flag set and the next
                // onSupportVisible tries again.
                needRefresh = false;
            }

            @Override
            public void onFail() {
                // On failure the previous sections stay on screen and the spinner stops.
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            }

            private void renderView(JSONObject jsonObject) {
                // banner
                ArrayList<JSONObject> bannerList = new ArrayList<>();
                // Banner entries are copied into an ArrayList that becomes the banner section's
                // data.
                for (JSONObject object : JSONObject.parseArray(jsonObject.getString("index_banner_list"), JSONObject.class)) {
                   bannerList.add(object);
                }
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_BANNER, bannerList));
                // 分类
                ArrayList<HashMap<String, Object>> layoutCategoryList = new ArrayList<>();
                int cateNamesLength = cateNames.length;
                // cateNames and cateIcons are matched by index, so both arrays must keep the
                // same length and order; "type" is that index, 0 to 3.
                for(int i = 0; i < cateNamesLength; i++) {
                    HashMap<String, Object> cateItem = new HashMap<>();
                    cateItem.put("name", cateNames[i]);
                    cateItem.put("icon", cateIcons[i]);
                    cateItem.put("type", i);
                    layoutCategoryList.add(cateItem);
                }
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_CATEGORY, layoutCategoryList));
                // 中间展示区
                JSONObject indexBannerMiddle = JSONObject.parseObject(jsonObject.getString("index_banner_middle"));
                indexBannerMiddle.put("tag", "home-add-pet");
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_STATIC_AD_REMOTE, indexBannerMiddle));
                // 展示标题，type: 0 文章, 1 视频
                HashMap<String, Object> articleTitle = new HashMap<>();
                articleTitle.put("name", titleText[0]);
                articleTitle.put("type", 0);
                articleTitle.put("tag", "home-article");
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_SPLIT_TITLE, articleTitle));
                // 文章展示区
                ArrayList<JSONObject> articleList = (ArrayList<JSONObject>) JSONObject.parseArray(jsonObject.getString("index_article_list"), JSONObject.class);
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_ARTICLE, articleList));
                // 展示标题，type: 0 文章, 1 视频
                HashMap<String, Object> videoTitle = new HashMap<>();
                videoTitle.put("name", titleText[1]);
                videoTitle.put("type", 1);
                videoTitle.put("tag", "home-video");
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_SPLIT_TITLE, videoTitle));
                // 精选内容区，传入是否为刷新
                // Passing the refresh flag lets the featured section decide for itself whether to
                // reload its content.
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_VIDEO_LIST, isRefresh));
                //刷新列表
                layoutAdapter.notifyDataSetChanged();
                //刷新状态
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPage(IndexPage.RefreshPage event) {
        // The event only records the request; the reload waits for onSupportVisible, so a hidden
        // page does not fetch.
        needRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so a RefreshPage posted while this page is stopped is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Example: another page posts RefreshPage while this page is still started; when the user
        // comes back, needRefresh is true and getHomeList(true) runs.
        if (needRefresh) {
            this.getHomeList(true);
        }
    }

    /**
     * Empty marker event; receiving it makes the next visible moment reload the home data.
     */
    public static class RefreshPage {}

}
