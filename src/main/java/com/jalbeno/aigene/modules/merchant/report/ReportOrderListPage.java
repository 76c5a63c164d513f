/*
 * Lists order rows fetched from order_goods_can_report_list, with pull-to-refresh and a load-more
 * hook that use the same page, loading and isEnd gates as the report list. Every successful
 * response marks the list as ended, so after one succeeds only a refresh fetches again. Tapping a
 * row serialises the whole row to JSON and opens UploadReport with it under UploadReport.INFO.
 * getLoadingStatus tells callers whether any fetch has succeeded yet.
 */
package com.jalbeno.aigene.modules.merchant.report;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.MerchantOrderListAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.BaseDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class ReportOrderListPage extends CommonBackDelegate {
    private View root = null;
    private BaseDelegate delegate = BaseConfig.getRootDelegate();
    /**
     * Becomes true after the first successful fetch and is never reset. getLoadingStatus returns
     * it.
     */
    private boolean hasLoading = false;

    // 列表
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> orderList = new ArrayList();
    private MerchantOrderListAdapter adapter = new MerchantOrderListAdapter(R.layout.com_order_item, orderList, true);

    private int page = 1;
    /**
     * Starts true, so load-more is ignored until a fetch finishes. It also stays true when no user
     * is logged in, because getList then sends nothing.
     */
    private boolean loading = true;
    private boolean isEnd = false;


    public ReportOrderListPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }


    @Override
    public void onBindView(@Nullable Bundle savedInstanceState,@NonNull View view) {
        super.onBindView(savedInstanceState,view);

        root = view;

        Resources.Theme theme = getContext().getResources().newTheme();
        // 初始化列表控件
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int stroke = getContext().getResources().getColor(R.color.transparent, theme);
        UILinearDivider dividerLine = new UILinearDivider(getContext(), stroke, 15, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerLine);

        // 适配器配置
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Every success sets isEnd, so a load-more can get past these two guards only
                // after a failed fetch, when loading is false and isEnd is still false.
                if (loading) {
                    return;
                }
                if (isEnd) {
                    return;
                }

                page += 1;
                getList(false);
            }
        }, recyclerView);

        // 点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is passed whole as a JSON string. UploadReport reads order_goods_id and
                // order_sn from it.
                JSONObject item = orderList.get(position);
                Bundle arguments = new Bundle();
                arguments.putString(UploadReport.INFO, JSONObject.toJSONString(item));
                delegate.start(UploadReport.getInstance(arguments));
            }
        });

        // 初始化刷新控件
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The isEnd reset here lasts only until the next success, which sets it again.
                page = 1;
                isEnd = false;

                getList(true);
            }
        });

    }

    /**
     * The body is empty, so any call that adds an action view to this page has no effect.
     */
    @Override
    public void setActionView(int actionIcon, View.OnClickListener actionListener) {
    }

    /**
     * True once any fetch has succeeded, even one that returned no rows.
     */
    public Boolean getLoadingStatus() {
        return this.hasLoading;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        getList(true);
    }

    public void getList(boolean isRefresh) {
        // 未登录时不请求
        User user = BaseConfig.getUser(2);
        // Without a user no request is sent, and loading, page and the list keep their current
        // values.
        if (user != null) {
            loading = true;

            // 设置参数
            RequestParams params = new RequestParams();
            params.put("user_id",user.getUserId());
            params.put("log_id",user.getLogId());
            params.put("page",page);

            Http.get("https://shop.example/api/Userssupplier/order_goods_can_report_list", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ArrayList<JSONObject> orders = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                    if (isRefresh) {
                        orderList.clear();
                    }
                    orderList.addAll(orders);
                    if (isRefresh) {
                        adapter.setNewData(orders);
                    }else{
                        adapter.addData(orders);
                    }

                    // Whatever the server returned, the response counts as the whole list: isEnd
                    // is set and the footer shows its end state, so no load-more follows.
                    isEnd = true;
                    adapter.loadMoreEnd();
                    loading = false;

                    if (!hasLoading) {
                        hasLoading = true;
                    }

                    // Stops the refresh spinner once data has been applied; onFail stops it too.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail() {
                    // A failed load-more steps back to the page it asked for, and the footer
                    // offers to ask again.
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isRefresh) {
                        // Example: a load-more that asked for page 2 and failed puts page back to
                        // 1, and the footer can retry it.
                        page -= 1;
                        adapter.loadMoreFail();
                    }
                }
            }));
        }
    }

}
