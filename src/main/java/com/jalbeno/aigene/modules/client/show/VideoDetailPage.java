/*
 * Shows one posted video. It plays the video, shows the poster's name, avatar and caption and the
 * comment, view and favourite counts, and lets the viewer follow the poster, favourite the video
 * and open its comments. getInstance builds the page from a bundle holding the show id and a JSON
 * string for the item. onBindView reads both and attaches one shared click listener to each
 * clickable view, then onLazyInitView calls getData. getData fetches the view record, fills the
 * counts, follow state and author id, and starts playback. onDestroy stops playback and sets the
 * status bar back to the primary colour after onBindView made it translucent.
 */
package com.jalbeno.aigene.modules.client.show;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.component.VideoCommentPopup;
import com.jalbeno.aigene.util.MediaController;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.AppStatusBarController;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pili.pldroid.player.widget.PLVideoView;

public class VideoDetailPage extends CommonDelegate {
    /**
     * Bundle key for the int id of the show, which is sent to the view and favourite endpoints and
     * to the comment popup.
     */
    public static final String SHOW_ID = "show_id";
    /**
     * Bundle key for a JSON string whose "user_nick", "name" and "user_img" fields fill the
     * poster's name, caption and avatar.
     */
    public static final String SHOW_INFO = "show_info";
    private View root = null;
    private int showId = 0;
    private String info = "";
    private PLVideoView videoView;
    private ProgressBar videoLoading;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private ImageView backImage = null;
    private MediaController mediaController;
    private AppStatusBarController appStatusBarController = BaseConfig.getAppStatusBarController();
    private RoundedImageView avatar = null;
    private TextView name = null;
    private TextView desc = null;

    private TextView commentsView = null;
    private TextView hitsView = null;
    private TextView favsView = null;

    private TextView showCommentPopup = null;

    private TextView fav_btn = null;
    /**
     * Picks the follow endpoint and the button label. It is seeded from "is_user_fav" and flipped
     * after each successful request.
     */
    private Boolean hasFav = false;
    /**
     * The poster's user id, taken from the view response.
     */
    private String b_user_id = "";

    private View show_fav = null;
    /**
     * A local copy of the favourite count. It starts from "favs" and is raised by one after each
     * successful favourite, so 12 shows as 13 without re-reading the server.
     */
    private int show_fav_number = 0;
    private View icon_comment = null;

