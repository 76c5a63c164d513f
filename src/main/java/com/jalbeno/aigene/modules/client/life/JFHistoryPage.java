/*
 * Lists the signed-in user's points redemption orders in a vertical list, loaded a page at a time
 * from the order_list endpoint with the user's id and log id. onLazyInitView and pull-to-refresh
 * load page 1 and replace the rows. The adapter's load-more callback advances page and appends.
 * page, loading and isEnd are shared between these callers and the network callbacks, which drop
 * answers for a page the list has since left.
 */
package com.jalbeno.aigene.modules.client.life;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.JFHistoryAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class JFHistoryPage extends CommonBackDelegate {
    private AppPage delegate = (AppPage) BaseConfig.getRootDelegate();
    private int page = 1;
    /**
     * Starts true so the load-more listener does nothing until the first answer arrives.
     */
    private boolean loading = true;
    private boolean isEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> list = new ArrayList<>();
    private JFHistoryAdapter adapter = new JFHistoryAdapter(R.layout.com_jf_history_item, list);

    public JFHistoryPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isEnd lets load-more work again after the previous list had reached its
                // last page.
                page = 1;
                isEnd = false;
                getList(true);
            }
        });

        Resources.Theme theme = getContext().getResources().newTheme();
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        // A transparent vertical divider with a spacing of 5 separates the rows.
        UILinearDivider uiLinearDivider = new UILinearDivider(getContext(), dividerColor, 5, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(uiLinearDivider);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The outstanding request or the known end of the list stops extra requests from
                // the footer.
                if (loading || isEnd) {
                    return;
                }
                // Raised before the request and stepped back if it fails, so the footer's retry asks
                // for the failed page again.
                page++;
                getList(false);
            }
        }, recyclerView);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getList(true);
    }

    private void getList(boolean isRefresh) {
        loading = true;
        // An answer for a page the list has since left (a refresh during a load-more) is dropped.
        final int askedPage = page;

        // The user is read afresh on each request, and its id and log id are always sent.
        User user = BaseConfig.getUser(1);

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());

        Http.get("https://shop.example/api/Goodsintegral/order_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (askedPage != page) return;
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(object.getString("data"), JSONObject.class);
                if (isRefresh) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }
                // has_next 0 marks the last page; any other value re-arms the footer through
                // loadMoreComplete.
                isEnd = object.getInteger("has_next") == 0;
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                loading = false;
                adapter.notifyDataSetChanged();
                // Stops the pull spinner, and also the initial load, once rows are in place.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                // Example: load-more asks for page 2, then a pull resets page to 1; when page 2
                // fails, askedPage 2 differs from 1, so page is not stepped back to 0.
                if (askedPage != page) return;
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A failed refresh keeps page at 1 and leaves the current rows in place.
                if (!isRefresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

        }));
    }

}
