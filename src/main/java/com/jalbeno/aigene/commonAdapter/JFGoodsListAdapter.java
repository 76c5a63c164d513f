/*
 * Binds goods records to cards that open JFGoodsDetailPage. Each card gets a thumbnail sized like
 * the regular goods list, the name, goods_integral in the price field and the remaining count from
 * goods_number. The context and root delegate are taken from BaseConfig once, in the constructor.
 */
package com.jalbeno.aigene.commonAdapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.life.JFGoodsDetailPage;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class JFGoodsListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Context context;
    private CommonDelegate rootDelegate;

    public JFGoodsListAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
        context = BaseConfig.getTabContext();
        rootDelegate = BaseConfig.getRootDelegate();
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        RoundedImageView imageView = helper.getView(R.id.goods_thumb);
        Point size = MiscUtilTool.getScreenSize(context);
        // Same sizing as the other goods card: screen width less three 15dp gutters, halved for
        // the height; a 720px screen at 2x density gives (720 - 90) / 2 = 315px.
        int width = size.x - MiscUtilTool.dp2px(context, 15f) * 3;
        int height = width / 2;
        ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
        imgParams.height = height;
        imageView.setLayoutParams(imgParams);
        Glide.with(context).load(item.getString("img_url")).into(imageView);
        helper.<TextView>getView(R.id.goods_title).setText(item.getString("goods_name"));
        // goods_integral is shown as it comes, with no currency prefix, unlike the regular goods
        // price.
        helper.<TextView>getView(R.id.goods_price).setText(item.getString("goods_integral"));
        helper.<TextView>getView(R.id.goods_sale).setText("还剩" + item.getString("goods_number") + "件");

        helper.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The id goes under jf_goods_id rather than goods_id, which is the key
                // JFGoodsDetailPage is given in its extras.
                extras.putInt("jf_goods_id", item.getInteger("goods_id"));
                rootDelegate.start(JFGoodsDetailPage.getInstance(extras));
            }
        });
    }
}
