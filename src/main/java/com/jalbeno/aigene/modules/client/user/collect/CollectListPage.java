/*
 * Shows a paged list of goods fetched for the stored user, with pull-to-refresh, a load-more
 * footer, an edit mode and per-item selection. getList fills the shared list, which a refresh
 * makes the adapter's data and a load-more extends; page, loading and isEnd are shared by the
 * refresh and footer listeners and the request callbacks. Selection lives in each item's selected
 * flag: the adapter's change callback leads to checkIsSelectAll, which reports through cb, while
 * selectAll, setEditStatus and getSelectIds let the caller drive edit mode and read the chosen
 * fav_ids. Nothing here starts the first load; the caller calls getList.
 */
package com.jalbeno.aigene.modules.client.user.collect;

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
import com.jalbeno.aigene.modules.client.adapter.CollectAdapter;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsDetailPage;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CollectListPage extends CommonDelegate {
    private View root = null;
    private int page = 1;
    private boolean loading = true;
    private boolean isEnd = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> goodsList = new ArrayList<>();
    // Built with the page, and given its load-more footer in the constructor, not in onBindView:
    // the first answer can come before the page is laid out, and the adapter keeps it (and the
    // list's end) until the list is bound. Each change to an item's selection re-checks whether
    // everything is selected and reports the result through cb.
    private CollectAdapter adapter = new CollectAdapter(R.layout.com_collect_item, goodsList, new CollectAdapter.onSelectChanged() {
        @Override
        public void changed() {
            checkIsSelectAll();
        }
    });
    /**
     * Edit mode last asked for; the refresh and load-more listeners pass it on so new pages keep
     * the mode.
     */
    private boolean isEditStatus = false;
    private boolean isSelectAll = false;
    private UIToast toast = BaseConfig.getToast();
    private UILoading loadingDialog = BaseConfig.getLoading();
    /**
     * Holds every loaded item; after the first refresh it is the adapter's data, and item clicks
     * read from it by position, so the first getList call must be a refresh.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    /**
     * Becomes true after the first successful answer and is never reset.
     */
    private Boolean hasLoading = false;
    private OnChanged cb;

    public CollectListPage(OnChanged onChanged) {
        cb = onChanged;
        adapter.setLoadMoreView(new UILoadMoreView());
    }

    @Override
    public Object setLayout() {
        return R.layout.page_collect_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        root = rootView;

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isEnd = false;
                // The remembered edit mode is passed on, so pulling down in edit mode stays in
                // edit mode.
                getList(true, isEditStatus);
            }
        });

        Resources resources = getContext().getResources();
        // A fresh theme is used only to resolve the transparent colour, which makes the divider a
        // see-through gap between items.
        Resources.Theme theme = resources.newTheme();

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        int backColor = getContext().getResources().getColor(R.color.transparent, theme);
        UILinearDivider divider = new UILinearDivider(getContext(), backColor, 5, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);

        // bindToRecyclerView precedes setEmptyView, which inflates the empty layout against the
        // bound list.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No new page is asked for while a request is in flight or after the last page, so
                // page rises by one per answer.
                if (!loading && !isEnd) {
                    page++;
                    getList(false, isEditStatus);
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // goods_id is unboxed into an int, so each item must carry it.
                int goods_id = list.get(position).getInteger("goods_id");

                Bundle bundle = new Bundle();
                bundle.putInt("goods_id", goods_id);

                delegate.start(GoodsDetailPage.getInstance("", bundle));
            }
        });
    }

    public void getList(boolean refresh, boolean editStatus) {
        loading = true;
        // A refresh always starts from page 1, also when the tab page asks for it after a delete.
        if (refresh) {
            page = 1;
        }
        // The page this request asks for; an answer whose page a later refresh has reset is dropped.
        final int requestPage = page;
        isEditStatus = editStatus;

        User user = BaseConfig.getUser(1);
        RequestParams params = new RequestParams();
        params.put("page", page);
        // A stored user is needed here, since its id and log id are read directly.
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());

        Http.get("https://app-server.example/api/users/goods_fav_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (requestPage != page) return;
                ArrayList<JSONObject> pageData = (ArrayList<JSONObject>) JSONObject.parseArray(result.getString("data"), JSONObject.class);

                if (refresh) {
                    list.clear();
                }

                list.addAll(pageData);
                // Every item in list, earlier pages included, is deselected, so a load-more clears
                // selections already made: with 3 ticked items on page 1, loading page 2 leaves
                // none ticked.
                for (JSONObject obj: list) {
                    obj.put("selected", false);
                }

                if (refresh) {
                    adapter.setNewData(list);
                } else {
                    // list is the adapter's data since the first load (a refresh), so pageData is
                    // already in it and only has to be shown.
                    adapter.notifyDataSetChanged();
                }

                // has_next of 0 ends paging; any other value lets the footer ask for the next
                // page.
                isEnd = result.getInteger("has_next") == 0;

                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

                loading = false;

                // The edit mode given to this call is applied after the data changes, so the new
                // rows are drawn in that mode.
                adapter.setEditStatus(editStatus);
                adapter.notifyDataSetChanged();
                // Before the page is laid out there is no pull-to-refresh spinner to stop.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                hasLoading = true;
            }

            @Override
            public void onFail() {
                // A failed load-more steps page back so the footer's retry asks for the same page
                // again.
                if (requestPage != page) return;
                loading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (!refresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    /**
     * Every item must have selected true for the result to be true; an empty list therefore counts
     * as all selected and reports true through cb.
     */
    private boolean checkIsSelectAll() {
        List<JSONObject> list = adapter.getData();

        boolean sel = true;

        for (JSONObject obj: list) {
            if (!obj.getBoolean("selected")) {
                sel = false;
            }
        }

        isSelectAll = sel;
        cb.change(sel);

        return sel;
    }

    /**
     * Toggles the remembered flag rather than reading the items, then writes it into every item:
     * after checkIsSelectAll has found everything selected, one call deselects all. Unlike
     * checkIsSelectAll it does not call cb; the caller uses the returned state.
     */
    public boolean selectAll() {
        isSelectAll = !isSelectAll;
        List<JSONObject> lst = adapter.getData();

        for (JSONObject obj: lst) {
            obj.put("selected", isSelectAll);
        }
        adapter.notifyDataSetChanged();

        return isSelectAll;
    }

    /**
     * The mode is remembered too, so a later refresh or load-more keeps it.
     */
    public void setEditStatus(boolean status) {
        isEditStatus = status;
        adapter.setEditStatus(status);
        adapter.notifyDataSetChanged();
    }

    public boolean getLoadingStatus() {
        return hasLoading;
    }

    /**
     * Joins the fav_id of each selected item with commas in list order, so selected ids 4 and 9
     * give "4,9"; with none selected the result is empty.
     */
    public String getSelectIds() {
        ArrayList<String> lst = new ArrayList<>();
        List<JSONObject> list = adapter.getData();

        for (JSONObject obj: list) {
            if (obj.getBoolean("selected")) {
                lst.add(obj.getString("fav_id"));
            }
        }

        return StringUtils.join(lst.toArray(), ",");
    }

    public interface OnChanged {
        void change(Boolean isSelectAll);
    }
}
