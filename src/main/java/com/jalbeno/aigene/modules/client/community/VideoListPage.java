/*
 * Shows a two-column staggered grid of videos matching a keyword passed in the arguments, loaded a
 * page at a time from the show_list endpoint. onLazyInitView fetches page 1 as a refresh.
 * Pull-to-refresh resets the page and the end flag and then does the same. The adapter's load-more
 * callback advances the page and appends to the list. videoPage, videoLoading and videoIsEnd are
 * shared by these callers and the network callbacks: videoLoading blocks load-more while a request
 * is in flight, and videoIsEnd stops it once the server reports no next page.
 */
package com.jalbeno.aigene.modules.client.community;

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
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class VideoListPage extends CommonBackDelegate {

    /**
     * Argument key for the search keyword; onBindView reads it into q, and a bundle without it
     * leaves q null.
     */
    public static final String Q = "goods_keywords";
    private String q = "";
    private int videoPage = 1;
    /**
     * Starts true so the load-more listener does nothing until the first answer arrives; each
     * request sets it and each accepted answer clears it.
     */
    private boolean videoLoading = true;
    private boolean videoIsEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private ArrayList<JSONObject> videoList = new ArrayList<>();
    /**
     * The adapter wraps videoList, and setNewData and addData below change what it shows.
     */
    private VideoListAdapter videoListAdapter =
        new VideoListAdapter(R.layout.com_video_item, videoList);

    public VideoListPage(String title) {
        super(title);
    }

    public static final VideoListPage getInstance(String title, Bundle bundle) {
        VideoListPage page = new VideoListPage(title);
        page.setArguments(bundle);
        return page;
    }

    public static final VideoListPage getInstance(Bundle bundle) {
        VideoListPage page = new VideoListPage("");
        page.setArguments(bundle);
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        q = getArguments().getString(Q);

        // A fresh theme is created only to resolve the colour resources below.
        Resources.Theme theme = getContext().getResources().newTheme();

        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        UI2GridDivider uiGridDivider = new UI2GridDivider(getContext(), dividerColor, 15);
        RecyclerView videoView = view.findViewById(R.id.recyclerview);
        videoView.setBackgroundColor(getContext().getResources().getColor(R.color.backgroundColor, theme));
        videoView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        videoView.setAdapter(videoListAdapter);
        videoView.addItemDecoration(uiGridDivider);
        // Binding comes before setEmptyView(int), because the layout-id form inflates the empty
        // view into the bound RecyclerView.
        videoListAdapter.bindToRecyclerView(videoView);
        videoListAdapter.setEmptyView(R.layout.ui_list_empty);
        videoListAdapter.setLoadMoreView(new UILoadMoreView());
        videoListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Scrolling to the footer again while a page is loading, or after the last page,
                // sends no request, so requests cannot stack.
                if (videoLoading || videoIsEnd) {
                    return;
                }
                // The page number is raised before the request and lowered again on failure, so a
                // failed page is asked for again.
                videoPage++;
                getVideoList(false);
            }
        }, videoView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After an earlier end of list, clearing videoIsEnd lets load-more fire again once
                // page 1 comes back.
                videoPage = 1;
                videoIsEnd = false;
                getVideoList(true);
            }
        });

    }

    /**
     * Sends videoPage and q, plus the user id and log id when a user is signed in; isRefresh
     * chooses between replacing and appending the rows.
     */
    private void getVideoList(boolean isRefresh) {
        videoLoading = true;
        // Example: load-more raises the page to 3, then a pull resets it to 1 before page 3
        // answers; asked is 3, videoPage is 1, so that answer is ignored.
        int asked = videoPage;

        RequestParams params = new RequestParams();
        params.put("page", videoPage);
        params.put("keywords", q);
        User user = BaseConfig.getUser(1);

        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }

        Http.get("https://shop.example/api/index/show_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The answer to a page that a refresh has since replaced is dropped.
                if (asked != videoPage) return;
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(object.getString("show_list"), JSONObject.class);
                if (isRefresh) {
                    videoListAdapter.setNewData(list);
                } else {
                    videoListAdapter.addData(list);
                }
                // has_next 0 marks the end and shows the end footer; any other value re-arms the
                // footer through loadMoreComplete.
                videoIsEnd = object.getInteger("has_next") == 0;
                if (videoIsEnd) {
                    videoListAdapter.loadMoreEnd();
                } else {
                    videoListAdapter.loadMoreComplete();
                }
                videoLoading = false;
                videoListAdapter.notifyDataSetChanged();
                // Stops the spinner for pull-to-refresh and for the initial load alike.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                if (asked != videoPage) return;
                videoLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again when the footer is tapped.
                if (!isRefresh) {
                    // A failed refresh leaves the page at 1 and keeps the rows already shown.
                    videoPage--;
                    videoListAdapter.loadMoreFail();
                }
            }

        }));
    }

    /**
     * The first fetch runs as a refresh, so its rows replace the empty list.
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getVideoList(true);
    }

}
