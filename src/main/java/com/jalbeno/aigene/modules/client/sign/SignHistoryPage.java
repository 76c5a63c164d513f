/*
 * Lists the user's point history page by page, under a header showing the total passed in by the
 * sign-in page. onBindView reads that total, builds the list with its load-more listener, and
 * wires a button that switches the home screen to another tab. onLazyInitView loads page 1 through
 * getList when the page is first shown. getList shows the loading overlay, requests one page,
 * replaces or appends the rows, and updates isEnd; page, loading and isEnd then gate further
 * load-more requests.
 */
package com.jalbeno.aigene.modules.client.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.adapter.JFAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.jalbeno.library.ui.UILoading;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class SignHistoryPage extends CommonBackDelegate {

    /**
     * Argument key for the points total. IndexPage puts it, and this page shows it in the header.
     */
    public static final String JF = "jf_info";
    private UILoading UIloading = BaseConfig.getLoading();
    private User user = BaseConfig.getUser(1);
    private int jf = 0;

    private ArrayList<JSONObject> list = new ArrayList<>();
    private RecyclerView recyclerView = null;
    private JFAdapter adapter = null;
    private int page = 1;
    /**
     * Starts true, so load-more is ignored until the first request has ended.
     */
    private boolean loading = true;
    private boolean isEnd = false;

    private TextView goto_life = null;

    /**
     * The root page and the home tab fragments are looked up once, when this page object is
     * created, and the goto_life button uses them.
     */
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    private CommonDelegate tabDelegate = BaseConfig.getTabDelegate();
    private HomeTab homeTab = tabDelegate.findChildFragment(HomeTab.class);
    private HomeTabBar homeTabBar = tabDelegate.findChildFragment(HomeTabBar.class);

    public SignHistoryPage(String title) {
        super(title);
    }

    public static final SignHistoryPage getInstance(Bundle bundle) {
        SignHistoryPage page = new SignHistoryPage("积分明细");
        page.setArguments(bundle);
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_jf_history;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);
        // If the argument is absent, getInt returns 0 and the header shows 0.
        jf = getArguments().getInt(JF);
        TextView jf_value = root.findViewById(R.id.jf_value);
        jf_value.setText(String.valueOf(jf));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = root.findViewById(R.id.recyclerview);
        int color = getResources().getColor(R.color.backgroundColor, getResources().newTheme());
        UILinearDivider linearDivider = new UILinearDivider(getContext(), color, 1, LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(linearDivider);

        adapter = new JFAdapter(R.layout.com_jf_item, list);
        recyclerView.setAdapter(adapter);

        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (loading || isEnd) return;
                // page is raised before the request; onFail lowers it again if the load-more
                // fails.
                page++;
                getList(false);
            }
        }, recyclerView);

        goto_life = root.findViewById(R.id.goto_life);
        goto_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the root page, marks the third home tab active and selects home tab
                // index 2, then pops back to AppPage.
                rootDelegate.switchRulePage(1);

                homeTabBar.clearTabActive();
                homeTabBar.setTab3Active();
                homeTab.switchTab(2);

                rootDelegate.popTo(AppPage.class, false);
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getList(true);
    }


    private void getList(boolean isRefresh) {
        // The overlay is shown for every request, load-more included, and both callbacks dismiss
        // it.
        UIloading.show();
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());
        params.put("page", page);
        Http.get("https://backend.example/api/Signin/log_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                UIloading.dismiss();
                ArrayList<JSONObject> arrayList = (ArrayList<JSONObject>) JSONObject.parseArray(resp.getString("data"), JSONObject.class);

                if (isRefresh) {
                    // Only the first request, from onLazyInitView, is a refresh; later pages are
                    // appended.
                    adapter.setNewData(arrayList);
                } else {
                    adapter.addData(arrayList);
                }

                // A has_next of 0 ends paging: the footer shows its end state, and the listener
                // ignores further load-more.
                isEnd = resp.getInteger("has_next") == 0;
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Cleared when the request ends, which is what lets the next load-more request
                // through.
                loading = false;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                UIloading.dismiss();
                loading = false;
                // For example, if page 2 fails, page returns to 1 and the next load-more asks for
                // page 2 again. A failed first load leaves page at 1 and the list as it was.
                if (!isRefresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }
}
