/*
 * Shows one category of points goods as a two-column grid that loads page by page. getInstance
 * stores a category id and a position. onBindView reads both, registers its root with the
 * enclosing LifeTabPage at that position, and wires load-more to raise page and call
 * getData(false). Each accepted answer sets the end flag and the load-more footer, then asks
 * LifeTabPage to update the height for this position.
 */
package com.jalbeno.aigene.modules.client.life;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.JFGoodsListAdapter;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class JFIndexGoods extends CommonDelegate {

    private View                 root              = null;
    private int                  cateId            = 0;
    private RecyclerView         recyclerView      = null;
    /**
     * The adapter is built on this same list, so rows added through the adapter land here.
     */
    private ArrayList<JSONObject> list              = new ArrayList<>();
    private JFGoodsListAdapter adapter           = new JFGoodsListAdapter(R.layout.com_jf_goods_item, list);
    /**
     * Becomes true after the first successful answer and never goes back; getLoadingStatus reports
     * it.
     */
    private boolean              hasLoading        = false;
    private int                  page              = 1;
    /**
     * This starts as true, so scroll-triggered load-more is ignored until the first getData call
     * has answered.
     */
    private boolean              loading           = true;
    /**
     * Set from has_next on each accepted answer; while true, load-more requests are ignored.
     */
    private boolean              isEnd             = false;

    private int pos = 0;

    /**
     * These three lookups run when the fragment object is built, each dereferencing the result of
     * the one before, so the home tab and its life tab page must already exist by then.
     */
    CommonDelegate   tabDelegate = BaseConfig.getTabDelegate();
    HomeTab          tabPage     = tabDelegate.findChildFragment(HomeTab.class);
    LifeTabPage lifeTabPage = tabPage.findChildFragment(LifeTabPage.class);


    public static final String CATEGORY_ID = "jf_cate_id";
    public static final String POS = "jf_frame_pos";

    public static JFIndexGoods getInstance(Bundle bundle) {
        JFIndexGoods jfIndexGoods = new JFIndexGoods();
        jfIndexGoods.setArguments(bundle);
        return jfIndexGoods;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_recycler_view;
    }

    @Override
    public void onBindView(Bundle bundle, View view) {
        root = view;
        cateId = getArguments().getInt(CATEGORY_ID);
        pos = getArguments().getInt(POS);
        // The enclosing page's pager is told which root belongs to position pos, the same pos
        // later passed to updateHeight.
        lifeTabPage.setViewPosition(root, pos);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // A transparent divider of size 15 only spaces the cells and draws nothing visible.
        int color = getResources().getColor(R.color.transparent, getResources().newTheme());

        UI2GridDivider divider = new UI2GridDivider(getContext(), color ,15);
        recyclerView.addItemDecoration(divider);


        // Binding comes before setEmptyView, since the adapter inflates the empty layout by id
        // into the bound recycler view.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skips the request while one is in flight or after the last page. page is raised
                // before the call and stepped back by onFail if a load-more fails.
                if (!loading && !isEnd) {
                    page++;
                    getData(false);
                }
            }
        }, recyclerView);
    }

    /**
     * With refresh true the list is replaced from page 1; otherwise the rows of the page the
     * caller has set are appended.
     */
    public void getData(boolean refresh) {
        if (refresh) page = 1;
        loading = true;
        // An answer for a page the list has since left (a refresh during a load-more) is dropped.
        final int askedPage = page;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("cat_id", cateId);

        Http.get("https://shop.example/api/Goodsintegral/index", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Example: a load-more asks page 3, then a refresh resets page to 1; when page 3
                // answers, askedPage 3 differs from page 1 and nothing is appended.
                if (askedPage != page) return;
                ArrayList<JSONObject> mList = (ArrayList<JSONObject>) JSONObject.parseArray(res.getString("data"), JSONObject.class);
                if (refresh) {
                    adapter.setNewData(mList);
                } else {
                    adapter.addData(mList);
                }
                // has_next equal to 0 marks the last page; any other value leaves more to load.
                isEnd = res.getInteger("has_next") == 0;

                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

                loading = false;
                if (!hasLoading) {
                    hasLoading = true;
                }
                lifeTabPage.updateHeight(pos);
            }

            @Override
            public void onFail() {
                if (askedPage != page) return;
                loading = false;
                // A failed load-more steps page back so the next trigger asks for the same page:
                // page 2 fails, page returns to 1, and the next scroll asks for 2 again. A failed
                // refresh keeps page 1 and shows no retry footer.
                if (!refresh) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    public void updateHeight() {
        lifeTabPage.updateHeight(pos);
    }

    public boolean getLoadingStatus() {
        return hasLoading;
    }
}
