/*
 * Renders one SKU tag per JSON item, showing its memo text. It switches between an active and a
 * gray background based on the item's isActive flag.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GoodsSkuAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();

  public GoodsSkuAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    TextView textView = helper.getView(R.id.sku_text);
    textView.setText(item.getString("memo"));
    // isActive is unboxed in the comparison below, so the key must be present. A value of 1 gives
    // tag_bg, and any other number, such as 0 or 2, gives the gray tag_bg_gray.
    Integer isActive = item.getInteger("isActive");

    // A fresh theme is created on every bind and used only to resolve the two tag drawables.
    Resources.Theme theme = context.getResources().newTheme();
    Drawable notActiveDrawable = context.getResources().getDrawable(R.drawable.tag_bg_gray, theme);
    Drawable drawable = context.getResources().getDrawable(R.drawable.tag_bg, theme);

    if (isActive == 1) {
      textView.setBackground(drawable);
    } else {
      textView.setBackground(notActiveDrawable);
    }
  }
}
