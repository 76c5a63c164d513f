/*
 * Lists exchanged-goods orders, one JSON item per row. Each row shows the order number, goods
 * name, thumbnail, point price and quantity.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class JFHistoryAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  public JFHistoryAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    // The label reads "订单号" (order number) followed by order_sn; a missing key shows as the text
    // "null".
    helper.setText(R.id.sn, "订单号" + item.getString("order_sn"));
    helper.setText(R.id.name, item.getString("goods_name"));

    ImageView imageView = helper.getView(R.id.thumb);
    // The context is fetched from BaseConfig on each bind instead of being kept in a field.
    Glide.with(BaseConfig.getTabContext()).load(item.getString("goods_img")).into(imageView);

    helper.setText(R.id.price, item.getString("goods_integral"));
    // Quantity 3 renders as "共3件", meaning "3 items in total".
    helper.setText(R.id.number, "共" + item.getString("goods_number") + "件");
  }
}
