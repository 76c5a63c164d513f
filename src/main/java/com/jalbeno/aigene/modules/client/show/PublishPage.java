/*
 * Lets a user pick one video from the device, upload it, and then publish it with a title and an
 * introduction. Tapping the upload image asks for storage and camera access, opens a single-choice
 * video gallery, and sends the chosen file to the upload endpoint. The returned video URL and
 * thumbnail URL are kept in fields, and a frame taken from the local file is shown in the image.
 * The publish button reads both text boxes, checks that the title is not blank and that a video
 * URL is stored, then sends everything with the user's ids and closes the page on success. The
 * videoUrl field links the two flows: publishing is refused until an upload has filled it.
 */
package com.jalbeno.aigene.modules.client.show;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.util.GlideEngine;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.IOException;
import java.util.List;

public class PublishPage extends CommonBackDelegate {
    private View root = null;
    private ImageView videoUpload = null;
    /**
     * The spinner and toast are shared by the upload and publish callbacks, so each request shows
     * the spinner before it starts and dismisses it on both success and failure.
     */
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    /**
     * Stays empty until an upload succeeds, and the publish button checks it for that empty value.
     */
    private String videoUrl = "";
    /**
     * The thumbnail URL returned by the upload, later sent as the "img" parameter.
     */
    private String videoThumb = "";

    private EditText titleView = null;
    private String title = "";
    private EditText introductionView = null;
    private String introduction  = "";
    private TextView publishBtn = null;

    public PublishPage(String title) {
        super(title);
    }


    @Override
    public Object setLayout() {
        return R.layout.page_publish;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        root = view;
        videoUpload = view.findViewById(R.id.upload);
        // Inside the anonymous listeners, `this` is the listener, so the page is captured here for
        // PictureSelector.create.
        PublishPage fragment = this;
        videoUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage and camera are requested together. The picker is opened only from
                // hasPermission with all of them, so a denial, whole or in part, never reaches it.
                String[] permissions = new String[]{Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA};
                XXPermissions.with(getSupportActivity())
                        .permission(Permission.Group.STORAGE,permissions)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                if (!all) {
                                    return;
                                }
                                // 进入相册，单选视频
                                PictureSelector.create(fragment)
                                        .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                        .selectionMode(PictureConfig.SINGLE)//多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                        .isPreviewVideo(true)
                                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                                            @Override
                                            public void onResult(List<LocalMedia> result) {
                                                // In SINGLE selection mode the result holds the one
                                                // picked item. Its local path is used twice: as the
                                                // upload source and, after the upload, as the source
                                                // of the preview frame.
                                                String path = result.get(0).getRealPath();
                                                uploadVideo(path, new OnUpload(){
                                                    @Override
                                                    public void onUpload(String videoUrl, String videoThumb) {
                                                        // The callback parameters shadow the fields, so the
                                                        // qualified form is what stores them.
                                                        PublishPage.this.videoUrl = videoUrl;
                                                        PublishPage.this.videoThumb = videoThumb;
                                                        // The preview is decoded from the local file, not
                                                        // loaded from the returned thumbnail URL, and it is
                                                        // drawn only after the upload succeeds.
                                                        Bitmap bitmap = getVideoThumb(path);
                                                        Glide.with(getContext()).load(bitmap).into(videoUpload);
                                                    }
                                                });

                                            }
                                            // Cancelling keeps whatever video an earlier pick
                                            // uploaded.
                                            @Override
                                            public void onCancel() {
                                            }
                                        });

                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // On a denial the page only shows this message and the picker
                                // stays closed.
                                toast.setMessage("未获的相关权限，相关功能将无法使用");
                                toast.show();
                            }
                        });
            }
        });

        titleView = view.findViewById(R.id.title);
        introductionView = view.findViewById(R.id.introduction);
        publishBtn = view.findViewById(R.id.publish_btn);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is stored untrimmed and sent as typed; only the emptiness check below
                // trims it.
                title = String.valueOf(titleView.getText());
                introduction = String.valueOf(introductionView.getText());
                // A title of only spaces, such as "   ", trims to "" and is rejected before any
                // request is made.
                if (TextUtils.equals(title.trim(), "")) {
                    toast.setMessage("标题不能为空");
                    toast.show();
                    return ;
                }

                if (TextUtils.equals(videoUrl, "")) {
                    toast.setMessage("上传视频不能为空");
                    toast.show();
                    return ;
                }

                // With no user returned, the tap ends silently, with no message and no request.
                User user = BaseConfig.getUser(1);
                if (user != null) {
                    loading.show();
                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("video", videoUrl);
                    params.put("img", videoThumb);
                    params.put("name", title);
                    params.put("memo", introduction);
                    // The server's "msg" is shown and the page is popped only on success.
                    Http.get("https://app.example/api/show/add", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            loading.dismiss();
                            toast.setMessage(result.getString("msg"));
                            toast.show();
                            pop();
                        }

                        @Override
                        public void onFail() {
                            // On failure the page stays open with its fields intact, so the user
                            // can tap publish again.
                            loading.dismiss();
                        }
                    }));
                }
            }
        });
    }

    /**
     * Delivers the server-side URLs of an uploaded video and its thumbnail.
     */
    private interface OnUpload{
        void onUpload(String videoUrl, String videoThumb);
    }

    /**
     * Uploads the file at path and passes the server's "video" and "img" values to callback. With
     * no user it does nothing, and the callback never runs.
     */
    private void uploadVideo(String path, OnUpload callback) {
        User user = BaseConfig.getUser(1);
        if (user != null) {
            loading.show();
            Http.uploadFile("https://app.example/api/common/ajax_upload_video", path, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The callback, which stores the URLs and decodes the preview, runs before the
                    // spinner is dismissed.
                    callback.onUpload(result.getString("video"), result.getString("img"));
                    loading.dismiss();
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                }
            }));
        }
    }

    /**
     * Returns a frame that MediaMetadataRetriever chooses from the local video file. It can be
     * null when no frame can be extracted.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            // Frees the decoder and the file it holds, also when decoding throws.
            try {
                media.release();
            } catch (IOException ignored) {
            }
        }
    }
}
