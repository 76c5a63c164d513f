/*
 * Binds video-show records to cards. Each card shows a thumbnail whose height follows the image's
 * shape, the title, and the author's avatar and nickname. It also shows either a favorite toggle
 * with its count or, for the viewer's own shows, a colored status label. Tapping the thumbnail
 * opens the video detail page with the record serialized into the extras, and tapping the author
 * opens their center page; both go to LoginPage when BaseConfig.getUser(1) returns null. The
 * favorite toggle calls the add or delete endpoint through Http and writes the new state back into
 * the item.
 */
package com.jalbeno.aigene.commonAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.show.VideoDetailPage;
import com.jalbeno.aigene.modules.client.show.user.CenterPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VideoListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Context context;
    private CommonDelegate delegate;
    /**
     * Set only through the four-argument constructor; when true, cards show the status label in
     * place of the favorite button.
     */
    private Boolean isSelf = false;

    /**
     * When false, taps on the author area do nothing.
     */
    private Boolean clickable = true;

    private UIToast toast;
    private UILoading loading;

    /**
     * Defaults to a list of other users' shows with author taps enabled.
     */
    public VideoListAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
        context = BaseConfig.getTabContext();
        delegate = BaseConfig.getRootDelegate();
        toast = BaseConfig.getToast();
        loading = BaseConfig.getLoading();
    }


    public VideoListAdapter(int layoutResId, List<JSONObject> data, boolean self, boolean clickable) {
        super(layoutResId, data);
        context = BaseConfig.getTabContext();
        delegate = BaseConfig.getRootDelegate();
        this.isSelf = self;
        this.clickable = clickable;
        toast = BaseConfig.getToast();
        loading = BaseConfig.getLoading();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final JSONObject item) {
        final ImageView v = helper.getView(R.id.video_thumb);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseConfig.getUser(1) != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("show_id", item.getInteger("show_id"));
                    // The whole record goes along as JSON, so the detail page also receives the
                    // card's data, including any favorite changes written back into it.
                    extras.putString("show_info", JSONObject.toJSONString(item));
                    delegate.start(VideoDetailPage.getInstance(extras));
                } else {
                    delegate.start(new LoginPage());
                }

            }
        });
        Resources resources = context.getResources();
        Drawable tempPlaceholder = resources.getDrawable(R.drawable.pic, resources.newTheme());
        // An empty img keeps the card full width at a fixed 150dp height and shows the bundled pic
        // drawable instead.
        if (TextUtils.equals(item.getString("img"), "")) {
            ViewGroup.LayoutParams imgParams = v.getLayoutParams();
            imgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imgParams.height = MiscUtilTool.dp2px(context, 150f);
            v.setLayoutParams(imgParams);
            Glide.with(context).load(tempPlaceholder).into(v);
        } else {
            // The target is tied to the view, so a later bind of this recycled view cancels this
            // request before its image can land on another item's card.
            Glide.with(context)
                    .load(item.getString("img"))
                    .override(Target.SIZE_ORIGINAL)
                    .into(new CustomViewTarget<ImageView, Drawable>(v) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            int imgHeight = resource.getIntrinsicHeight();
                            int imgWidth = resource.getIntrinsicWidth();
                            // Integer division means rate exceeds 1 only when the width is at
                            // least twice the height; e.g. 800x300 gives 2, while 600x900 gives 0
                            // and 500x300 gives 1.
                            int rate = imgWidth / imgHeight;
                            int height = imgHeight;
                            int maxHeight = MiscUtilTool.dp2px(context, 400f);
                            // Card width is half of the screen less three 15dp gutters; on a
                            // 1080px screen at 3x density that is (1080 - 135) / 2 = 472px.
                            int width = (MiscUtilTool.getScreenSize(context).x - (MiscUtilTool.dp2px(context, 15f) * 3)) / 2;
                            if (rate > 1) {
                                // Wide images are scaled to the card width proportionally, up or
                                // down.
                                height = height * width / imgWidth;
                            } else {
                                // Same proportional height but capped at 400dp: a 300x1200 image
                                // on a 472px card gives 1200 * 472 / 300 = 1888px, which at 3x
                                // density is cut to 1200px.
                                height = imgHeight * width / imgWidth;
                                if (height > maxHeight) {
                                    height = maxHeight;
                                }
                            }

                            ViewGroup.LayoutParams imgParams = v.getLayoutParams();
                            imgParams.width = width;
                            imgParams.height = height;
                            v.setLayoutParams(imgParams);

                            // The drawable is set by hand because a CustomViewTarget does not
                            // place the loaded resource into its view itself.
                            v.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            // When Glide clears this request, the placeholder replaces the image
                            // so the view no longer shows the cleared resource.
                            v.setImageDrawable(placeholder);
                        }
                    });
        }
        helper.<TextView>getView(R.id.video_title).setText(item.getString("name"));
        ImageView userAvatar = helper.getView(R.id.user_avatar);
        Glide.with(context).load(item.getString("user_img")).into(userAvatar);
        helper.<TextView>getView(R.id.user_name).setText(item.getString("user_nick"));

        // One-element arrays let the click listener and its callback change the favorite state and
        // count, which a captured local could not; a missing is_fav counts as not favorited.
        final Boolean[] hasFav = {false};
        if (item.getInteger("is_fav") != null) {
            hasFav[0] = item.getInteger("is_fav") == 1;
        }
        final int[] favNumber = {item.getInteger("favs")};

        Resources.Theme theme = context.getResources().newTheme();
        final Drawable activeIcon = context.getResources().getDrawable(R.drawable.star_gray_active, theme);
        final Drawable icon = context.getResources().getDrawable(R.drawable.star_gray, theme);
        int drawablePadding = MiscUtilTool.dp2px(context, 1f);
        int width = MiscUtilTool.dp2px(context, 15f);
        int height = MiscUtilTool.dp2px(context, 10f) + drawablePadding;
        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets a 15dp by
        // 10dp box shifted down 1dp; without bounds it would not appear.
        activeIcon.setBounds(0, drawablePadding, width, height);
        icon.setBounds(0, drawablePadding, width, height);

        final TextView zanView = helper.getView(R.id.zan);

        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in user only a toast is shown and no request is sent.
                User user = BaseConfig.getUser(1);
                if (user == null) {
                    toast.setMessage("请先登录账号");
                    toast.show();
                } else {
                    // The loading indicator is dismissed in both onSuccess and onFail.
                    loading.show();

                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("show_id", item.getString("show_id"));

                    // An item already favorited calls fav_delete and any other calls fav_add, so
                    // each tap toggles the current state.
                    String url = hasFav[0]? "https://service.example/api/show/fav_delete": "https://service.example/api/show/fav_add";
                    Http.get(url, params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            loading.dismiss();
                            // The toast shows the server's msg text as returned.
                            toast.setMessage(data.getString("msg"));
                            toast.show();
                            // State flips only after success, so a failed request leaves icon and
                            // count unchanged. The item keeps it, so a rebind shows it too.
                            if (hasFav[0]) {
                                zanView.setCompoundDrawables(icon, null, null, null);
                                hasFav[0] = false;
                                favNumber[0]--;
                            } else {
                                zanView.setCompoundDrawables(activeIcon, null, null, null);
                                hasFav[0] = true;
                                favNumber[0]++;
                            }
                            item.put("is_fav", hasFav[0] ? 1 : 0);
                            item.put("favs", favNumber[0]);
                            zanView.setText(String.valueOf(favNumber[0]));
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));

                }
            }
        });

        TextView statusView = helper.getView(R.id.status);
        // Own shows hide the favorite button; status -1 and 0 use the accent color, 1 the success
        // color, and any other value leaves the text color as it was.
        if (isSelf) {
            zanView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            switch(item.getInteger("status")) {
                case -1:
                case 0:
                    statusView.setTextColor(context.getResources().getColor(R.color.colorAccent, theme));
                    break;
                case 1:
                    statusView.setTextColor(context.getResources().getColor(R.color.colorSuccess, theme));
                    break;
            }
            statusView.setText(item.getString("status_name"));
        } else {
            // Set on every bind because recycled views keep the icon and count of the item they
            // showed before.
            if (hasFav[0]) {
                zanView.setCompoundDrawables(activeIcon, null, null, null);
            } else {
                zanView.setCompoundDrawables(icon, null, null, null);
            }
            zanView.setText(String.valueOf(favNumber[0]));
            zanView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        }

        helper.getView(R.id.user_item).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickable) return;
                        Bundle extras = new Bundle();
                        int userId = item.getInteger("user_id");
                        extras.putInt("show_user_id", userId);
                        // The author's id goes into the extras before the login check, but the
                        // extras are used only when a user is logged in.
                        User user = BaseConfig.getUser(1);
                        if (user == null) {
                            delegate.start(new LoginPage());
                        } else {
                            // is_self tells the center page whether the author is the logged-in
                            // user.
                            extras.putBoolean("is_self", user.getUserId() == userId);
                            delegate.start(CenterPage.getInstance(extras));
                        }
                    }
                }
        );
    }
}
