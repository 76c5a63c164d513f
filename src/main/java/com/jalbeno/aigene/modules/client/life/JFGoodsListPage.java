/*
 * Shows a two-column grid of points-redeemable items from the Goodsintegral index endpoint, loaded
 * a page at a time. Results are filtered by an optional keyword and, when the IS_BEST argument is
 * 1, by the best flag. onLazyInitView loads the first page, and the adapter's load-more callback
 * advances page and appends. page, loading and isEnd are shared with the network callbacks, so
 * that one request runs at a time and loading stops at the last page. Both calls made here pass
 * false, so every page, the first included, is appended to the adapter.
 */
package com.jalbeno.aigene.modules.client.life;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.JFGoodsListAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class JFGoodsListPage extends CommonBackDelegate {

    /**
     * Argument keys for the search keyword and the best-only flag, read in onBindView.
     */
    public static final String Q = "jf_goods_keywords";
    public static final String IS_BEST = "jf_goods_best";
    private String q = "";
    /**
     * 0 when the argument is absent, and only the value 1 adds the is_best filter to the request.
     */
    private int isBest = 0;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> list = new ArrayList<>();
    private JFGoodsListAdapter adapter = new JFGoodsListAdapter(R.layout.com_jf_goods_item, list);
    private int page = 1;
    /**
     * Starts true so load-more does nothing until the first page has answered.
     */
    private boolean loading = true;
    private boolean isEnd = false;


    public static final JFGoodsListPage getInstance(Bundle bundle) {
        JFGoodsListPage page = new JFGoodsListPage("");
        page.setArguments(bundle);
        return page;
    }

    public static final JFGoodsListPage getInstance(String title, Bundle bundle) {
        JFGoodsListPage page = new JFGoodsListPage(title);
        page.setArguments(bundle);
        return page;
    }

    public JFGoodsListPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        q = getArguments().getString(Q);
        // getInt returns 0 for a missing key, so the list is unfiltered by default.
        isBest = getArguments().getInt(IS_BEST);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // The divider colour is resolved against a fresh theme; the divider uses 15 as its
        // spacing.
        int dividerColor = getResources().getColor(R.color.transparent, getResources().newTheme());
        UI2GridDivider divider = new UI2GridDivider(getContext(), dividerColor, 15);
        recyclerView.addItemDecoration(divider);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Footer scrolls are ignored while a request is outstanding or after the server
                // reported no next page.
                if (loading || isEnd) {
                    return;
                }
                // Raised before the request and stepped back if it fails, so the footer's retry asks
                // for the failed page again.
                page++;
                getData(false);
            }
        }, recyclerView);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // With page at 1 and an empty list, appending the first answer shows the same rows as
        // replacing would.
        getData(false);
    }

    public void getData(boolean isRefresh) {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("keywords", q);

        // The is_best parameter is sent only for the best-only list and is left out otherwise.
        if (isBest == 1) {
            params.put("is_best", 1);
        }

        Http.get("https://shop.example/api/Goodsintegral/index", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(object.getString("data"), JSONObject.class);
                if (isRefresh) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }
                // has_next 0 ends paging and shows the end footer; any other value lets the footer
                // trigger the next page.
                isEnd = object.getInteger("has_next") == 0;
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                loading = false;
            }

            @Override
            public void onFail() {
                // The flag is cleared on failure too, or no further load-more could ever start.
                loading = false;
                if (!isRefresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

        }));
    }

}
