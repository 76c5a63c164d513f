/*
 * Shows one category's articles as a paged list that grows when the user scrolls to the end and
 * starts again from page 1 on pull-to-refresh or on a RefreshPage event. The category id comes
 * from the fragment arguments. Every request goes through getArticleList, which sends page,
 * category and a page size of 10, then either replaces or appends the rows. The refresh path, the
 * load-more path and the response path all share the fields page, loading and isEnd. A parent can
 * call getArticleList directly and read getLoadingStatus to learn whether a first answer has
 * arrived.
 */
package com.jalbeno.aigene.modules.client.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.CardArticleAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章列表
 */
public class ArticleListPage extends CommonDelegate {
    /**
     * Delegate returned by BaseConfig.getRootDelegate(); item clicks start the detail page on it,
     * not on this fragment.
     */
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    /**
     * Argument keys read in onBindView; when a key is absent, Bundle.getInt gives 0 and
     * Bundle.getString gives null.
     */
    public static final String CATE_ID = "article_list_cat";
    public static final String CATE_NAME = "article_list_name";
    private View root = null;
    private int catId = 0;
    private String catName = "";
    private RecyclerView recyclerView = null;
    /**
     * Backing rows for the adapter below; after the first answer, rows change only through
     * setNewData and addData.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private CardArticleAdapter adapter = new CardArticleAdapter(R.layout.com_card_article_item, list);
    /**
     * 1-based page number sent to the server; every refresh path sets it back to 1 before asking.
     */
    private int page = 1;
    /**
     * Set after the first successful answer and never cleared, so a parent can skip fetching a
     * list that was already filled.
     */
    private boolean hasLoading = false;
    /**
     * Starts true so load-more cannot bump the page number before the first request has begun;
     * each answer sets it back to false.
     */
    private boolean loading = true;
    /**
     * True once an answer reports has_next as 0; load-more then does nothing until a refresh
     * clears it.
     */
    private boolean isEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Factory; the bundle is expected to carry CATE_ID, which onBindView reads.
     */
    public static ArticleListPage getInstance(Bundle bundle) {
        ArticleListPage fragment = new ArticleListPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;
        catId = getArguments().getInt(CATE_ID);
        catName = getArguments().getString(CATE_NAME);
        //下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Reset before the request so that page 1 is sent and the stale-answer check in
                // getArticleList drops any later page still pending.
                page = 1;
                isEnd = false;
                getArticleList(true);
            }
        });
        // 加载列表
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so binding
        // must happen first.
        adapter.bindToRecyclerView(recyclerView);
        //加载loading组件
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 2 came back with has_next 1, so reaching the end makes page 3 and
                // sends it; a second trigger before that answer sees loading true and is ignored.
                if (!loading && !isEnd) {
                    page++;
                    getArticleList(false);
                }
            }
        }, recyclerView);
        //跳转到详情
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter parameter here shadows the field; the clicked row is passed to the
                // detail page as a JSON string under "article_info".
                JSONObject object = (JSONObject) adapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("article_info", JSONObject.toJSONString(object));
                delegate.start(ArticleDetailPage.getInstance(bundle));
            }
        });
    }

    /**
     * @param isRefresh 是否刷新
     * */
    public void getArticleList(boolean isRefresh) {
        // Marks a request in flight so load-more cannot advance page until this request is
        // answered.
        loading = true;
        // Page at send time, compared in both callbacks. Example: page 3 is pending, a refresh
        // sets page to 1, and the page-3 answer sees 3 != 1 and is dropped.
        int asked = page;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        requestParams.put("cat_id", catId);
        requestParams.put("page_size", 10);
        // User fields are added only when BaseConfig.getUser(1) returns a user; otherwise the
        // request carries no user fields.
        User user = BaseConfig.getUser(1);
        if(user != null) {
            requestParams.put("user_id", user.getUserId());
            requestParams.put("log_id", user.getLogId());
        }
        Http.get("https://petcare.example/api/index/article_list", requestParams, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The answer to a page that a refresh has since replaced is dropped.
                if (asked != page) return;
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(jsonObject.getString("data"), JSONObject.class);
                // A refresh replaces every row with this page; a later page is appended after the
                // existing rows.
                if(isRefresh) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }
                // has_next 0 marks the last page: loadMoreEnd shows the end footer, while
                // loadMoreComplete lets the next scroll to the end trigger again.
                isEnd = 0 == jsonObject.getInteger("has_next");
                if(isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                loading = false;
                hasLoading = true;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                if (asked != page) return;
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again when the footer is tapped.
                if (!isRefresh) {
                    // Example: page 3 fails, so page goes back to 2, and the retried load-more
                    // advances it to 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    /***判断数据是否已请求**/
    public boolean getLoadingStatus() {
        return hasLoading;
    }

    /**
     * Same reset as pull-to-refresh but without turning the spinner on; events arrive only between
     * onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshPage event) {
        page = 1;
        isEnd = false;
        getArticleList(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so a RefreshPage posted while this page is stopped
        // is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty marker event; posting it reloads page 1 of every registered list.
     */
    public static class RefreshPage {}

}
