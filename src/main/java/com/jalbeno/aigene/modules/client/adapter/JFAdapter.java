/*
 * Shows one points record per JSON item, with its description, time and value copied straight into
 * three text views.
 */
package com.jalbeno.aigene.modules.client.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class JFAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  public JFAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    helper.setText(R.id.memo, item.getString("memo"));
    helper.setText(R.id.time, item.getString("add_time"));
    // The integral value is shown as received, with no sign or unit added.
    helper.setText(R.id.value, item.getString("integral"));
  }
}
