/*
 * Lists stores from JSON items, putting each shop's name and address into two text views.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StoreAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  public StoreAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    TextView store_name = helper.getView(R.id.store_name);
    TextView store_address = helper.getView(R.id.store_address);

    // Values are shown as received; a missing key gives null text.
    store_name.setText(item.getString("shop_name"));
    store_address.setText(item.getString("address"));
  }
}
