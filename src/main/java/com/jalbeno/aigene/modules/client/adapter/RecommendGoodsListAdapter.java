/*
 * Shows recommended goods as fixed-size tiles, so three tiles with their gaps fill the screen
 * width. Each tile's size is computed from the screen size on every bind, and then the name and
 * price are filled in.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RecommendGoodsListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();

  public RecommendGoodsListAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    ConstraintLayout layout = helper.getView(R.id.goods_item);
    ViewGroup.LayoutParams lp = layout.getLayoutParams();
    Point size = MiscUtilTool.getScreenSize(this.context);
    // Three 15dp gaps are taken from the screen width and the rest is split three ways, with
    // integer division. For example, 1080px at density 3 gives (1080 - 45*3) / 3 = 315px.
    int width = (size.x - MiscUtilTool.dp2px(this.context, 15) * 3) / 3;
    // 修改商品项的尺寸
    lp.height = width + MiscUtilTool.dp2px(this.context, 80);
    lp.width = width;
    layout.setLayoutParams(lp);
    // 修改商品图片尺寸
    ImageView imageView = helper.getView(R.id.goods_thumb);
    ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
    // Only the image height is set, to the tile width, so the picture area is square within a tile
    // of that width.
    vlp.height = width;
    imageView.setLayoutParams(vlp);
    Glide.with(context).load(item.getString("img_url")).into(imageView);
    helper.setText(R.id.goods_title, item.getString("goods_name"));
    // The price gets a "¥ " prefix with a space, unlike the order lists.
    helper.setText(R.id.goods_price, "¥ " + item.getString("price"));
  }
}
