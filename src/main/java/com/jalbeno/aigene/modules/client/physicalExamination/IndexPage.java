/*
 * Builds the examination center home as one RecyclerView of blocks drawn by CommonLayoutAdapter.
 * On the first lazy init and on pull-to-refresh, getData fetches the banner list and rebuilds
 * layoutMultipleItems in a fixed order: banner, pet entry, the LAYOUT_PHY_CATE and LAYOUT_PHY_NEW
 * blocks, a static string, the recommend title and the goods list. Choosing a pet through
 * PetSelectPage updates petType, the header and the adapter, but does not fetch the banners again.
 * The search box opens SearchPage with the current petType.
 */
package com.jalbeno.aigene.modules.client.physicalExamination;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.adapter.CommonLayoutAdapter;
import com.jalbeno.aigene.modules.client.user.pets.PetSelectPage;
import com.jalbeno.aigene.modules.common.SearchPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.jalbeno.library.ui.UILoading;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 体检中心
 * */
public class IndexPage extends CommonDelegate {

    // 根视图
    private View root = null;

    // 全局加载
    private UILoading loading = BaseConfig.getLoading();

    // 积木布局页面
    private RecyclerView layoutView = null;

    // 布局数据
    private ArrayList<LayoutMultipleItem> layoutMultipleItems = new ArrayList<>();

    // 布局 Adapter
    private CommonLayoutAdapter layoutAdapter = null;

    // 搜索框组件
    private View searchView = null;

    // 宠物选择组件的 icon 组件
    private ImageView petIconView = null;
    // 宠物选择组件的名字组件
    private TextView petTextView = null;

    // 宠物选择组件
    private LinearLayout petSelectView = null;

    // 选择宠物页面组件
    private PetSelectPage pet = null;

    // 宠物类型
    private int petType = 1;

    // 上层 delegate
    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    public Object setLayout() {
        return R.layout.page_physical_examination;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {

        root = rootView;

        layoutView = rootView.findViewById(R.id.layout_frame);

        // The adapter keeps this same list; getData clears and refills it in place, then notifies,
        // so the field must not be swapped for a new list.
        layoutAdapter = new CommonLayoutAdapter(layoutMultipleItems);

        // One column, so each block takes a full row.
        layoutView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        layoutView.setAdapter(layoutAdapter);

        // 下拉刷新
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh flag is passed on to the category and goods-list blocks.
                getData(true);

            }
        });

        // 宠物选择组件
        pet = PetSelectPage.getInstance(new PetSelectPage.OnSelectedCallback() {
            // The picker was started on the root delegate, so it is popped there. The new petType
            // then reaches the adapter, and its goods list is refreshed without a new banner
            // request.
            @Override
            public void OnSelectPet(int p_id) {
                delegate.pop();

                petType = p_id;

                renderPetSelect();

                layoutAdapter.changePetType(petType);

                layoutAdapter.refreshGoodsList(petType);
            }
        });

        // 选择宠物组件

        petSelectView = rootView.findViewById(R.id.pet_select);
        petIconView = rootView.findViewById(R.id.pet_avatar);
        petTextView = rootView.findViewById(R.id.pet_text);

        // Draws the header from the default petType 1 before any choice is made.
        renderPetSelect();

        petSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same picker instance is reused, so every choice comes back to this callback.
                delegate.start(pet); // 弹出宠物选择页面的
            }
        });

        // 搜索
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses petType as it is at the moment of the tap.
                delegate.start(new SearchPage("搜索", 2, petType));
            }
        });

    }

    /**
     * 渲染宠物选择组件
     * */
    private void renderPetSelect() {

        Resources.Theme theme = getResources().newTheme();

        Drawable dog = getResources().getDrawable(R.mipmap.select_dog, theme);
        Drawable cat = getResources().getDrawable(R.mipmap.select_cat, theme);

        // Only 1 and 2 change the header; any other value leaves it as it was.
        if (petType == 1) {
            Glide.with(getContext()).load(dog).into(petIconView);

            petTextView.setText("狗狗");
        } else if (petType  == 2) {
            Glide.with(getContext()).load(cat).into(petIconView);

            petTextView.setText("猫猫");
        }

    }

    /**
     * LazyLoad
     *
     * */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {

        // The data is fetched when the page is first shown rather than when its view is bound.
        super.onLazyInitView(savedInstanceState);

        // 拉取体检 banner 列表
        getData(false);

    }

    /**
     * 获取体检中心数据
     *
     * */
    private void getData(boolean isRefresh) {

        loading.show();

        RequestParams params = new RequestParams();

        Http.get("https://shop.example/api/index/banner_list/pid/2", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                // Cleared before renderView adds items, so each answer replaces the blocks rather
                // than appending to them; the order of the adds below is the order on screen.
                layoutMultipleItems.clear();

                loading.dismiss();
                renderView(res);
            }

            /**
             * 渲染页面
             * */
            private void renderView(JSONObject res) {

                ArrayList<JSONObject> banners = new ArrayList<>();

                // data is a JSON array of banners, all given to the banner block.
                ArrayList<JSONObject> data = (ArrayList<JSONObject>) JSONObject.parseArray(res.getString("data"), JSONObject.class);

                for (JSONObject item: data) {
                    banners.add(item);
                }

                // banner 项
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_BANNER, banners));

                // 选择宠物组件
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_PHY_ENTER, petType));

                // isRefresh is false on the first load and true on pull-to-refresh.
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_PHY_CATE, isRefresh));

                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_PHY_NEW, null));

                // 列表
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_STATIC_STRING, null));

                HashMap<String, Object> recommendTitle = new HashMap<String, Object>();

                recommendTitle.put("name", "为你推荐");

                recommendTitle.put("tag", "tj-goods-list");

                // 为你推荐项
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_SPLIT_TITLE, recommendTitle));

                // The goods block gets the refresh flag too, so a pull also refreshes the
                // recommended goods.
                layoutMultipleItems.add(new LayoutMultipleItem(CommonLayoutAdapter.LAYOUT_GOODS_LIST, isRefresh));

                // One full notify, because the whole list was replaced.
                layoutAdapter.notifyDataSetChanged();

                // 刷新关闭
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFail() {

                // A failed pull-to-refresh keeps the old layout and stops its spinner.
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);

            }
        }));

    }
}
