/*
 * Binds each JSON record to a row by writing its "letter" string into the letter text view;
 * nothing else from the record is shown.
 */
package com.jalbeno.aigene.commonAdapter;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class IndexLetterListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


    public IndexLetterListAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.letter, item.getString("letter"));
    }
}
