package com.jalbeno.aigene.modules.client.physicalExamination;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.API;
import com.jalbeno.aigene.CityPickerActivity;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.adapter.StoreAdapter;
import com.jalbeno.aigene.modules.common.CityPickerPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoading;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Lists the stores where a goods item can be used, by city. Picking a store hands its position in
 * the caller's store_list back through OnSelectStore and closes the page.
 */
public class StorePage extends CommonBackDelegate {

    public static final String DEFAULT_POSITION = "default_position";
    public static final String STORE_LIST = "store_list";

    private UILoading loading = BaseConfig.getLoading();
    /**
     * Set only by getInstance. The item click calls it without a check, so the page must be built
     * through getInstance.
     */
    private OnSelectStore cb = null;
    private int goodsId = 0;

    /**
     * The caller's stores as passed in; the index handed back refers to this list.
     */
    private ArrayList<JSONObject> storeList = new ArrayList<>();
    /**
     * The stores on screen, those of the chosen city once a city is known.
     */
    private ArrayList<JSONObject> shownList = new ArrayList<>();
    /**
     * shownList is only the starting data. getShops hands the adapter the server's list, and
     * shownList then no longer matches what is on screen.
     */
    private StoreAdapter adapter = new StoreAdapter(R.layout.com_store_item, shownList);

    private TextView cityView = null;

    public StorePage(String title) {
        super(title);
    }

    public static StorePage getInstance(String title, Bundle bundle, OnSelectStore cb) {
        StorePage page = new StorePage(title);
        page.setArguments(bundle);
        page.cb = cb;
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_store;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);
        // The arguments must carry GOODS_ID and STORE_LIST, a JSON array string. storeList keeps
        // the caller's order, so the index handed back lines up with it.
        goodsId = getArguments().getInt(GoodsDetailPage.GOODS_ID);
        storeList.addAll(JSONObject.parseArray(getArguments().getString(STORE_LIST), JSONObject.class));
        shownList.addAll(storeList);

        cityView = rootView.findViewById(R.id.store_city);
        // 切换城市：the picker runs in its own activity, started from the root page, whose
        // onActivityResult posts the picked city back as a PositionEvent.
        rootView.findViewById(R.id.store_city_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CityPickerActivity.class);
                BaseConfig.getRootDelegate().startActivityForResult(intent, CityPickerPage.REQUEST_CODE);
            }
        });

        Resources.Theme theme = getContext().getResources().newTheme();
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        // The divider is transparent, so it only adds space between rows.
        recyclerView.addItemDecoration(new UILinearDivider(getContext(), dividerColor, 5, LinearLayoutManager.VERTICAL));
        adapter.bindToRecyclerView(recyclerView);
        // setEmptyView with a layout id inflates against the bound RecyclerView, so it has to come
        // after bindToRecyclerView.
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject item = (JSONObject) adapter.getItem(position);
                // Stores are matched by store_id, since the list on screen may be a fresh copy
                // from the server.
                for (int i = 0; i < storeList.size(); i++) {
                    if (TextUtils.equals(storeList.get(i).getString("store_id"), item.getString("store_id"))) {
                        cb.select(i);
                        break;
                    }
                }
                // The page closes even when no store_id matched, and in that case cb is never
                // called.
                pop();
            }
        });

        // The city of the store chosen so far; without one every store is listed.
        String city = getArguments().getString(DEFAULT_POSITION);
        if (TextUtils.isEmpty(city)) {
            // Without a city the caller's own stores stay listed and the server is not asked.
            cityView.setText("全部");
        } else {
            getShops(city);
        }
    }

    /**
     * Asks the server for this goods item's stores in city and shows them.
     */
    private void getShops(String city) {
        // The label changes before the request, so it shows the requested city even if the request
        // fails.
        cityView.setText(city);
        loading.show();
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        params.put("city", city);
        Http.get(API.GET_SHOPS, params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                loading.dismiss();
                ArrayList<JSONObject> data = (ArrayList<JSONObject>) JSONObject.parseArray(result.getString("data"), JSONObject.class);
                // The whole list is replaced; an empty array shows the empty view.
                adapter.setNewData(data);
            }

            @Override
            public void onFail() {
                // On failure the previous list stays on screen.
                loading.dismiss();
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosition(PositionEvent event) {
        // Runs on the main thread because getShops touches views and the loading dialog.
        getShops(event.city);
    }

    @Override
    public void onStart() {
        super.onStart();
        // PositionEvents reach this page only between onStart and onStop. Registering twice
        // throws, so each register must be matched by the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public interface OnSelectStore {
        /**
         * index is a position in the store_list the page was given.
         */
        void select(int index);
    }

    /**
     * The city picked in CityPickerActivity.
     */
    public static class PositionEvent {
        /**
         * The name is shown in store_city and sent as the city parameter.
         */
        public final String city;

        public PositionEvent(String city) {
            this.city = city;
        }
    }
}
