/*
 * Binds article cards from JSON objects: cover image, title, view count, like count and a star for
 * favourites. Tapping the star shows a login prompt if no user is stored. Otherwise it calls the
 * add or delete favourite endpoint, chosen by the current state, and on success flips the star and
 * writes is_fav back into the item so a later rebind shows the same state. Adding a favourite also
 * raises the thumbs count. The loading dialog and toast are the shared ones taken from BaseConfig.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CardArticleAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * These shared objects are read once, when the adapter is constructed, so they must already be
     * registered in BaseConfig by then.
     */
    private Context context = BaseConfig.getTabContext();
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();

    private CardArticleAdapter.onSelectChanged cb ;


    public CardArticleAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
    }

    public CardArticleAdapter(int layoutResId, List<JSONObject> data, CardArticleAdapter.onSelectChanged cb) {
        super(layoutResId, data);
        this.cb = cb;
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        RoundedImageView thumb = helper.getView(R.id.bg);
        Glide.with(context).load(item.getString("jpg_url")).into(thumb);
        TextView name = helper.getView(R.id.article_title);
        name.setText(item.getString("title"));
        // A new theme, used only to resolve the drawables below.
        Resources.Theme theme = context.getResources().newTheme();

        //给 drawableLeft 设置边界
        int top = MiscUtilTool.dp2px(context, 1.0F);
        // Drawables passed to setCompoundDrawables need explicit bounds. Both icons start 1dp from
        // the top. The like icon is 15dp wide with its bottom at 11dp (1 + 10), and the view icon
        // is 18dp wide with its bottom at 13dp (1 + 12).
        int zanEnd = MiscUtilTool.dp2px(context, 15.0F);
        int zanBottom = top + MiscUtilTool.dp2px(context, 10.0F);

        int viewEnd = MiscUtilTool.dp2px(context, 18.0F);
        int viewBottom = top + MiscUtilTool.dp2px(context, 12.0F);


        Drawable view_icon = context.getResources().getDrawable(R.drawable.view, theme);
        view_icon.setBounds(0, top, viewEnd, viewBottom);

        Drawable zan_icon = context.getResources().getDrawable(R.drawable.zan, theme);
        zan_icon.setBounds(0, top, zanEnd, zanBottom);

        final TextView zan = helper.getView(R.id.zan);
        zan.setCompoundDrawables(zan_icon, null, null, null);

        final TextView view_num = helper.getView(R.id.view);
        view_num.setCompoundDrawables(view_icon, null, null, null);
        view_num.setText(item.getString("hits"));

        // One-element arrays let the click and network callbacks change these values, because
        // captured locals must be effectively final.
        final int[] thumb_num = {item.getInteger("thumbs")};
        zan.setText(String.valueOf(thumb_num[0]));

        // An is_fav value of 1 means favourited; any other value shows the empty star.
        final Boolean[] hasFav = {item.getInteger("is_fav").intValue() == 1};
        final ImageView fav = helper.getView(R.id.fav);


        final Drawable un_fav_drawable = context.getResources().getDrawable(R.mipmap.star, theme);
        final Drawable fav_drawable = context.getResources().getDrawable(R.mipmap.star_active ,theme);


        if(hasFav[0]){
            Glide.with(context).load(fav_drawable).into(fav);
        }
        else{
            Glide.with(context).load(un_fav_drawable).into(fav);
        }

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = BaseConfig.getUser(1);
                if(user == null){
                    toast.setMessage("请先登录账号");
                    toast.show();
                }
                else{
                    //提交收藏状态 判断是收藏 还是取消收藏
                    loading.show();
                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("article_id", item.getString("article_id"));
                    // The endpoint follows the current state: a favourited article is removed, any
                    // other is added.
                    String url = hasFav[0] ? "https://api.example/api/users/article_fav_delete" : "https://api.example/api/users/article_fav_add";
                    Http.get(url,params, new Response(
                            new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    loading.dismiss();
                                    toast.setMessage(json.getString("msg"));
                                    toast.show();
                                    // Removing resets the star and sets is_fav to 0, and leaves
                                    // the thumbs count unchanged.
                                    if(hasFav[0]){
                                        Glide.with(context).load(un_fav_drawable).into(fav);
                                        hasFav[0] = false;
                                        item.put("is_fav", 0);
                                    }
                                    else{
                                        // Adding fills the star, sets is_fav to 1 and raises
                                        // thumbs by one (7 becomes 8, for example) in both the
                                        // item and the like label.
                                        Glide.with(context).load(fav_drawable).into(fav);
                                        hasFav[0] = true;
                                        item.put("is_fav", 1);

                                        thumb_num[0] += 1;
                                        item.put("thumbs", thumb_num[0]);

                                        zan.setText(String.valueOf(thumb_num[0]));
                                    }
                                }

                                @Override
                                public void onFail(){
                                    // On failure only the dialog closes; the star, the item and
                                    // the count keep their old values.
                                    loading.dismiss();
                                }
                            }
                            ));
                }
            }
        });
        return;
    }

    public interface onSelectChanged {
        public void changed();
    }
}
