/*
 * Shows the merchant's home tab: the profile nickname as the title, a row of buttons, and the
 * orders with status 1, loaded a page at a time as the list scrolls. onLazyInitView calls getData,
 * which fetches the profile and, on success, resets paging and calls getList(true); once hasInit
 * is set, each later onSupportVisible repeats that chain. getList and the load-more listener share
 * page, loading and isEnd: loading blocks a second load-more while one is running, and isEnd stops
 * paging once the server reports no next page. One click listener serves all the buttons, and
 * tapping a row opens the detail page with that row's JSON.
 */
package com.jalbeno.aigene.modules.merchant.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ScanActivity;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.MerchantOrderListAdapter;
import com.jalbeno.aigene.modules.merchant.MerchantPage;
import com.jalbeno.aigene.modules.merchant.report.ReportListPage;
import com.jalbeno.aigene.modules.merchant.user.MerchantProfilePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class MerchantHomePage extends CommonDelegate {

    private View root = null;
    private AppPage rootPage = (AppPage) BaseConfig.getRootDelegate();
    private ImageView setting = null;

    /**
     * Profile from getData; it is replaced on each successful fetch, and the setting button hands
     * it to the profile page as a JSON string.
     */
    private JSONObject userInfo = null;

    private TextView pageTitle = null;
    private UILoading UIloading = BaseConfig.getMerchantLoading();

    private View scan = null;

    private UIToast toast = BaseConfig.getMerchantToast();

    private View order = null;
    private View report = null;

    /**
     * Set by the first successful profile fetch; after that, each onSupportVisible fetches the
     * profile and the list again.
     */
    private Boolean hasInit = false;

    private RecyclerView recyclerView = null;
    /**
     * Kept in step with the adapter's rows, same items in the same order, so a row tap can look
     * its order up by adapter position.
     */
    private ArrayList<JSONObject> orderList = new ArrayList<>();
    private MerchantOrderListAdapter adapter = new MerchantOrderListAdapter(R.layout.com_order_item, orderList);


    /**
     * 1-based page number sent to order_list; reset to 1 on each profile fetch.
     */
    private int  page      = 1;
    /**
     * True while a list request is running; it starts true, so the footer cannot ask for page 2
     * before page 1 has arrived.
     */
    private boolean  loading   = true;
    /**
     * Set from has_next; once true, the load-more listener asks for nothing more until getData
     * resets it.
     */
    private boolean  isEnd     = false;


    private TextView more = null;

    @Override
    public Object setLayout() {
        return R.layout.page_order_home_tab;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        root = rootView;
        pageTitle = root.findViewById(R.id.pageTitle);

        // The listener compares the clicked view's id with the fields assigned further down; it is
        // built before they are set, which works because clicks only arrive after onBindView has
        // assigned every one of them, more last.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == setting.getId()) {
                    // userInfo is null until getData succeeds, and there is nothing to edit yet.
                    if (userInfo == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("userInfo",  userInfo.toJSONString());
                    rootPage.start(new MerchantProfilePage("个人资料", bundle));
                } else if (v.getId() == scan.getId()) {
                    // The scanner needs the camera and storage read and write; the storage group
                    // is asked for along with these.
                    String[] permissions = new String[]{
                            Permission.READ_EXTERNAL_STORAGE,
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.CAMERA
                    };
                    // hasPermission is also called when only part of the group was granted
                    // (noPermission then tells of the rest); the scanner opens only with all.
                    XXPermissions.with(getSupportActivity())
                            .permission(Permission.Group.STORAGE, permissions)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    if (!all) {
                                        return;
                                    }
                                    Intent startIntent = new Intent(getSupportActivity(), ScanActivity.class);
                                    // Started through the root page with
                                    // MerchantPage.SCAN_REQUEST_CODE, so the scan result comes
                                    // back to the root page, not to this tab.
                                    rootPage.startActivityForResult(startIntent, MerchantPage.SCAN_REQUEST_CODE);
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean never) {
                                    toast.setMessage("未获的相关权限，相关功能将无法使用");
                                    toast.show();
                                }
                            });

                } else if (order.getId() == v.getId()) {
                    // The order button passes ORDER_TYPE 1 and the more link passes 0, both to the
                    // same tab page.
                    Bundle bundle = new Bundle();
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 1);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                } else if (report.getId() == v.getId()) {
                    rootPage.start(new ReportListPage("体检报告"));
                } else if (more.getId() == v.getId()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 0);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                }
            }
        };

        setting = rootView.findViewById(R.id.setting);
        setting.setOnClickListener(onClickListener);

        scan = rootView.findViewById(R.id.scan);
        scan.setOnClickListener(onClickListener);

        order = rootView.findViewById(R.id.order);
        order.setOnClickListener(onClickListener);

        report = rootView.findViewById(R.id.report);
        report.setOnClickListener(onClickListener);

        // The fresh theme only fills getColor's theme argument for the transparent divider colour.
        Resources.Theme theme =  getContext().getResources().newTheme();

        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The divider colour is transparent, so it only spaces rows apart by 15 in
        // UILinearDivider's units.
        int dimenValue = 15;
        UILinearDivider divider = new UILinearDivider(getContext(), getContext().getResources().getColor(R.color.transparent, theme), dimenValue, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
        // Binding the adapter to the list lets it host the empty view and the load-more footer set
        // next.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);

        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!loading && !isEnd) {
                    // page is bumped before the request; a failed load steps it back.
                    page++;
                    getList(false);
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes orderList, which getList fills in step with the adapter's data.
                JSONObject  orderDetail = orderList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable(MerchantOrderDetailPage.ORDER_DETAIL, orderDetail);
                rootPage.start(MerchantOrderDetailPage.getInstance(bundle));
            }
        });

        more = rootView.findViewById(R.id.more);
        more.setOnClickListener(onClickListener);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Makes the first fetch; onSupportVisible fetches only after hasInit is set, so the first
        // showing does not fetch twice.
        getData();
    }

    private void getData() {
        // With no user from getUser(2), nothing is requested and the loading overlay is not shown.
        final User user = BaseConfig.getUser(2);
        if (user != null) {
            UIloading.show();
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user.getUserId());
            requestParams.put("log_id", user.getLogId());
            Http.get("https://api.merchant.example/api/Userssupplier/users_info", requestParams, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    UIloading.dismiss();
                    hasInit = true;

                    // user_info is read as text and parsed into its own object; the setting button
                    // later serialises it again.
                    userInfo = JSONObject.parseObject(jsonObject.getString("user_info"));
                    pageTitle.setText(userInfo.getString("user_nick"));

                    // Each profile fetch starts the list again from page 1 and replaces its rows.
                    page = 1;
                    isEnd = false;
                    getList(true);

                }
                @Override
                public void onFail() {
                    // On failure hasInit stays as it was, so before the first success
                    // onSupportVisible does not retry.
                    UIloading.dismiss();
                }
            }));
        }
    }

    /**
     * Loads the current page of orders with status 1; isRefresh true replaces the shown rows,
     * false appends them, and the caller sets page first.
     */
    public void getList(final boolean isRefresh) {
        User user = BaseConfig.getUser(2);
        if (user != null) {
            loading = true;

            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user.getUserId());
            requestParams.put("log_id", user.getLogId());
            requestParams.put("page", page);
            requestParams.put("order_status", 1);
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
                    // Cleared only once the rows and the footer state are in place, so the
                    // listener cannot ask for another page any earlier.
                    loading = false;
                }
                // A failed load-more steps back to the page it asked for, and the footer offers
                // to ask again.
                @Override
                public void onFail() {
                    loading = false;
                    if (!isRefresh) {
                        page--;
                        adapter.loadMoreFail();
                    }
                }
            }));
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each showing after the first successful fetch reloads the profile and page 1, so orders
        // changed elsewhere show up when the tab comes back.
        if (hasInit) {
            getData();
        }
    }
}
