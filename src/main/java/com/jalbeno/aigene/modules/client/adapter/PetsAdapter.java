/*
 * Renders pet profile cards from JSON items: avatar, sex icon and label, nickname, breed name and
 * birthday. The sex value picks both the icon and the text.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PetsAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();
  private CommonDelegate delegate = BaseConfig.getTabDelegate();

  public PetsAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    RoundedImageView imageView = helper.getView(R.id.avatar);
    Glide.with(context).load(item.getString("head_portrait")).into(imageView);
    // sex is unboxed to int, so an item without it throws during binding.
    int sex = item.getInteger("sex");
    ImageView sexIcon = helper.getView(R.id.sex);
    // A sex value of 2 picks the gg icon and "GG". Any other value, such as 1 or 0, picks mm and
    // "MM".
    Drawable drawable = context.getResources().getDrawable(sex == 2 ? R.mipmap.gg : R.mipmap.mm, context.getResources().newTheme());
    // The local drawable goes through Glide instead of being set directly, so it loads the same
    // way as the avatar.
    Glide.with(context).load(drawable).into(sexIcon);
    helper.setText(R.id.pet_sex_text, sex == 2 ? "GG" : "MM");
    helper.setText(R.id.name, item.getString("nick"));
    helper.setText(R.id.pet_type, item.getString("cat_name"));
    // The birthday text is prefixed with "生日：" (birthday:) and shown as received.
    helper.setText(R.id.birthday, "生日：" + item.getString("birthday"));

  }
}
