/*
 * Shows a paged two-column list of video posts and a publish button. onLazyInitView and
 * pull-to-refresh call getVideoList(true), which loads page 1 and replaces the adapter data. The
 * load-more footer increments videoPage and calls getVideoList(false), which appends. videoPage,
 * videoLoading and videoIsEnd are shared by the listeners and the response callback, and the
 * callback acts only when its page is still the current one. When a stored user is present, the
 * request also carries user_id and log_id.
 */
package com.jalbeno.aigene.modules.client.show;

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
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 *@description 爱秀：two-column waterfall of all video posts, with the way in to publishing one.
 * Pages load one at a time and a pull-to-refresh restarts from page 1.
 */
public class IndexVideoTabPage extends CommonDelegate {

    private int videoPage = 1;
    /**
     * Starts true, so load-more requests are ignored until the first load from onLazyInitView has
     * answered. Each answer for the current page sets it back to false.
     */
    private boolean videoLoading = true;
    private boolean videoIsEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private ArrayList<JSONObject> videoList = new ArrayList<>();
    private VideoListAdapter videoListAdapter =
        new VideoListAdapter(R.layout.com_video_item, videoList);

    @Override
    public Object setLayout() {
        return R.layout.page_index_video;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        Resources.Theme theme = getContext().getResources().newTheme();

        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        UI2GridDivider uiGridDivider = new UI2GridDivider(getContext(), dividerColor, 15);
        RecyclerView videoView = view.findViewById(R.id.recyclerview);
        videoView.setBackgroundColor(getContext().getResources().getColor(R.color.backgroundColor, theme));
        // Two columns; the staggered manager lets posts of different heights stack under each
        // other rather than lining up in rows.
        videoView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        videoView.setAdapter(videoListAdapter);
        videoView.addItemDecoration(uiGridDivider);
        videoListAdapter.bindToRecyclerView(videoView);
        videoListAdapter.setEmptyView(R.layout.ui_list_empty);
        videoListAdapter.setLoadMoreView(new UILoadMoreView());
        videoListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A page still in flight, or the last page already shown, sends no new request.
                // Without this check, one scroll could ask for the same page twice.
                if (videoLoading || videoIsEnd) {
                    return;
                }
                videoPage++;
                getVideoList(false);
            }
        }, videoView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page here also makes any next-page answer still in flight stale,
                // because its asked value no longer matches.
                videoPage = 1;
                videoIsEnd = false;
                getVideoList(true);
            }
        });

        // 发布视频：publishing needs a logged-in user, so without one the login page opens.
        view.findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseConfig.getUser(1) != null) {
                    BaseConfig.getRootDelegate().start(new PublishPage("发布视频"));
                } else {
                    BaseConfig.getRootDelegate().start(new LoginPage());
                }
            }
        });
    }

    private void getVideoList(boolean isRefresh) {
        videoLoading = true;
        // Records the page this request is for. For example, if page 3 is in flight and a refresh
        // sets videoPage to 1, then asked is 3, which differs from 1, and both callbacks return
        // early.
        int asked = videoPage;

        RequestParams params = new RequestParams();
        params.put("page", videoPage);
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
                    // A refresh swaps in page 1 as the whole list; every later page is appended
                    // after it.
                    videoListAdapter.setNewData(list);
                } else {
                    videoListAdapter.addData(list);
                }
                // has_next equal to 0 marks the last page.
                videoIsEnd = object.getInteger("has_next") == 0;
                if (videoIsEnd) {
                    // loadMoreEnd puts the footer in its end state; loadMoreComplete readies it
                    // for the next onLoadMoreRequested.
                    videoListAdapter.loadMoreEnd();
                } else {
                    videoListAdapter.loadMoreComplete();
                }
                videoLoading = false;
                videoListAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                if (asked != videoPage) return;
                videoLoading = false;
                // Stops the spinner of a failed pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again when the footer is tapped.
                if (!isRefresh) {
                    // Undoes the increment made in onLoadMoreRequested. For example, a failed page
                    // 4 leaves videoPage at 3, so the retry's increment asks for 4 again.
                    videoPage--;
                    videoListAdapter.loadMoreFail();
                }
            }

        }));
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load runs when the tab is first shown, as a refresh from page 1.
        getVideoList(true);
    }

}
