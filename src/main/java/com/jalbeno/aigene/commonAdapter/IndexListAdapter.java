/*
 * Renders a sectioned index list from LayoutMultipleItem entries. Type 0 items carry a String
 * letter header. Type 1 items carry a JSONObject whose cat_name is shown, and tapping such a row
 * hands that JSONObject to the OnSelect callback given at construction.
 */
package com.jalbeno.aigene.commonAdapter;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ui.page.CommonIndexList;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class IndexListAdapter extends BaseMultiItemQuickAdapter<LayoutMultipleItem, BaseViewHolder> {
    public final static int INDEX_LETTER = 0;
    public final static int INDEX_GROUP_ITEM = 1;
    private CommonIndexList.OnSelect cb = null;
    public IndexListAdapter(List<LayoutMultipleItem> data, CommonIndexList.OnSelect cb) {
        super(data);
        this.cb = cb;
        // These registrations tie each type constant to its layout, so INDEX_LETTER items must
        // hold a String and INDEX_GROUP_ITEM items a JSONObject, or the casts in convert fail.
        addItemType(INDEX_LETTER, R.layout.com_index_letter);
        addItemType(INDEX_GROUP_ITEM, R.layout.com_index_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LayoutMultipleItem item) {
        switch(helper.getItemViewType()) {
            case INDEX_LETTER:
                String title = (String)item.getData();
                helper.<TextView>getView(R.id.letter).setText(title);
                break;
            case INDEX_GROUP_ITEM:
                // Declared final so the click listener can capture the record bound to this row.
                final JSONObject data = (JSONObject) item.getData();
                helper.<TextView>getView(R.id.item_text).setText(data.getString("cat_name"));
                helper.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexListAdapter.this.cb.selected(data);
                    }
                });
                break;
        }
    }
}
