/*
 * Binds rows of a follow list, one JSON user object per row: avatar, name, signature and a follow
 * button whose label and look track a per-row state. The list mode set through setType decides
 * where that state starts: mode 1 treats every row as already followed, and mode 2 reads it from
 * the item's is_fav value. A tap on the button sends an add or delete request over Http for the
 * signed-in user. The response then flips the state, label and background in place.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter built on BaseQuickAdapter; convert is called for each row as it is bound,
 * including recycled rows.
 */
public class FansAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  /**
   * Fetched once when the adapter is created, then used for Glide loads and drawable lookups in
   * every bind.
   */
  private Context context = BaseConfig.getTabContext();

  private Boolean canFav = false;
  private UILoading loading = BaseConfig.getLoading();
  private UIToast toast = BaseConfig.getToast();
  /**
   * Selects the button behaviour in convert: 1 and 2 each install a click listener, and any other
   * value only sets the button's visibility.
   */
  private int type = 1;

  public FansAdapter(int layoutResId, @Nullable ArrayList<JSONObject> data) {
    super(layoutResId, data);
  }

  public void setCanFav(Boolean canFav) {
    this.canFav = canFav;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
    // Only an exact empty string skips the image load; a missing key gives null, which is still
    // handed to Glide.
    String icon = item.getString("user_img");
    RoundedImageView imageView = helper.getView(R.id.avatar);
    if (!TextUtils.equals(icon, "")) {
      Glide.with(context).load(icon).into(imageView);
    }
    /* 设置昵称，优先级：用户昵称 > 用户名称 */
    String nick = item.getString("user_nick");
    // A missing key returns null, and TextUtils.equals(null, "") is false, so only an empty
    // nickname falls back to user_name.
    if (TextUtils.equals(nick, "")) {
      nick = item.getString("user_name");
    }

    String sign = item.getString("memo");
    if (TextUtils.equals(sign, "")) {
      // Fallback signature meaning "this person is lazy and left nothing".
      sign = "这个人很懒，什么都没留下";
    }

    helper.setText(R.id.nick, nick);
    helper.setText(R.id.sign, sign);

    // One-element arrays let the anonymous click listener and network callback read and change the
    // state, since captured locals must be effectively final.
    int[] isFav = {0};
    Boolean[] hideFav = {false};
    // No is_fav key hides the button entirely; otherwise its value seeds the state, though mode 1
    // overrides it below.
    if (item.getInteger("is_fav") != null) {
      isFav[0] = item.getInteger("is_fav");
    } else {
      hideFav[0] = true;
    }

    TextView favBtn = helper.getView(R.id.favBtn);
    favBtn.setVisibility(hideFav[0] ? View.GONE : View.VISIBLE);
    // fav holds main_btn and is shown when the state is 0; unFav holds fav_btn and is shown when
    // the state is 1.
    Resources.Theme theme = context.getResources().newTheme();
    Drawable fav = context.getResources().getDrawable(R.drawable.main_btn, theme);
    Drawable unFav = context.getResources().getDrawable(R.drawable.fav_btn, theme);

    if (type == 1) {
      // Mode 1 forces the state to 1 whatever is_fav says, so the first tap always calls the
      // delete endpoint.
      isFav[0] = 1; // 设置已关注
      favBtn.setText("已关注");
      favBtn.setBackground(unFav);
      favBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With no signed-in user the tap does nothing and no loading dialog appears.
          User user = BaseConfig.getUser(1);
          if (user != null) {
            loading.show();
            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("b_user_id", item.getString("user_id"));
            // State 0 calls the add endpoint; any other state calls delete.
            String uri = isFav[0] == 0
                    ? "https://api.app.example/api/show/user_fav_add"
                    : "https://api.app.example/api/show/user_fav_delete";

            Http.get(uri, params, new Response(new ResponseCallback() {
              @Override
              public void onSuccess(JSONObject data) {
                loading.dismiss();
                toast.setMessage(data.getString("msg"));
                toast.show();
                // The label is chosen from the old state before the flip: from state 1 it shows
                // "关注" (follow), the state becomes 0, and the next tap sends add.
                favBtn.setText(isFav[0] == 0 ? "已关注" : "关注");
                isFav[0] = isFav[0] == 0 ? 1 : 0;
                favBtn.setBackground(isFav[0] == 1 ? unFav : fav);
              }

              @Override
              public void onFail() {
                // On failure the state and label stay as they were, so the next tap repeats the
                // same request.
                loading.dismiss();
              }
            }));
          }
        }
      });
    } else if (type == 2) {
      // State 1 shows "相互关注" (mutual follow); anything else shows "关注" (follow).
      favBtn.setBackground(isFav[0] == 1 ? unFav : fav);
      favBtn.setText(isFav[0] == 1 ? "相互关注" : "关注");
      favBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          User user = BaseConfig.getUser(1);
          if (user != null) {
            loading.show();
            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("b_user_id", item.getString("user_id"));
            String uri = isFav[0] == 0
                    ? "https://api.app.example/api/show/user_fav_add"
                    : "https://api.app.example/api/show/user_fav_delete";

            Http.get(uri, params, new Response(new ResponseCallback() {
              @Override
              public void onSuccess(JSONObject data) {
                loading.dismiss();
                toast.setMessage(data.getString("msg"));
                toast.show();
                // This mirrors type 1, except that a successful follow is labelled as mutual. The
                // item keeps the new state, so a rebind of the row shows it too.
                favBtn.setText(isFav[0] == 0 ? "相互关注" : "关注");
                isFav[0] = isFav[0] == 0 ? 1 : 0;
                item.put("is_fav", isFav[0]);
                favBtn.setBackground(isFav[0] == 1 ? unFav : fav);
              }

              @Override
              public void onFail() {
                loading.dismiss();
              }
            }));
          }
        }
      });
    }
  }
}
