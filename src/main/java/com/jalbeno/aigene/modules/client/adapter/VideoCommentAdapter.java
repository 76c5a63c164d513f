/*
 * Fills one row per comment from a JSON object: "user_img" is loaded as the rounded avatar,
 * "user_nick" and "add_time" go to the name and time views, and "name" is the comment text.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class VideoCommentAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * Taken from BaseConfig once, when the adapter is built, and used for every avatar load.
     */
    private Context context = BaseConfig.getTabContext();

    public VideoCommentAdapter(int layoutResId, @Nullable List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, JSONObject jsonObject) {
        RoundedImageView avatar = baseViewHolder.getView(R.id.avatar);
        Glide.with(context).load(jsonObject.getString("user_img")).into(avatar);
        baseViewHolder.setText(R.id.user_name, jsonObject.getString("user_nick"));
        baseViewHolder.setText(R.id.time, jsonObject.getString("add_time"));
        baseViewHolder.setText(R.id.content, jsonObject.getString("name"));
    }
}
