/*
 * Shows one paged list of users, either the accounts a user follows or their fans, in a
 * pull-to-refresh RecyclerView with load-more. The TYPE argument picks the list (1 for follows,
 * anything else for fans). A B_USER_ID of 0 means the viewer's own lists. getList chooses the
 * endpoint and asks for the current page, then replaces or appends rows in list, which the adapter
 * shares. The page, loading and isEnd fields keep refreshes and load-more requests in step.
 * Tapping a row opens that user's CenterPage, or the login page when no one is logged in.
 */
package com.jalbeno.aigene.modules.client.show.user;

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
import com.jalbeno.aigene.modules.client.adapter.FansAdapter;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class FansAndFavTabContentPage extends CommonDelegate {
    public static final String TYPE = "show_list_type";
    /**
     * Holds the same key text as FansAndFavTabPage.B_USER_ID, which fills this argument.
     */
    public static String B_USER_ID = "user_id";
    private View root = null;
    private int listType = 0;
    private int bUserId = 0;

    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    /**
     * Becomes true after the first successful load; the tab page checks it so that a loaded list
     * is not fetched again on selection.
     */
    private boolean hasLoading = false;

    private RecyclerView recyclerView = null;
    /**
     * The adapter is built on this same list object, so changes made to it in getList are what the
     * adapter shows.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private FansAdapter adapter = new FansAdapter(R.layout.com_fans_item,list);
    private int page = 1;
    /**
     * Starts true, so load-more does nothing until the first response arrives.
     */
    private boolean loading = true;
    private boolean isEnd = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    public static FansAndFavTabContentPage getInstance(Bundle arguments){
        FansAndFavTabContentPage fragment = new FansAndFavTabContentPage();

        fragment.setArguments(arguments);
        return fragment;
    }

    public boolean getLoadingStatus(){
        return hasLoading;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;

        listType = getArguments().getInt(TYPE);
        bUserId = getArguments().getInt(B_USER_ID);
        adapter.setType(listType);

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1 and clears the end flag, so load-more works
                // again after the new first page.
                swipeRefreshLayout.setRefreshing(true);
                page = 1;
                isEnd = false;
                getList(true);
            }
        });

        Resources.Theme theme = getContext().getResources().newTheme();
        recyclerView = root.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int color = getContext().getResources().getColor(R.color.transparent, theme);
        UILinearDivider listTabDecoration = new UILinearDivider(getContext(), color, 5, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(listTabDecoration);

        // setEmptyView with a layout id inflates into the bound RecyclerView, so the adapter is
        // bound first.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Only one page request runs at a time and none runs past the end; for example,
                // while page 2 is in flight, further scrolling asks for nothing.
                if (!loading && !isEnd) {
                    page++;
                    getList(false);
                }
            }
        },recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject info = list.get(position);

                Bundle args = new Bundle();
                int userId = info.getInteger("user_id");
                args.putInt(CenterPage.USER_ID, userId);
                User user = BaseConfig.getUser(1);
                if (user == null){
                    delegate.start(new LoginPage());
                }else {
                    // IS_SELF is true when the row is the viewer, so CenterPage loads the own
                    // profile rather than another user's.
                    args.putBoolean(CenterPage.IS_SELF, user.getUserId() == userId);
                    delegate.start(CenterPage.getInstance(args));
                }
            }
        });
    }

    /**
     * Sets the same fields that onBindView later reads from the TYPE and B_USER_ID arguments.
     */
    public void setDefault(int listType, int userId){
        this.listType = listType;
        this.bUserId = userId;
    }

    public void setAdapterFavStatus(boolean canFav){
        adapter.setCanFav(canFav);
    }

    public void getList(final boolean refresh){
        // Without a logged-in viewer no request is sent, and loading keeps its last value.
        User user = BaseConfig.getUser(1);
        if (user != null) {
            loading = true;
            // Remembers which page this request is for, so that an answer can be matched against
            // later changes to page.
            int asked = page;

            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            if (bUserId!=0)params.put("b_user_id",bUserId);
            params.put("page", page);

            // The endpoint is chosen as follows: type 1 with a target id gives user_fav_list, type
            // 1 with 0 gives my_fav_list, and any other type gives user_fan_list with a target id
            // or my_fan_list without one.
            String url = "https://api.showapp.example/api/users/my_fan_list";
            if (listType == 1){
                if (bUserId!=0){
                    url = "https://api.showapp.example/api/users/user_fav_list";
                }else {
                    url = "https://api.showapp.example/api/users/my_fav_list";
                }
            }else {
                if (bUserId!=0){
                    url = "https://api.showapp.example/api/users/user_fan_list";
                }
            }
            Http.get(url, params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // The answer to a page that a refresh has since replaced is dropped.
                    if (asked != page) return;
                    ArrayList<JSONObject> newData = (ArrayList<JSONObject>) JSONObject.parseArray(data.getString("data"),JSONObject.class);

                    if (refresh) {
                        list.clear();
                    }
                    list.addAll(newData);

                    // A refresh hands the whole list to the adapter again; a later page was
                    // appended to the shared list, so a change notice is enough.
                    if (refresh) {
                        adapter.setNewData(list);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    // has_next of 0 ends paging, and the footer shows the end; otherwise it is
                    // reset so that the next scroll can load more.
                    isEnd = data.getInteger("has_next") == 0;

                    if (isEnd) {
                        adapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreComplete();
                    }

                    loading = false;
                    // The tab page asks for its first list at once, so the answer may come before
                    // this page's views are made.
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

                    if (!hasLoading){
                        hasLoading = true;
                    }
                }

                // A failed next page is asked for again when the footer is tapped.
                @Override
                public void onFail() {
                    if (asked != page) return;
                    loading = false;
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    if (!refresh) {
                        // The number goes back so the retry asks for the same page, for example
                        // page 3 fails, page drops to 2, and the next load-more asks for 3 again.
                        page--;
                        adapter.loadMoreFail();
                    }
                }
            }));
        }
    }

}
