/*
 * Builds the points-life tab from three stacked rows: a banner row, a row with the user's points
 * score, and a tab row. Each load runs getBanner, which fetches the banner list. For a logged-in
 * user a second request then fetches the score before renderView replaces the rows; a guest gets a
 * prompt string in place of the score. The first load comes from onLazyInitView, and later ones
 * come from pull-to-refresh and from each return to visibility once a first render has happened.
 * The child goods pages reach the tab row's pager through setViewPosition and updateHeight.
 */
package com.jalbeno.aigene.modules.client.life;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.CommonLayoutAdapter;
import com.jalbeno.aigene.modules.client.sign.IndexPage;
import com.jalbeno.aigene.modules.common.SearchPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.jalbeno.library.ui.UILoading;

import java.util.ArrayList;

/**
 * 生活圈
 */
public class LifeTabPage extends CommonDelegate {

    /**
     * The loading overlay is read once, when the fragment is built; the user is read again at
     * every load, so one who logs in later is seen.
     */
    private View                   root              = null;
    private UILoading loading           = BaseConfig.getLoading();
    private RecyclerView           layoutView        = null;
    private ArrayList<LayoutMultipleItem> layoutMultipleItems = new ArrayList<>();
    private CommonLayoutAdapter    layoutAdapter     = null;
    private View signView   = null;
    /**
     * Sign-in and search pages are started through this root delegate rather than through this
     * fragment.
     */
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
    private User user = BaseConfig.getUser(1);

    /**
     * Set only once renderView has run, so onSupportVisible refreshes only after a first render
     * and does not repeat the lazy first load.
     */
    private boolean hasLoading = false;

    private View searchView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    public Object setLayout() {
        return R.layout.page_life;
    }

    @Override
    public void onBindView(Bundle bundle, View view) {
        root = view;

        layoutView = root.findViewById(R.id.layout_frame);
        layoutAdapter = new CommonLayoutAdapter(layoutMultipleItems);

        layoutView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        layoutView.setAdapter(layoutAdapter);

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // A pull reloads with isRefresh true, and that flag is passed down to the tab row.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBanner(true);
            }
        });

        signView = root.findViewById(R.id.goToSign);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootDelegate.start(new IndexPage("签到活动"));
            }
        });

        searchView = root.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootDelegate.start(new SearchPage("搜索", 3));
            }
        });
    }

    /**
     * The items are replaced in renderView, when the answers have come; on failure the old rows
     * stay.
     */
    private void getBanner(boolean isRefresh)
    {
        // The overlay is dismissed as soon as the banner answer arrives, so the score request runs
        // without it.
        loading.show();
        user = BaseConfig.getUser(1);
        RequestParams params = new RequestParams();
        Http.get("https://shop.example/api/index/banner_list/pid/3", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                loading.dismiss();

                // A null user means nobody is logged in; the score request needs the user's ids,
                // so it is skipped.
                if (user != null) {
                    getUserJF(res, isRefresh);
                } else {
                    renderView(res, "登录后查看可兑换积分", isRefresh);
                }
            }

            @Override
            public void onFail() {
                loading.dismiss();
                // The spinner is stopped on each failure path; on success renderView stops it.
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }

    /**
     * This stores the fetched score on the local user row, matched by type 1. If this request
     * fails, the view is not rendered (the old rows stay) and the refresh spinner stops.
     */
    private void getUserJF(JSONObject layoutData, boolean isRefresh)
    {
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());

        Http.get("https://shop.example/api/Signin/index", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The score text is passed as given to the category row.
                String score = res.getString("integral");
                user.setJf(score);
                user.updateAll("type = ?", "1");

                renderView(layoutData, score, isRefresh);
            }

            @Override
            public void onFail() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }

    private void renderView(JSONObject layoutData, String score, boolean isRefresh) {
        ArrayList<JSONObject> cateList = new ArrayList<>();

        // The same list object is handed to the adapter at construction and again to setNewData,
        // so it is cleared and refilled rather than replaced.
        layoutMultipleItems.clear();
        ArrayList<JSONObject> bannerList = (ArrayList<JSONObject>) JSONObject.parseArray(layoutData.getString("data"), JSONObject.class);
        // Each parsed banner is copied one for one into the list the banner row holds.
        for (JSONObject banner: bannerList) {
            cateList.add(banner);
        }

        // Row order is fixed: banner at 0, score at 1, tab at 2.
        layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_BANNER, cateList));
        layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_JF_CATEGORY, score));
        // The tab row receives whether this render came from a refresh.
        layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_JF_TAB, isRefresh));

        layoutAdapter.setNewData(layoutMultipleItems);
        swipeRefreshLayout.setRefreshing(false);

        hasLoading = true;
    }

    /**
     * Both helpers go through the adapter's view pager, so onBindView must have built
     * layoutAdapter first; JFIndexGoods calls them with its own root and position.
     */
    public void setViewPosition(View root, int pos) {
        layoutAdapter.getViewPager().setViewPosition(root, pos);
    }

    public void updateHeight(int pos) {
        layoutAdapter.getViewPager().updateHeight(pos);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The load that runs when the fragment is first shown is not a refresh.
        getBanner(false);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(hasLoading) {
            getBanner(true);
        }
    }
}
