/*
 * Shows a four-column icon grid of categories passed in the arguments. LIST holds a
 * CommonLayoutAdapter.GroupList whose JSON items become maps of name, icon and id. Each map also
 * gets type 4 and the PET_TYPE value, and all are handed to IconGridItemAdapter.
 */
package com.jalbeno.aigene.modules.client.physicalExamination;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.modules.client.adapter.CommonLayoutAdapter;
import com.jalbeno.aigene.modules.client.adapter.IconGridItemAdapter;
import com.jalbeno.library.delegate.CommonDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * icon 分类选区
 **/
public class IconCateFragment extends CommonDelegate {
    public static final String PET_TYPE = "pet_type";
    public static final String LIST = "icon_list";

    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Copied into every icon item, so every icon in one grid carries the same pet kind.
     */
    private int petType = 1;

    public static final IconCateFragment getInstance(Bundle data) {
        IconCateFragment iconCateFragment = new IconCateFragment();
        iconCateFragment.setArguments(data);
        return iconCateFragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.com_recyclerview;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {

        // A missing PET_TYPE reads as 0 and is passed to the items as is.
        petType = getArguments().getInt(PET_TYPE);

        CommonLayoutAdapter.GroupList serializable = (CommonLayoutAdapter.GroupList) getArguments().getSerializable(LIST);

        ArrayList<JSONObject> _list = serializable.getList();

        // The field outlives the view, so a rebuilt view starts from the argument's list again.
        list.clear();
        list.addAll(_list);

        List<Object> dataList = new ArrayList<>();

        // Each category's cat_name, icon and cat_id become the name, icon and id keys that the
        // grid adapter is given.
        for (JSONObject item: list) {
            HashMap<String, Object> iconItem = new HashMap<>();
            iconItem.put("name", item.getString("cat_name"));
            iconItem.put("icon", item.getString("icon"));
            iconItem.put("id", item.getInteger("cat_id"));
            iconItem.put("type", 4);
            iconItem.put("petType", petType);
            dataList.add(iconItem);
        }

        Resources.Theme theme = getContext().getResources().newTheme();

        RecyclerView iconCateView = rootView.findViewById(R.id.recyclerview);
        iconCateView.setBackgroundColor(getContext().getResources().getColor(R.color.white, theme));
        // Four icons per row; the rows grow with the number of categories.
        iconCateView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        iconCateView.setAdapter(new IconGridItemAdapter(R.layout.com_icon_grid_item, dataList));

    }
}
