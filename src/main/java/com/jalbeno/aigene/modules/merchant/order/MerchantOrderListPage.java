/*
 * Lists the merchant's orders a page at a time for one tab, chosen by ORDER_TYPE in the arguments.
 * getList builds the order_list request from page and activeTab and either replaces or appends
 * rows. Swipe-to-refresh, the load-more footer and RefreshOrderList events all go through getList
 * and share page, loading and isEnd. hasLoading records that some page has arrived, for the host
 * to check, and EventBus events reach this page only between onStart and onStop.
 */
package com.jalbeno.aigene.modules.merchant.order;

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
import com.jalbeno.aigene.modules.client.adapter.MerchantOrderListAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.BaseDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantOrderListPage extends CommonDelegate {

    /**
     * Argument key for the tab number; getList maps 1, 2 and 3 to status filters and sends no
     * filter for other values.
     */
    public static String ORDER_TYPE = "order_type";

    private int activeTab = 0;

    private View root = null;
    /**
     * Detail pages are started on the root delegate, not from this page.
     */
    private BaseDelegate delegate = BaseConfig.getRootDelegate();

    /**
     * False until the first successful getList, and nothing here sets it back.
     */
    private boolean hasLoading = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private RecyclerView recyclerView = null;
    /**
     * Holds the same rows as the adapter, in the same order, so a row tap can look its order up by
     * adapter position.
     */
    private ArrayList<JSONObject> orderList = new ArrayList<>();
    private MerchantOrderListAdapter adapter = new MerchantOrderListAdapter(R.layout.com_order_item, orderList);


    private int  page      = 1;
    /**
     * Starts true, so the footer cannot page before a first list request has finished.
     */
    private boolean  loading   = true;
    private boolean  isEnd     = false;

    public static MerchantOrderListPage getInstance(Bundle bundle) {
        MerchantOrderListPage merchantOrderListPage = new MerchantOrderListPage();
        merchantOrderListPage.setArguments(bundle);
        return merchantOrderListPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        root = rootView;

        Bundle bundle = getArguments();
        // This replaces any value set earlier through setOrderType; getList calls made before this
        // point use that earlier value.
        activeTab = bundle.getInt(ORDER_TYPE);

        Resources.Theme theme =  getContext().getResources().newTheme();

        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The divider colour is transparent, so it only spaces rows apart by 15 in
        // UILinearDivider's units.
        int dimenValue = 15;
        UILinearDivider divider = new UILinearDivider(getContext(), getContext().getResources().getColor(R.color.transparent, theme), dimenValue, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);

        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skips the request while one is running or after the last page; page is bumped
                // before the request and stepped back if it fails.
                if (!loading && !isEnd) {
                    page++;
                    getList(false);
                }
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject  orderDetail = orderList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable(MerchantOrderDetailPage.ORDER_DETAIL, orderDetail);
                delegate.start(MerchantOrderDetailPage.getInstance(bundle));
            }
        });

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears isEnd as well, so paging works again after an earlier
                // end.
                page = 1;
                isEnd = false;
                getList(true);
            }
        });
    }

    public Boolean getLoadingStatus() {
        return hasLoading;
    }

    /**
     * Changes the filter for the next getList only; nothing is reloaded here, so the caller must
     * ask for the list.
     */
    public void setOrderType(int activeTab) {
        this.activeTab = activeTab;
    }

    public void getList(final boolean isRefresh) {
        User user = BaseConfig.getUser(2);
        if (user != null) {
            loading = true;

            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user.getUserId());
            requestParams.put("log_id", user.getLogId());
            requestParams.put("page", page);

            // Example: activeTab 3 sends order_status as the text "-1,3,4", while 0 or any value
            // other than 1 to 3 sends no order_status.
            if (activeTab == 1) {
                requestParams.put("order_status", 1);
            } else if (activeTab == 2) {
                requestParams.put("order_status", 2);
            } else if (activeTab == 3) {
                requestParams.put("order_status", "-1,3,4");
            }

            Http.get("https://api.merchant.example/api/Userssupplier/order_list", requestParams, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ArrayList<JSONObject> arrayList = (ArrayList<JSONObject>) JSONObject.parseArray(jsonObject.getString("data"), JSONObject.class);
                    // On refresh orderList is emptied and the adapter takes the new list as its
                    // data; on load-more both append the same rows, so positions still match.
                    if (isRefresh) {
                        orderList.clear();
                    }
                    orderList.addAll(arrayList);
                    if (isRefresh) {
                        adapter.setNewData(arrayList);
                    } else {
                        adapter.addData(arrayList);
                    }
                    Integer has_next = jsonObject.getInteger("has_next");
                    // Example: has_next 0 makes isEnd true, the footer shows the end and the guard
                    // stops paging; any other value readies the footer for the next page.
                    isEnd = (has_next == 0);
                    if (isEnd) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                    loading = false;
                    if (!hasLoading) {
                        hasLoading = true;
                    }
                    // Stops the refresh spinner; onFail stops it too. The tab host asks for the
                    // first page before this page's view is made, so the answer may come before
                    // there is a spinner.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                @Override
                public void onFail() {
                    // A failed load-more steps back to the page it asked for, and the footer
                    // offers to ask again.
                    loading = false;
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // A failed refresh leaves page and the shown rows as they were; only the
                    // spinner is stopped.
                    if (!isRefresh) {
                        page--;
                        adapter.loadMoreFail();
                    }
                }
            }));
        }
    }

    /**
     * Reached when the detail page confirms an order; it runs on the main thread and reloads page
     * 1 as a refresh, replacing the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshOrderList refreshOrderList) {
        page = 1;
        isEnd = false;
        getList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep the calls paired; EventBus
        // throws if an object that is already registered is registered again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marker event with no data; its type alone routes it to onMessageEvent.
     */
    public static class RefreshOrderList {

    }
}
