/*
 * Shows each cart item as a summary row with no click handling: image, name, spec note, unit price
 * from goods_price, the item count and the line total from total_price.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CartConfirmAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private Context context = BaseConfig.getTabContext();
    public CartConfirmAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        ImageView thumb = helper.getView(R.id.thumb);
        Glide.with(context).load(item.getString("img_url")).into(thumb);
        helper.setText(R.id.name, item.getString("goods_name"));
        helper.setText(R.id.tag, item.getString("spc_memo"));
        helper.setText(R.id.price, "¥ " + item.getString("goods_price"));

        // The count sits between a fixed prefix and suffix, so a number of 3 shows as 共3件.
        helper.setText(R.id.total_number, "共" + item.getString("number") + "件");
        helper.setText(R.id.total_money, "¥ " + item.getString("total_price"));

        return;
    }
}
