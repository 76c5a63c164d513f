/*
 * Shows a paged list of articles fetched for the stored user, with pull-to-refresh and a load-more
 * footer. The refresh listener, the footer listener and getArticleList's callbacks share page,
 * loading and isEnd: refresh resets page to 1 and replaces the data, load-more raises page and
 * appends, and each answer sets isEnd from has_next. Nothing here starts the first load, so a
 * caller invokes getArticleList and can use getLoadingStatus to see whether a page has arrived.
 * Tapping an item opens ArticleDetailPage on the root delegate.
 */
package com.jalbeno.aigene.modules.client.user.collect;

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
import com.jalbeno.aigene.modules.client.community.ArticleDetailPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class ArticleListPage extends CommonDelegate {
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    private View root = null;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> list = new ArrayList<>();
    private CardArticleAdapter adapter = new CardArticleAdapter(R.layout.com_card_article_item, list);
    /**
     * 1-based number of the last page asked for; refresh sets it back to 1 and load-more raises it
     * by one.
     */
    private int page = 1;
    private boolean hasLoading = false;
    /**
     * Starts true, so the load-more footer does nothing until some request has answered, with
     * success or failure.
     */
    private boolean loading = true;
    private boolean isEnd = false;
    private boolean isEditStatus = false;
    private boolean isSelectAll = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private CollectListPage.OnChanged cb;

    public ArticleListPage(CollectListPage.OnChanged onChanged) {
        cb = onChanged;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        root = rootView;

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until a callback of getArticleList turns it off.
                swipeRefreshLayout.setRefreshing(true);

                // Page is reset before the request so its answer captures page 1; a load-more
                // still in flight, say for page 3, then fails the requestPage check and is
                // dropped.
                page = 1;
                isEnd = false;
                getArticleList(true, isEditStatus);
            }
        });

        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // bindToRecyclerView comes before setEmptyView because the empty layout is inflated
        // against the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skipping while a request is in flight or after the last page keeps the footer
                // from raising page more than once per answer.
                if (!loading && !isEnd) {
                    page++;
                    getArticleList(false, isEditStatus);
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The detail page gets the whole item as a JSON string, selected flag included.
                bundle.putString("article_info", JSONObject.toJSONString(baseQuickAdapter.getData().get(position)));
                delegate.start(ArticleDetailPage.getInstance(bundle));
            }
        });
    }

    public void getArticleList(boolean refresh, boolean editStatus) {
        loading = true;
        // The page this request asks for; an answer whose page a later refresh has reset is dropped.
        final int requestPage = page;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("page_size", 10);

        User user = BaseConfig.getUser(1);

        // Without a stored user the list is still requested, just without user_id and log_id.
        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }

        Http.get("https://app-server.example/api/users/article_fav_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (requestPage != page) return;
                ArrayList<JSONObject> listdata = (ArrayList<JSONObject>) JSONObject.parseArray(result.getString("data"), JSONObject.class);

                // A refresh replaces the adapter's data with this page; otherwise the page is
                // appended.
                if (refresh) {
                    adapter.setNewData(listdata);
                } else {
                    adapter.addData(listdata);
                }

                for (JSONObject obj: listdata) {
                    obj.put("selected", false);
                }

                // has_next of 0 marks the last page and switches the footer to its end state; any
                // other value leaves more to load.
                isEnd = result.getInteger("has_next") == 0;

                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

                loading = false;
                hasLoading = true;
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            // On failure the spinner stops and paging can go on; a failed next page is asked for
            // again from the footer.
            @Override
            public void onFail() {
                if (requestPage != page) return;
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (!refresh) {
                    // Stepping page back lets the footer's retry ask for the same page: a failed
                    // page 3 sets it to 2, and the next load-more raises it to 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    public boolean getLoadingStatus() {
        return hasLoading;
    }

    public interface OnChanged {
        void change(Boolean isSelectAll);
    }
}
