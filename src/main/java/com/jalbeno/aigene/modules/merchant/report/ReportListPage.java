/*
 * Shows the logged-in supplier's reports as a paged list with pull-to-refresh and
 * scroll-to-load-more, fetched from report_list. onBindView wires the widgets, onLazyInitView
 * starts the first fetch, and getList serves all three triggers. The shared fields page, loading
 * and isEnd gate the fetching: refresh resets page to 1, and load-more advances it only when no
 * request is in flight and the server has not reported the end. Tapping a row opens ReportPage
 * with that row's imgs string.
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
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.ReportAdapter;
import com.jalbeno.aigene.modules.common.ReportPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class ReportListPage extends CommonBackDelegate {
    /**
     * Root page on which a tapped report's ReportPage is started.
     */
    private AppPage delegate = (AppPage) BaseConfig.getRootDelegate();

    /**
     * 1-based page number sent with every request. Only a refresh (back to 1), a load-more (+1)
     * and a failed load-more (-1) change it.
     */
    private int page = 1;
    /**
     * Starts true, so load-more triggers that arrive before the first response are ignored.
     * getList sets it true before sending, and both callbacks clear it.
     */
    private boolean loading = true;
    /**
     * Set from the server's has_next flag. Once it is true, load-more stops asking until a refresh
     * clears it.
     */
    private boolean isEnd = false;

    // 列表
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    /**
     * Receives the same rows as the adapter, in the same order, so a click position can index it
     * directly.
     */
    private ArrayList<JSONObject> reportList = new ArrayList();
    private ReportAdapter adapter = new ReportAdapter(R.layout.com_report_item, reportList);

    public ReportListPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState,@NonNull View view) {
        super.onBindView(savedInstanceState,view);

        // 初始化刷新控件
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and isEnd first makes the refresh ask for page 1 and re-enables
                // load-more after the list had reached its end.
                page = 1;
                isEnd = false;

                getList(true);
            }
        });

        Resources.Theme theme = getContext().getResources().newTheme();

        // 初始化列表控件
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int stroke = getContext().getResources().getColor(R.color.transparent, theme);
        UILinearDivider dividerLine = new UILinearDivider(getContext(), stroke, 5, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerLine);

        // 适配器配置
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with page 2 shown and has_next 1, reaching the bottom asks for page 3.
                // A second trigger while that request is still running is dropped here, without
                // touching page.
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
                // The position indexes reportList, which lines up with the adapter rows because
                // both are cleared and filled with the same items.
                JSONObject item = reportList.get(position);

                Bundle arguments = new Bundle();
                arguments.putString(ReportPage.REPORT_IMGS, item.getString("imgs"));
                delegate.start(ReportPage.getInstance(arguments));
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The first fetch waits for lazy initialisation instead of running in onBindView. It uses
        // refresh semantics with page still at 1.
        getList(true);
    }

    private void getList(boolean isRefresh) {
        loading = true;
        // 获取用户信息
        User user = BaseConfig.getUser(2);
        // 设置参数
        RequestParams params = new RequestParams();
        params.put("page",page);
        params.put("user_id",user.getUserId());
        params.put("log_id", user.getLogId());
        // 发送请求
        Http.get("https://shop.example/api/Userssupplier/report_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The data field holds a JSON array of report rows. The parsed list is cast to
                // ArrayList for addAll and the adapter calls.
                ArrayList<JSONObject> reports = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                // On refresh the old rows are dropped and the adapter takes the new page as its
                // whole data. On load-more the rows are appended to both lists.
                if (isRefresh) {
                    reportList.clear();
                }
                reportList.addAll(reports);
                if (isRefresh) {
                    adapter.setNewData(reports);
                }else{
                    adapter.addData(reports);
                }

                // A has_next of 0 marks the last page: the footer shows its end state and isEnd
                // blocks further load-more. Any other value completes this load, so the next
                // scroll to the bottom fetches page + 1.
                int hasNext = response.getInteger("has_next");
                isEnd = hasNext == 0;
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                loading = false;

                adapter.notifyDataSetChanged();
                // Stops the refresh spinner whether the fetch came from a swipe, from load-more or
                // from the first load; onFail stops it too.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                // A failed load-more steps back to the page it asked for, and the footer offers
                // to ask again.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (!isRefresh) {
                    // Example: a load-more for page 3 fails, so page returns to 2, and the retry
                    // offered by the footer raises it to 3 again before asking.
                    page -= 1;
                    adapter.loadMoreFail();
                }
            }
        }));
    }
}
