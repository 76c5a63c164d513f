/*
 * Shows a paged two-column goods grid for one category, pet kind and keyword set, read from its
 * arguments. getGoodsList fetches goodsPage: with isNew the answer replaces the list, otherwise it
 * is appended, and has_next decides whether the load-more footer ends. goodsLoading, goodsIsEnd
 * and goodsPage control paging: load-more only advances the page when no request is running and
 * more pages exist, while pull-to-refresh goes back to page 1. The owner calls getGoodsList(true)
 * for the first load and checks getLoadingStatus to avoid loading twice.
 */
package com.jalbeno.aigene.modules.client.physicalExamination;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.GoodsListAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * TabViewPager
 * */
public class GoodsTabViewPager extends CommonDelegate {

    private View root = null;

    // q 查询条件名称
    public static final String Q = "goods_keywords";
    private String q = "";

    // 商品分类
    public static final String CAT_ID = "goods_cat_id";
    private int catId = 0;

    // 宠物宠类型
    public static final String P_ID = "goods_p_id";
    private int pId = 1;

    /**
     * Set true after the first successful answer and never reset; failures leave it false.
     */
    private boolean hasLoading = false;

    private int goodsPage = 1;
    /**
     * Starts true, so load-more cannot fire before the first getGoodsList answer has arrived.
     */
    private boolean goodsLoading = true;
    private boolean goodsIsEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    // 全部商品
    private ArrayList<JSONObject> goodsList = new ArrayList<>();

    /**
     * Created together with the fragment, so the data and adapter outlive a rebuilt view; the
     * adapter is bound to each new RecyclerView in onBindView.
     */
    private GoodsListAdapter goodsListAdapter = new GoodsListAdapter(R.layout.com_goods_item, goodsList);

    /**
     * 获取商品列表页实例对象
     * @param data 初始化数据
     * */
    public static final GoodsTabViewPager getInstance(Bundle data) {
        GoodsTabViewPager goodsTabViewPager = new GoodsTabViewPager();
        goodsTabViewPager.setArguments(data);
        return goodsTabViewPager;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_tab_goods_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {

        root = rootView;

        q = getArguments().getString(Q);

        // A missing CAT_ID reads as 0, which getGoodsList takes as no category filter.
        catId = getArguments().getInt(CAT_ID);
        pId = getArguments().getInt(P_ID);

        Resources.Theme theme = getContext().getResources().newTheme();

        RecyclerView goodsView = rootView.findViewById(R.id.recyclerview);
        goodsView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent, theme));
        goodsView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        goodsView.setAdapter(goodsListAdapter);

        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        // The divider is transparent, so its 15 only adds space between the cells.
        goodsView.addItemDecoration(new UI2GridDivider(getContext(), dividerColor, 15));

        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding must
        // come first.
        goodsListAdapter.bindToRecyclerView(goodsView);
        goodsListAdapter.setEmptyView(R.layout.ui_list_empty);
        goodsListAdapter.setLoadMoreView(new UILoadMoreView());
        goodsListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // Ignored while a request runs or after the last page, so the page number moves by
                // only one per answer. Example: page 2 arrives with has_next 1, so the next
                // load-more asks for page 3.
                if (goodsLoading) return;
                if (goodsIsEnd) return;

                goodsPage += 1;
                getGoodsList(false);

            }
        }, goodsView);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 1 with isNew, so the answer replaces the whole
                // list.
                goodsPage = 1;
                goodsIsEnd = false;

                getGoodsList(true);
            }
        });

    }

    /**
     * 获取商品项
     *
     * @param isNew 从头开始
     * */
    public void getGoodsList(boolean isNew) {

        // Set before the request and cleared only by an answer for the same page, which blocks
        // load-more meanwhile.
        goodsLoading = true;

        // A refresh puts goodsPage back to 1; the answer of a page asked for before it is dropped.
        final int askedPage = goodsPage;

        RequestParams params = new RequestParams();

        params.put("page", goodsPage);

        // catId 0 sends no cat_id, so the server is not asked to filter by category.
        if (catId != 0) {
            params.put("cat_id", catId);
        }

        // An empty q sends no keywords.
        if (!TextUtils.equals(q, "")) {
            params.put("keywords", q);
        }

        params.put("parent_id", pId);

        Http.get("https://shop.example/api/goods/index", params, new Response(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject res) {

                // Example: page 3 is requested, then a refresh sets goodsPage to 1; the page 3
                // answer arrives and is dropped, so it cannot be appended to the new list.
                if (askedPage != goodsPage) return;

                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(res.getString("data"), JSONObject.class);

                if (isNew) {
                    goodsListAdapter.setNewData(list);
                } else {
                    goodsListAdapter.addData(list);
                }

                // has_next equal to 0 marks the last page; the footer then shows its end state and
                // load-more stops.
                goodsIsEnd = res.getInteger("has_next") == 0;

                if (goodsIsEnd) {
                    goodsListAdapter.loadMoreEnd();
                } else {
                    goodsListAdapter.loadMoreComplete();
                }

                goodsLoading = false;

                // Redraws the whole grid after the data change.
                goodsListAdapter.notifyDataSetChanged();

                hasLoading = true;

                // The first answer can come before the pager has given this page its view.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            // On failure the spinner stops and paging is free again; a failed next page is asked
            // for again when its footer is tapped.
            @Override
            public void onFail() {

                // Also dropped when a refresh has changed the page meanwhile.
                if (askedPage != goodsPage) return;

                goodsLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Only a failed next page is rolled back. Example: page 3 fails, goodsPage returns
                // to 2, and the next load-more asks for page 3 again. A failed first page keeps
                // page 1.
                if (!isNew) {
                    goodsPage--;
                    goodsListAdapter.loadMoreFail();
                }

            }
        }));

    }

    /**
     * 获取是否请求过数据
     *
     * @return boolean
     * */
    public boolean getLoadingStatus() {
        // Tells the owner whether this page has ever had a successful answer.
        return hasLoading;
    }

}
