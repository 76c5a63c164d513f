/*
 * Shows a list of JSON items as image cells, where an item with an "img" URL is drawn with its
 * picture and a delete button, and an item without one is drawn as an add button. Tapping add asks
 * for storage and camera permissions, opens a single-image picker from the fragment, sends the
 * compressed file as Base64 to the upload endpoint and appends an item holding the returned URL.
 * The adapter's data list is the state both flows change. Each change is followed by a full
 * refresh, so every cell is rebound.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.util.GlideEngine;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

public class UploadAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * Both are used when the add cell is tapped: the activity for the permission request and the
     * fragment for the picker.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Toast and loading are the merchant ones from BaseConfig, read once when the adapter is
     * built.
     */
    private UIToast toast = BaseConfig.getMerchantToast();
    private UILoading loading = BaseConfig.getMerchantLoading();

    public UploadAdapter(int layoutResId, @Nullable List<JSONObject> data, Activity activity, Fragment fragment) {
        super(layoutResId, data);
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, JSONObject jsonObject) {
        ImageView del = baseViewHolder.getView(R.id.del);
        ImageView thumb = baseViewHolder.getView(R.id.thumb);
        // Images load through the tab context from BaseConfig, not through the activity passed in.
        Context context = BaseConfig.getTabContext();

        String img = jsonObject.getString("img");
        // A null "img" marks the add cell, and tapping its thumbnail starts the pick and upload
        // flow. A holder may have shown the other kind of cell before, so each branch sets the
        // icon, the image and the listeners afresh.
        if (img != null) {
            del.setVisibility(View.VISIBLE);
            // Drops any upload listener left from an add cell this holder showed before, so
            // tapping a picture does nothing.
            thumb.setOnClickListener(null);
            Glide.with(context)
                    .load(img)
                    .into(thumb);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not at bind time, because removals shift
                    // the items after it.
                    int pos = baseViewHolder.getBindingAdapterPosition();
                    Log.d("---->>", String.valueOf(pos));
                    // holder may be detached from the adapter (e.g. repeated taps before relayout)
                    if (pos < 0) {
                        return;
                    }
                    getData().remove(pos);
                    // A full refresh rebinds every cell, so positions and listeners match the
                    // shortened list.
                    notifyDataSetChanged();
                }
            });
        } else {
            del.setVisibility(View.GONE);
            // Cancels any picture still loading into this view, so it cannot replace the add icon
            // when it arrives.
            Glide.with(context).clear(thumb);
            thumb.setImageResource(R.drawable.upload_add);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permiss = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                    // Picking needs storage and camera together; hasPermission is also called
                    // when only some were granted, and then noPermission tells of the rest.
                    XXPermissions.with(activity)
                            .permission(Permission.Group.STORAGE,permiss)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    // If some were refused, the picker is not opened; the message
                                    // comes from noPermission.
                                    if (!isAll) {
                                        return;
                                    }
                                    PictureSelector.create(fragment)
                                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll() 、图片.ofImage() 、视频.ofVideo()、音频.ofAudio() ofRecordAudio
                                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                                            .isSingleDirectReturn(true)//单选模式下是否直接返回(PictureConfig.SINGLE模式下有效)
                                            .isCamera(true) // 是否显示拍照按钮
                                            .isCompress(true)// 是否压缩 true or false
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(List<LocalMedia> result) {
                                                    loading.show();
                                                    RequestParams requestParams = new RequestParams();
                                                    // Single mode returns one file, so only the first
                                                    // result is sent, using its compressed path since
                                                    // compression is on.
                                                    requestParams.put("img", MiscUtilTool.imageToBase64(result.get(0).getCompressPath()));
                                                    Http.post("https://app.example/api/common/ajax_upload_imgs", requestParams, new Response(new ResponseCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject data) {
                                                            loading.dismiss();
                                                            // The new item carries only "img", so convert draws
                                                            // it as a picture with delete; a returned "img" of
                                                            // a.jpg gives {img: 'a.jpg'}, which fastjson parses
                                                            // despite the single quotes and bare key. It goes at
                                                            // the end of the list.
                                                            getData().add(JSONObject.parseObject("{img: '" + data.getString("img") + "' }"));
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            // On failure the list stays as it was and no message
                                                            // is shown.
                                                            loading.dismiss();
                                                        }
                                                    }));
                                                }

                                                // Closing the picker without a choice does nothing.
                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    // Shown whenever a permission was refused; the text says the
                                    // related features cannot be used without it.
                                    toast.setMessage("未获的相关权限，相关功能将无法使用");
                                    toast.show();
                                }
                            });

                }
            });
        }


    }
}
