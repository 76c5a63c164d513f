/*
 * Binds goods rows with image, name, up to two tag chips from the tips JSON array, price, and a
 * select radio shown only in edit mode. Tag chips come from one shared TagBean list and
 * FlowAdapter, which convert clears and refills for each row before attaching it. Tapping the
 * radio flips the item's selected flag, rebinds the row and reports the change through
 * onSelectChanged.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.TagBean;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.adaper.FlowAdapter;
import com.jalbeno.library.ui.UIAutoFlowLayout;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private Context context = BaseConfig.getTabContext();
    private boolean isEdit = false;
    /**
     * Shared by the tag layout of every row; convert rebuilds its contents on each call.
     */
    private ArrayList<TagBean> list = new ArrayList<>();
    private ArrayList<JSONObject> data = new ArrayList<>();

    private onSelectChanged cb ;

    /**
     * Built in a field initializer, so list and context must be declared above this line to be set
     * here.
     */
    private FlowAdapter adapter = getFlowAdapter(list);

    public CollectAdapter(int layoutResId, List<JSONObject> data, CollectAdapter.onSelectChanged cb) {
        super(layoutResId, data);
        this.cb = cb;
    }

    /**
     * Visibility is applied in convert, so rows that are already bound change only when they are
     * rebound.
     */
    public void setEditStatus(boolean edit){
        isEdit = edit;
    }
    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        ImageView thumb = helper.getView(R.id.thumb);
        Glide.with(context).load(item.getString("img_url")).into(thumb);
        helper.setText(R.id.name, item.getString("goods_name"));
        //显示 tags
        UIAutoFlowLayout tagLayout = helper.getView(R.id.tagView);
        list.clear();
        tagLayout.clearViews();
        List<String> temp = JSONObject.parseArray(item.getString("tips"), String.class);
        // At most two tags are shown: 5 tips give 2, 2 give 2, 1 gives 1.
        int max = temp.size() >= 3 ? 2 : temp.size();

        for(int i = 0; i < max; i++) {
            TagBean tag = new TagBean();
            tag.setTitle(temp.get(i));
            list.add(tag);
        }
        tagLayout.setAdapter(adapter);

        helper.setText(R.id.price, "¥ " + item.getString("price"));

        final ImageView radioView = helper.getView(R.id.radio);
        radioView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        final boolean isSelect = item.getBoolean("selected");
        radioView.setSelected(isSelect);
        radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag from the item rather than a bind-time copy, so each tap
                // flips the latest value.
                boolean select = item.getBoolean("selected");
                v.setSelected(!select);
                item.put("selected", !select);
                notifyItemChanged(helper.getLayoutPosition());
                cb.changed();
            }
        });



        return;
    }

    /**
     * Inflates one gray tag view per position and gives it wrap-content margin layout params,
     * because inflating with a null parent attaches none.
     */
    public FlowAdapter getFlowAdapter(final ArrayList<TagBean> list){
        return new FlowAdapter<TagBean>(list) {
            @Override
            public View getView(final int position) {
                TagBean tag = list.get(position);
                View tagView = LayoutInflater.from(context).inflate(R.layout.ui_tag_gray_component, null);
                TextView tagText = tagView.findViewById(R.id.tagText);
                tagText.setText(tag.getTitle());
                if(tagView != null){
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    tagView.setLayoutParams(layoutParams);
                }

                return tagView;
            }
        };
    }

    public interface onSelectChanged {
        public void changed();
    }
}
