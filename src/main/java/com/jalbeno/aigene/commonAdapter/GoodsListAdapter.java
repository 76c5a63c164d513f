/*
 * Binds goods JSON records to list cards. Each card gets a thumbnail sized to half the available
 * width, a title prefixed with the category, the price, the sales count and up to two tip tags. A
 * tap opens the goods detail page with the item's goods_id. The context and root delegate are read
 * from BaseConfig once, at construction, and reused for every bind.
 */
package com.jalbeno.aigene.commonAdapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.TagBean;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsDetailPage;
import com.jalbeno.library.adaper.FlowAdapter;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UIAutoFlowLayout;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Context context;
    private CommonDelegate rootDelegate;

    public GoodsListAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
        context = BaseConfig.getTabContext();
        rootDelegate = BaseConfig.getRootDelegate();
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        RoundedImageView imageView = helper.getView(R.id.goods_thumb);
        Point size = MiscUtilTool.getScreenSize(context);
        // Available width is the screen width minus three 15dp gutters; e.g. a 1080px screen at 3x
        // density gives 1080 - 45 * 3 = 945px, so integer halving makes the thumbnail 472px tall.
        int width = size.x - MiscUtilTool.dp2px(context, 15f) * 3;
        int height = width / 2;
        ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
        imgParams.height = height;
        imageView.setLayoutParams(imgParams);
        Glide.with(context).load(item.getString("img_url")).into(imageView);
        helper.<TextView>getView(R.id.goods_title).setText("【" + item.getString("cat_name") + "】" + item.getString("goods_name"));
        helper.<TextView>getView(R.id.goods_price).setText("¥ " + item.getString("price"));
        helper.<TextView>getView(R.id.goods_sale).setText("已售" + item.getString("sale_count") + "件");

        // 初始化 tagView
        UIAutoFlowLayout mTagView = helper.getView(R.id.tagView);
        // Recycled rows still hold the previous item's tags, so the layout is emptied before the
        // new ones are added.
        mTagView.clearViews();
        ArrayList<TagBean> datas = new ArrayList<>();
        // 最多显示两个标签
        final List<String> tips = JSONObject.parseArray(item.getString("tips"), String.class);
        // Lists of zero to two tips show every entry; three or more are cut to the first two.
        int tagLength = tips.size()<3?tips.size():2;
        for (int i=0;i<tagLength; i++){
            TagBean bean = new TagBean();
            bean.setTitle(tips.get(i));
            datas.add(bean);
        }

        mTagView.setAdapter(getFlowAdapter(datas));


        helper.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // Each bind replaces this listener, so a tap always opens the record currently
                // shown in the row.
                extras.putInt("goods_id", item.getInteger("goods_id"));
                rootDelegate.start(GoodsDetailPage.getInstance("", extras));
            }
        });
    }

    /**
     * Builds a flow adapter that inflates one ui_tag_component view per TagBean and puts the
     * bean's title in its text view.
     */
    public FlowAdapter getFlowAdapter(final ArrayList<TagBean> list) {
        return new FlowAdapter(list) {
            @Override
            public View getView(int position) {
                TagBean bean = list.get(position);
                View vi = LayoutInflater.from(context).inflate(R.layout.ui_tag_component, null);
                TextView tagText = vi.findViewById(R.id.tagText);
                tagText.setText(bean.getTitle());

                if (vi != null) {
                    // Inflating with a null parent drops the XML root's layout params, so
                    // wrap-content params are set here to let the flow layout measure each tag.
                    ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vi.setLayoutParams(params);
                }

                return vi;
            }
        };
    }
}
