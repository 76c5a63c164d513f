/*
 * Shows a two-column staggered grid of video items, loaded one page at a time from one of four
 * list endpoints. onBindView reads the list type from the arguments, builds the adapter, and wires
 * load-more and pull-to-refresh. Both go through getData to getCenterVideo, which picks the
 * endpoint and sends the request. A successful reply goes to render, which replaces or extends the
 * list. The fields page, loading and isEnd are shared by these paths: load-more is ignored while a
 * request is running or after the last page, and page is raised before a load-more and lowered
 * again if it fails.
 */
package com.jalbeno.aigene.modules.client.show.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.VideoListAdapter;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class UserVideoTabContentPage extends CommonDelegate {

    /**
     * Argument key for the other user's id. It is read only for list types 3 and 4, and it is sent
     * as b_user_id.
     */
    public static String B_USER_ID = "user_id";

    private View root = null;
    /**
     * List type from the TYPE2 argument: 1 and 2 request this user's own lists, 3 and 4 another
     * user's, and any other value leaves the URL empty.
     */
    private int listType = 0;
    private int bUserId = 0;
    private boolean isSelf = true;

    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> videoList = new ArrayList<>();
    private VideoListAdapter adapter = null;
    private int page = 1;
    /**
     * Starts true, so load-more requests are ignored until the first request has ended in success
     * or failure.
     */
    private boolean loading = true;
    private boolean isEnd = false;
    /**
     * Set after the first successful render and reported by getLoadingStatus; nothing here resets
     * it.
     */
    private boolean hasLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout= null;

    public static final String TYPE2 = "list_type_2";

    public static UserVideoTabContentPage getInstance(Bundle bundle) {
        UserVideoTabContentPage page = new UserVideoTabContentPage();
        page.setArguments(bundle);

        return page;
    }

    public boolean getLoadingStatus() {
        return hasLoading;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        this.root = root;
        listType = getArguments().getInt(TYPE2);
        // Only types 3 and 4 read a user id and clear isSelf, which the adapter receives; types 1
        // and 2 keep isSelf true.
        if (listType == 3 || listType == 4) {
            bUserId = getArguments().getInt(B_USER_ID);
            isSelf = false;
        }

        adapter = new VideoListAdapter(R.layout.com_video_item, videoList, isSelf, false);

        Resources.Theme mTheme = getContext().getResources().newTheme();
        recyclerView = root.findViewById(R.id.recyclerview);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);

        int color = getContext().getResources().getColor(R.color.transparent, mTheme);
        UI2GridDivider gridDivider = new UI2GridDivider(getContext(), color, 15);
        recyclerView.addItemDecoration(gridDivider);

        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request, so the request asks for the next page; onFail
                // lowers it again when a load-more fails.
                if (loading || isEnd) return;
                page++;
                getData(false);
            }
        }, recyclerView);

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting isEnd lets a list that had reached its last page load more again after
                // a refresh.
                page = 1;
                isEnd = false;
                getData(true);
            }
        });
    }

    public void getData(boolean isRefresh) {
        getCenterVideo(isRefresh);
    }

    private void getCenterVideo(boolean isRefresh) {
        loading = true;
        // The page number this request asked for, checked in both callbacks. If a load-more asks
        // for page 3 and a refresh then sets page to 1, the late page-3 reply sees 3 != 1 and is
        // ignored.
        int asked = page;
        RequestParams params = new RequestParams();
        params.put("page", page);
        // User and login ids are sent only when a stored user exists. Otherwise the request
        // carries just the page and, for types 3 and 4, b_user_id.
        User user = BaseConfig.getUser(1);
        if (null != user) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }
        // The endpoint depends on the list type; types 3 and 4 show another user's lists
        String url;
        switch (listType) {
            case 1:
                url = "https://backend.example/api/show/my_show_list";
                break;
            case 2:
                url = "https://backend.example/api/show/my_show_fav_list";
                break;
            case 3:
                params.put("b_user_id", bUserId);
                url = "https://backend.example/api/show/user_show_list";
                break;
            case 4:
                params.put("b_user_id", bUserId);
                url = "https://backend.example/api/show/user_show_fav_list";
                break;
            default:
                url = "";
                break;
        }
        Http.get(url, params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // The answer to a page that a refresh has since replaced is dropped.
                if (asked != page) return;
                // has_next is read as an Integer and unboxed into render's int parameter.
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(resp.getString("data"), JSONObject.class);
                render(isRefresh, list, resp.getInteger("has_next"));
            }

            @Override
            public void onFail() {
                if (asked != page) return;
                // Clearing loading lets the next load-more through. A failed refresh leaves page
                // at 1 and the shown items in place.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again when the footer is tapped.
                if (!isRefresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    /**
     * A refresh replaces the adapter data with the new page; a load-more appends the page to it.
     */
    private void render(boolean isRefresh, ArrayList<JSONObject> list, int hasNext) {
        if (isRefresh) {
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }

        // A has_next of 0 marks the last page: loadMoreEnd shows the end footer, and the listener
        // ignores further load-more until a refresh clears isEnd. Any other value keeps load-more
        // open.
        isEnd = hasNext == 0;
        if (isEnd) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        loading = false;
        // The refresh spinner is turned off only here and in onFail, so both outcomes of a refresh
        // stop it.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (!hasLoading) hasLoading = true;

        adapter.notifyDataSetChanged();
    }
}
