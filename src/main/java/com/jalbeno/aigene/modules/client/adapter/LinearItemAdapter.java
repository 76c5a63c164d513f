/*
 * Renders a simple list of icon-and-text rows from untyped map items. Each row's icon is always a
 * local drawable resource.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class LinearItemAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();

  public LinearItemAdapter(int layoutResId, @Nullable List<Object> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, Object item) {
    // Each item must be a HashMap with an Integer icon resource id and a String name; other types
    // fail the casts.
    HashMap<String, Object> object = (HashMap) item;
    ImageView icon = helper.getView(R.id.icon);
    // There is no Glide path here, so a URL in icon would fail the Integer cast.
    Drawable drawable = context.getResources().getDrawable((Integer) object.get("icon"), context.getResources().newTheme());
    icon.setImageDrawable(drawable);
    TextView text = helper.getView(R.id.text);
    text.setText((String) object.get("name"));
  }
}
