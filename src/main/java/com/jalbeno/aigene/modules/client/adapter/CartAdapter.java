/*
 * Binds cart rows with a select radio, a quantity stepper, image, name, spec note and price. Each
 * click edits the item JSON in place, rebinds the row with notifyItemChanged and calls the
 * OnDataChange callback, so the owner can react to the new selection or quantity.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CartAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private Context context = BaseConfig.getTabContext();
    private CartAdapter.OnDataChange cb ;


    public CartAdapter(int layoutResId, List<JSONObject> data, CartAdapter.OnDataChange cb) {
        super(layoutResId, data);
        this.cb = cb;
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        // Position and selection are captured at bind time; the notifyItemChanged after every
        // change rebinds the row, which refreshes these captured values.
        final int index = helper.getLayoutPosition();

        final boolean isSelect = item.getBoolean("selected");

        // An array wrapper lets the click listener change the count.
        final int[] number = {item.getInteger("number")};
        helper.setText(R.id.number, String.valueOf(number[0]));

        final ImageView radio = helper.getView(R.id.radio);
        radio.setSelected(isSelect);


        final TextView jiaView = helper.getView(R.id.jia);
        final TextView jianView = helper.getView(R.id.jian);
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles against the bind-time isSelect; this works because the rebind below
                // captures the new value for the next tap.
                if(v.getId() == radio.getId()){
                    item.put("selected", !isSelect);
                    radio.setSelected(!isSelect);
                    notifyItemChanged(index);
                    cb.changed();

                }
                else if(v.getId() == jianView.getId()){
                    // This button never takes the quantity below 1: at 1 or less the click is
                    // ignored, and at 3 it becomes 2.
                    if(number[0] == 1 || number[0] < 1){
                        return;
                    }
                    number[0] -= 1;
                    item.put("number", number[0]);
                    helper.setText(R.id.number, String.valueOf(number[0]));
                    notifyItemChanged(index);
                    cb.changed();

                }
                else if(v.getId() == jiaView.getId()){
                    // No upper limit is checked when increasing.
                    number[0] += 1;
                    item.put("number", number[0]);
                    helper.setText(R.id.number, String.valueOf(number[0]));
                    notifyItemChanged(index);
                    cb.changed();

                }
            }
        };
        radio.setOnClickListener(clickListener);


        ImageView thumb = helper.getView(R.id.thumb);
        Glide.with(context).load(item.getString("img_url")).into(thumb);
        helper.setText(R.id.name, item.getString("goods_name"));
        helper.setText(R.id.tag, item.getString("spc_memo"));
        helper.setText(R.id.price, "¥ " + item.getString("price"));

        jiaView.setOnClickListener(clickListener);
        jianView.setOnClickListener(clickListener);

        return;
    }

    public interface OnDataChange {
        public void changed();
    }
}
