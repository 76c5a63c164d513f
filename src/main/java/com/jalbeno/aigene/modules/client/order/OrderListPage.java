/*
 * Shows one tab of the user's orders as a paged list with pull-to-refresh, and tapping an order
 * opens its detail page. getList asks the order-list endpoint for the current page, filtered by
 * the tab index, and then either replaces the rows (refresh) or appends them (load more). The
 * fields page, loading and isEnd are shared by the swipe, load-more and event paths. Load-more
 * waits for the last answer, stops at the last page and walks page back when it fails. While the
 * page is started, a RefreshOrderList event posted on EventBus reloads page 1.
 */
package com.jalbeno.aigene.modules.client.order;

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
import com.jalbeno.aigene.modules.client.adapter.OrderListAdapter;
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

public class OrderListPage extends CommonDelegate {

    /**
     * Argument key for the tab index, which getList turns into an order_status filter.
     */
    public static String ORDER_TYPE = "order_type";

    private int activeTab = 0;

    private View root = null;

    /**
     * Detail pages are started on the root delegate from BaseConfig, not on this tab page.
     */
    private BaseDelegate delegate = BaseConfig.getRootDelegate();

    /**
     * Becomes true after the first successful answer and never goes back to false; the tab page
     * reads it to skip reloading a tab that already has data.
     */
    private boolean hasLoading = false;

    private RecyclerView recyclerView = null;

    /**
     * Holds the rows in the order shown, so the click handler can index it by adapter position.
     */
    private ArrayList<JSONObject> orderList = new ArrayList<>();

    private OrderListAdapter adapter = new OrderListAdapter(R.layout.com_order_item, orderList);

    /**
     * 1-based number of the last page asked for; it is raised before a load-more and lowered again
     * if that load-more fails.
     */
    private int page = 1;

    /**
     * Starts true, so load-more requests are ignored until the first answer or failure of getList
     * clears it.
     */
    private boolean loading = true;

    /**
     * Set from has_next on each answer; it blocks load-more until a refresh or a RefreshOrderList
     * event resets it.
     */
    private boolean isEnd = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    public static OrderListPage getInstance(Bundle bundle){
        OrderListPage page = new OrderListPage();
        page.setArguments(bundle);
        return  page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;
        // The argument is read again here, so any value set earlier through setOrderType is
        // replaced; the tab page gives both the same index.
        activeTab = getArguments().getInt(ORDER_TYPE);
        Resources.Theme colorTheme = getContext().getResources().newTheme();
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(adapter);
        // The divider is transparent, so it only adds a gap of 15 between items.
        int dividerColor = this.getContext().getResources().getColor(R.color.transparent, colorTheme);
        UILinearDivider uiLinearDivider = new UILinearDivider(
                this.getContext(),
                dividerColor,
                15,
                LinearLayoutManager.VERTICAL
        );
        recyclerView.addItemDecoration(uiLinearDivider);
        // Binding first gives the adapter the RecyclerView it needs to inflate the empty-view
        // layout by id on the next line.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skips the request while one is in flight or after the last page. Example: with
                // page 2 loaded and has_next not 0, reaching the bottom asks for page 3; if that
                // fails, onFail sets page back to 2.
                if ( loading || isEnd ){
                    return;
                }
                page = page + 1;
                getList(false);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the adapter, so this lookup depends on orderList holding the
                // same rows in the same order.
                JSONObject object = orderList.get(position);
                Bundle bundle = new Bundle();
                // The whole row object goes to the detail page as its argument.
                bundle.putSerializable(OrderDetailPage.ORDER_DETAIL, object);
                delegate.start(OrderDetailPage.getInstance(bundle));
            }
        });

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重置页面加载状态 - 在下拉刷新的时候
                page = 1;
                isEnd = false;
                // true makes the answer replace the rows instead of being appended.
                getList(true);
            }
        });
    }

    /**
     * Lets the tab page skip a reload when this tab is selected again.
     */
    public Boolean getLoadingStatus(){
        return hasLoading;
    }

    /**
     * Lets the tab page set the filter before this page's view exists, because the first getList
     * call can run before onBindView.
     */
    public void setOrderType(int type){
        activeTab = type;
    }

    /**
     * Does nothing when BaseConfig has no user; in that case loading keeps its old value and the
     * spinner is not cleared.
     */
    public void getList( boolean refresh ){
        User user = BaseConfig.getUser(1);
        if ( user != null ){
            loading = true;
            // A refresh puts page back to 1; the answer of a page asked for before it is dropped.
            final int askedPage = page;
            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("page", page);
            // Tab 0 sends no order_status, so it gets no status filter. Tabs 1, 2 and 3 send 0, 1
            // and 2, and tab 4 sends the list "-1,3,4" as one string.
            if ( activeTab == 1 ){
                params.put("order_status", 0);
            }
            if ( activeTab == 2 ){
                params.put("order_status", 1);
            }
            if ( activeTab == 3 ){
                params.put("order_status", 2);
            }
            if ( activeTab == 4 ){
                params.put("order_status", "-1,3,4");
            }
            Http.get("https://app.example/api/users/order_list", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if ( askedPage != page ){
                        return;
                    }
                    // order_list arrives as a JSON array string and is parsed into one JSONObject
                    // per order.
                    ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("order_list"), JSONObject.class);
                    // On refresh orderList is emptied first, so after addAll it holds only this
                    // page, which matches what setNewData shows.
                    if ( refresh ){
                        orderList.clear();
                    }
                    orderList.addAll(list);
                    if ( refresh ){
                        adapter.setNewData(list);
                    }else{
                        adapter.addData(list);
                    }
                    // A has_next of 0 marks the last page, and any other value keeps load-more on.
                    // Example: has_next 0 on page 3 calls loadMoreEnd, and later scrolls to the
                    // bottom are ignored.
                    isEnd = response.getInteger("has_next") == 0;
                    if ( isEnd ){
                        adapter.loadMoreEnd();
                    }else{
                        adapter.loadMoreComplete();
                    }
                    loading = false;
                    // Set only on success, so a tab whose first load failed is loaded again the
                    // next time it is selected.
                    if ( !hasLoading ){
                        hasLoading = true;
                    }
                    // The first answer can come before the tab page has its view.
                    if ( swipeRefreshLayout != null ){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFail() {
                    if ( askedPage != page ){
                        return;
                    }
                    loading = false;
                    if ( swipeRefreshLayout != null ){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // A failed refresh leaves page at 1. A failed load-more undoes the increment,
                    // so the next attempt asks for the same page again.
                    if ( !refresh ){
                        page = page - 1;
                        adapter.loadMoreFail();
                    }
                }
            }));
        }
    }

    // 刷新订单列表数据
    public static class RefreshOrderList{ }
    /**
     * Runs on the main thread, so it can touch the adapter and the swipe view; it does the same
     * reset and reload as a pull-down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshOrderList obj) {
        // 重置页面加载状态
        page = 1;
        isEnd = false;
        getList(true);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a page that is stopped when the event is
        // posted does not reload.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