    /**
     * Attaches args as the fragment arguments, because onBindView reads SHOW_ID and SHOW_INFO from
     * them.
     */
    public static VideoDetailPage getInstance(Bundle args) {
        VideoDetailPage fragment = new VideoDetailPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_video_detail;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;
        appStatusBarController.translucentStatusBar();
        // Bundle.getInt returns 0 when the key is absent.
        showId = getArguments().getInt(SHOW_ID);
        info = getArguments().getString(SHOW_INFO);

        mediaController = new MediaController(getContext());
        videoView = view.findViewById(R.id.videoView);
        videoLoading = view.findViewById(R.id.videoLoading);

        // One listener serves every button and branches by comparing view ids. The views it
        // compares are all found below, inside this same method, before the user can tap anything.
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v.getId() == backImage.getId()) {
                    pop();
                } else if (v.getId() == showCommentPopup.getId() || v.getId() == icon_comment.getId()) {
                    // The popup receives showId, so its comments belong to this video.
                    new XPopup.Builder(getContext())
                            .asCustom(new VideoCommentPopup(getContext(), showId))
                            .show();
                } else if (v.getId() == fav_btn.getId()) {
                    User user = BaseConfig.getUser(1);
                    if (user == null) {
                        toast.setMessage("请先登录账号");
                        toast.show();
                    } else if (!TextUtils.isEmpty(b_user_id)) {
                        loading.show();
                        RequestParams params = new RequestParams();
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());
                        // The author id stays empty until getData succeeds; until then a tap sends
                        // nothing.
                        params.put("b_user_id", b_user_id);
                        // The endpoint follows the current state. For example, with hasFav true
                        // the delete endpoint is called, and on success hasFav becomes false and
                        // the label reads "关注".
                        String api = hasFav ? "https://app.example/api/show/user_fav_delete" : "https://app.example/api/show/user_fav_add";
                        Http.get(api, params, new Response(new ResponseCallback(){
                            @Override
                            public void onSuccess(JSONObject result) {
                                loading.dismiss();
                                toast.setMessage(result.getString("msg"));
                                toast.show();
                                hasFav = !hasFav;
                                fav_btn.setText(hasFav ? "已关注" : "关注");
                            }

                            @Override
                            public void onFail() {
                                // On failure hasFav and the label stay as they were.
                                loading.dismiss();
                            }
                        }));
                    }

                } else if (show_fav.getId() == v.getId()) {
                    // Favouriting always calls the add endpoint, and the displayed count changes
                    // only after it succeeds.
                    User user = BaseConfig.getUser(1);
                    if (user == null) {
                        toast.setMessage("请先登录账号");
                        toast.show();
                    } else {
                        loading.show();
                        RequestParams params = new RequestParams();
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());
                        params.put("show_id", showId);
                        Http.get("https://app.example/api/show/fav_add", params, new Response(new ResponseCallback(){
                            @Override
                            public void onSuccess(JSONObject result) {
                                loading.dismiss();
                                toast.setMessage(result.getString("msg"));
                                toast.show();

                                show_fav_number++;
                                favsView.setText(String.valueOf(show_fav_number));
                            }

                            @Override
                            public void onFail() {
                                loading.dismiss();
                            }
                        }));
                    }
                }
            }
        };

        fav_btn = view.findViewById(R.id.fav_btn);
        fav_btn.setOnClickListener(onClickListener);

        backImage = view.findViewById(R.id.btn_back);
        backImage.setOnClickListener(onClickListener);

        avatar = view.findViewById(R.id.user_avatar);
        name = view.findViewById(R.id.user_name);
        desc = view.findViewById(R.id.desc);
        commentsView = view.findViewById(R.id.num1);
        hitsView = view.findViewById(R.id.num2);
        favsView = view.findViewById(R.id.num3);
        showCommentPopup = view.findViewById(R.id.showCommentPopup);
        showCommentPopup.setOnClickListener(onClickListener);
        icon_comment = view.findViewById(R.id.icon_comment);
        icon_comment.setOnClickListener(onClickListener);

        show_fav = view.findViewById(R.id.show_fav);
        show_fav.setOnClickListener(onClickListener);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // getData is started here and not in onBindView, and it writes into the views bound there.
        getData();
    }

    private void getData() {
        // With no user, the page loads no data and plays nothing.
        User user = BaseConfig.getUser(1);
        if (user != null) {
            loading.show();
            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("show_id", showId);
            Http.get("https://app.example/api/show/view", params, new Response(new ResponseCallback(){

                @Override
                public void onSuccess(JSONObject result) {
                    loading.dismiss();
                    // The page may have been left before the answer came: nothing to show or play.
                    if (!isAdded()) return;
                    // The "data" field arrives as a JSON string and is parsed a second time here.
                    JSONObject data = JSONObject.parseObject(result.getString("data"));
                    // Name, caption and avatar come from the SHOW_INFO argument, not from this
                    // response.
                    JSONObject _info = JSONObject.parseObject(info);
                    name.setText(_info.getString("user_nick"));
                    desc.setText(_info.getString("name"));

                    Glide.with(getContext()).load(_info.getString("user_img")).into(avatar);

                    commentsView.setText(data.getString("comments"));
                    hitsView.setText(data.getString("hits"));
                    favsView.setText(data.getString("favs"));

                    show_fav_number = data.getInteger("favs");

                    b_user_id = data.getString("user_id");
                    // Only a value of 1 counts as already following.
                    hasFav = data.getInteger("is_user_fav") == 1;
                    fav_btn.setText(hasFav ? "已关注" : "关注");

                    // Playback is configured and started only once the response has supplied the
                    // video address.
                    videoView.setVideoPath(data.getString("video"));
                    videoView.setMediaController(mediaController);
                    videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT);
                    videoView.setBufferingIndicator(videoLoading);
                    videoView.start();
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                }
            }));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player when the page is destroyed, so the video does not keep playing after it
        // is gone.
        videoView.stopPlayback();
        // Sets the status bar back to colorPrimary, after translucentStatusBar changed it in
        // onBindView.
        appStatusBarController.setStatusBar(getResources().getColor(R.color.colorPrimary, getResources().newTheme()));
    }
}
