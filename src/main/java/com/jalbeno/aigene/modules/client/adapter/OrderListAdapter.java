/*
 * Binds customer order rows from JSON items: order number, category-tagged goods name, spec text,
 * status, unit price, quantity, subtotal and a thumbnail. Rows differ from the merchant list only
 * in reading the status text from the status key. A constructor flag hides the status for every
 * row.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();

  /**
   * Defaults to showing status; only the three-argument constructor changes it.
   */
  private Boolean isHideStatus = false;

  public OrderListAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  public OrderListAdapter(int layoutResId, @Nullable List<JSONObject> data, Boolean isHideStatus) {
    super(layoutResId, data);
    this.isHideStatus = isHideStatus;
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    helper.setText(R.id.sn, "订单号" + item.getString("order_sn"));
    // For example, cat_name "Cat" and goods_name "Toy" give "【Cat】Toy".
    helper.setText(R.id.name, "【" + item.getString("cat_name") + "】" + item.getString("goods_name"));
    helper.setText(R.id.cate, item.getString("spc_memo"));

    TextView status = helper.getView(R.id.status);
    // Reads the status key directly, so whatever string the server sends there is shown.
    status.setText(item.getString("status"));
    status.setVisibility(isHideStatus ? View.GONE : View.VISIBLE);
    helper.setText(R.id.price, "¥" + item.getString("goods_price"));
    // A quantity of 5 reads "共5件 小计" (5 items, subtotal), and the total follows in the amount
    // view.
    helper.setText(R.id.goods_number, "共" + item.getString("goods_number") + "件 小计");
    helper.setText(R.id.amount, "¥" + item.getString("goods_amount"));

    ImageView imageView = helper.getView(R.id.thumb);
    Glide.with(context).load(item.getString("img_url")).into(imageView);
  }
}
