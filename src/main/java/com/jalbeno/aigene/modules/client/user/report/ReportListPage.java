/*
 * Shows the signed-in user's reports as a paged list with pull-to-refresh and load-more, and opens
 * a report's images in ReportPage when a row is tapped. getList fetches one page: the first
 * display and a refresh ask for page 1 and replace the rows, while load-more bumps page and
 * appends. The fields page, loading and isEnd are shared by the listeners and the response
 * callbacks. reportList is filled in step with the adapter's data, so a tapped position can be
 * looked up in it.
 */
package com.jalbeno.aigene.modules.client.user.report;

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
     * Root delegate used to start ReportPage from a row click.
     */
    private AppPage delegate = (AppPage) BaseConfig.getRootDelegate();

    /**
     * Page number of the latest request, counted from 1 and reset to 1 on refresh.
     */
    private int page = 1;
    /**
     * Starts true so load-more requests are ignored until the first getList response arrives; a
     * failed request clears it too, so paging can go on.
     */
    private boolean loading = true;
    /**
     * Set from the response's has_next; while true, load-more triggers are ignored.
     */
    private boolean isEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;

    /**
     * Cleared and appended alongside the adapter's data, so reportList.get(position) matches the
     * tapped row.
     */
    private ArrayList<JSONObject> reportList = new ArrayList<>();
    private ReportAdapter adapter = new ReportAdapter(R.layout.com_report_item, reportList);

    public ReportListPage(String pageName) {
        super(pageName);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and isEnd lets load-more run again after the last page was
                // reached. An answer still in flight for page 3 then sees requestPage 3 != page 1
                // and is dropped.
                page = 1;
                isEnd = false;

                getList(true);
            }
        });

        // A fresh theme from the app resources, used only to resolve the divider color.
        Resources.Theme theme = getContext().getResources().newTheme();
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        int color = this.getContext().getResources().getColor(R.color.transparent, theme);
        // The divider color is transparent, so rows are separated by a gap of 5 with no visible
        // line.
        UILinearDivider uiLinearDivider = new UILinearDivider(this.getContext(), color, 5, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(uiLinearDivider);

        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 2 came back with has_next 1, so isEnd is false; reaching the end
                // with no request running sets page to 3 and appends. While a request runs, or
                // after the last page, the trigger does nothing.
                if (!loading && !isEnd) {
                    page++;

                    getList(false);
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle args = new Bundle();
                // Passes the row's imgs string, which ReportPage splits on semicolons into image
                // URLs.
                args.putString(ReportPage.REPORT_IMGS, reportList.get(position).getString("imgs"));
                delegate.start(ReportPage.getInstance(args));
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // First load, run once the page is first shown.
        getList(true);
    }

    /**
     * isRefresh true replaces the shown data with the response's page, false appends it; loading
     * is cleared on success and on failure.
     */
    private void getList(final boolean isRefresh) {
        // Blocks further load-more triggers until this request ends.
        loading = true;
        // The page this request asks for; an answer whose page a later refresh has reset is dropped.
        final int requestPage = page;

        // The current user supplies user_id and log_id for the request.
        User user = BaseConfig.getUser(1);

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());

        Http.get("https://app.example/api/Users/report_list", params, (new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (requestPage != page) return;
                // data holds a JSON array of report objects.
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                if (isRefresh) {
                    reportList.clear();
                }
                reportList.addAll(list);
                if (isRefresh) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }

                // has_next 0 means there is no further page; any other value keeps load-more
                // active.
                isEnd = (response.getInteger("has_next") == 0);
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                loading = false;

                adapter.notifyDataSetChanged();

                // Ends the pull-to-refresh spinner; onFail ends it too.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                if (requestPage != page) return;
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (!isRefresh) {
                    // Undoes the increment made by the load-more trigger: a failed page-3 request
                    // leaves page at 2, so the next trigger asks for page 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }
        })));
    }
}
