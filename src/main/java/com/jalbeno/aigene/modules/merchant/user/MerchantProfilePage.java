/*
 * Lets the merchant edit the profile handed over by MerchantAccountPage: the constructor parses
 * the user_info JSON string from the bundle, and onBindView copies each field into a *Value field
 * and shows it in a matching TextView. Edits stay local until saved. CommonInput pages and the
 * time picker write a new value into both the field and its text, and a picked avatar is uploaded
 * first so that only its returned URL is kept. The save action sends the six editable values with
 * the user's ids; on success it shows the server message, closes the page and calls uploadCallback
 * if set.
 */
package com.jalbeno.aigene.modules.merchant.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.user.ProfilePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.aigene.util.GlideEngine;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each *Value field is what the save request sends. Its TextView may show a placeholder instead,
 * so the two can differ.
 */
public class MerchantProfilePage extends CommonBackDelegate {

    // 根视图
    private View root = null;
    // 根路由
    private AppPage rootPage = (AppPage) BaseConfig.getRootDelegate();
    // Loading
    private UILoading loading = BaseConfig.getLoading();
    // UIToast
    private UIToast toast = BaseConfig.getToast();

    // 昵称
    private View nick = null;
    // 昵称的值
    private TextView nickText = null;
    // 昵称的数据
    private String nickValue = "";

    // 绑定手机号
    private TextView userMobile = null;

    // 店铺名称
    private View shopName = null;
    // 店铺名称文字
    private TextView shopNameText = null;
    // 店铺名称数据
    private String shopNameValue = "";

    // 联系地址
    private View address = null;
    // 联系地址的文字
    private TextView addressText = null;
    // 联系地址的数据
    private String addressValue = "";

    // 营业时间
    private View openTime = null;
    // 营业时间文字
    private TextView openTimeText = null;
    // 营业时间数据
    private String openTimeValue = "";
    // 营业时间选择器
    private TimePickerView timePicker = null;

    // 个人简介
    private View memo = null;
    // 个人简介文字
    private TextView memoText = null;
    // 个人简介数据
    private String memoValue = "";

    // 用户头像
    private RoundedImageView avatar = null;
    // 用户头像数据
    private String avatarValue = "";

    // 个人信息
    private JSONObject info;

    // 更新个人信息的回调
    private ProfilePage.OnUpload uploadCallback;

    public interface OnUpload {

        // 完成更新操作
        void done();
    }

    /**
     * The bundle must carry the account page's user_info string under "userInfo". Parsing it here
     * makes info ready before onBindView reads from it.
     */
    public MerchantProfilePage(String title, Bundle data) {
        super(title);

        // 初始化用户个人信息
        this.info = JSON.parseObject(data.getString("userInfo"));
    }

    @Override
    public Object setLayout() {
        return R.layout.page_merchant_profile;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);

        // 设置操作按钮
        setActionView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取商户用户
                User user = BaseConfig.getUser(2);
                // Without a stored merchant user nothing is sent, no loading is shown and the page
                // stays open.
                if (user != null) {
                    loading.show();

                    // 提交修改后的用户信息
                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("user_img", avatarValue);
                    params.put("user_nick", nickValue);
                    params.put("shop_name", shopNameValue);
                    params.put("address", addressValue);
                    params.put("open_time", openTimeValue);
                    params.put("memo", memoValue);

                    // All values travel in one request to the edit endpoint, and the server's
                    // reply decides between onSuccess and onFail.
                    Http.get("https://backend.example/api/Userssupplier/users_info_edit_action", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // 关闭Loading
                            loading.dismiss();

                            // 显示提示框
                            toast.setMessage(data.getString("msg"));
                            // The toast text is the response's msg field.
                            toast.show();

                            // 关闭当前页面
                            pop();

                            // 通知更新用户个人详情
                            if (uploadCallback != null) {
                                uploadCallback.done();
                            }
                        }

                        // On failure the page stays open with the unsaved values, so save can be
                        // pressed again.
                        @Override
                        public void onFail() {
                            // 关闭Loading
                            loading.dismiss();
                        }
                    }));
                }
            }
        });

        // 初始化日期选择器
        initTimePicker();

        // initTimePicker ran above before openTimeText was looked up. That order works because its
        // listener reads openTimeText only when a time is picked, after this method has finished.
        nick = root.findViewById(R.id.nick);
        nickValue = info.getString("user_nick");
        nickText = root.findViewById(R.id.nickText);
        nickText.setText(nickValue);

        // 手机号
        userMobile = root.findViewById(R.id.user_mobile);
        // user_name is shown in the phone-number row as read-only: it gets no click listener and
        // is not part of the save request.
        userMobile.setText(info.getString("user_name"));

        //联系地址
        address = root.findViewById(R.id.address);
        addressValue = info.getString("address");
        addressText = root.findViewById(R.id.address_text);
        addressText.setText(addressValue);

        // 店铺名称
        shopName = root.findViewById(R.id.realName);
        // The views with ids realName and realNameText hold the shop name.
        shopNameValue = info.getString("shop_name");
        shopNameText = root.findViewById(R.id.realNameText);
        // An empty shop name is shown as "not set", but shopNameValue keeps the empty string.
        shopNameText.setText(TextUtils.equals(shopNameValue, "") ? "未设置" : shopNameValue);

        // 营业时间
        openTime = root.findViewById(R.id.birthday);
        // The opening-time row uses the birthday and birthdayText view ids.
        openTimeValue = info.getString("open_time");
        openTimeText = root.findViewById(R.id.birthdayText);
        // With no stored opening time, today's date is displayed, but openTimeValue stays empty
        // until the user picks a time.
        openTimeText.setText(TextUtils.equals(openTimeValue, "")
                ? MiscUtilTool.getTime(Calendar.getInstance().getTime()) : openTimeValue);

        // 个人简介
        memo = root.findViewById(R.id.memo);
        memoValue = info.getString("memo");
        memoText = root.findViewById(R.id.memoText);
        // As with the shop name, an empty memo shows the placeholder while memoValue stays empty,
        // so saving without editing sends an empty memo.
        memoText.setText(TextUtils.equals(memoValue, "") ? "这个人很懒，什么都没留下" : memoValue);

        // 个人头像
        avatar = root.findViewById(R.id.avatar);
        avatarValue = info.getString("user_img");
        // With an empty user_img the layout's own image stays, and avatarValue is sent as the
        // empty string on save.
        if (!TextUtils.equals(avatarValue, "")) {
            Glide.with(getContext()).load(avatarValue).into(avatar);
        }

        // Inside the anonymous listeners below, this refers to the listener, so the page itself is
        // captured here for PictureSelector.create.
        MerchantProfilePage fragment = this;

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == nick.getId()) {
                    // 编辑昵称
                    rootPage.start(new CommonInput("编辑昵称", "请输入昵称", nickValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            nickValue = value;
                            nickText.setText(value);
                        }
                    }));
                } else if (view.getId() == address.getId()) {
                    // 编辑联系地址
                    rootPage.start(new CommonInput("地址", "请输入地址", addressValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            addressValue = value;
                            addressText.setText(value);
                        }
                    }));
                } else if (view.getId() == shopName.getId()) {
                    // 编辑店铺名称
                    rootPage.start(new CommonInput("店铺名称", "请输入店铺名称", shopNameValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            shopNameValue = value;
                            shopNameText.setText(value);
                        }
                    }));
                } else if (view.getId() == memo.getId()) {
                    // 编辑个人签名
                    rootPage.start(new CommonInput("个人签名", "请输入个人签名", memoValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            memoValue = value;
                            memoText.setText(value);
                        }
                    }));
                } else if (view.getId() == openTime.getId()) {
                    // 编辑营业时间
                    timePicker.show();
                } else if (view.getId() == avatar.getId()) {
                    // 选择相册图片
                    String[] permission = new String[] {
                            Permission.READ_EXTERNAL_STORAGE,
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.CAMERA
                    };

                    // Asks for the storage group plus read storage, write storage and camera,
                    // since the picker below can both browse images and take a photo.
                    XXPermissions.with(getSupportActivity())
                            .permission(Permission.Group.STORAGE, permission)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    // Also called when only part was granted (noPermission then
                                    // tells of the rest); the picker opens only with all.
                                    if (!isAll) {
                                        return;
                                    }
                                    // Opens the gallery for one image that returns right after a
                                    // single pick, with the camera entry allowed and compression
                                    // on.
                                    PictureSelector
                                            .create(fragment)
                                            .openGallery(PictureMimeType.ofImage())
                                            .imageEngine(GlideEngine.createGlideEngine())
                                            .selectionMode(PictureConfig.SINGLE)
                                            .isSingleDirectReturn(true)
                                            .isCamera(true)
                                            .isCompress(true)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(List<LocalMedia> result) {
                                                    // 开启Loading
                                                    loading.show();
                                                    RequestParams params = new RequestParams();
                                                    // With single selection the result list holds one
                                                    // item. Its compressed file is encoded as Base64 and
                                                    // posted under img.
                                                    params.put("img", MiscUtilTool.imageToBase64(result.get(0).getCompressPath()));
                                                    Http.post("https://backend.example/api/common/ajax_upload_imgs", params, new Response(new ResponseCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject data) {
                                                            // The returned img URL replaces the shown avatar and
                                                            // avatarValue, but it reaches the stored profile
                                                            // only when save is pressed.
                                                            String imgUrl = data.getString("img");
                                                            Glide.with(getContext()).load(imgUrl).into(avatar);
                                                            avatarValue = imgUrl;
                                                            loading.dismiss();
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            // On failure avatarValue and the shown image keep
                                                            // their previous values.
                                                            loading.dismiss();
                                                        }
                                                    }));
                                                }

                                                // Cancelling changes nothing, and no loading dialog
                                                // was shown before the pick, so there is nothing to
                                                // close.
                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    // Shown from the permission library's denial callback; the
                                    // gallery is not opened.
                                    toast.setMessage("未获的相关权限，相关功能将无法使用");
                                    toast.show();
                                }
                            });
                }
            }
        };

        // Registration comes last, so every view field the listener compares against is already
        // assigned.
        nick.setOnClickListener(itemClickListener);
        shopName.setOnClickListener(itemClickListener);
        address.setOnClickListener(itemClickListener);
        memo.setOnClickListener(itemClickListener);
        openTime.setOnClickListener(itemClickListener);
        avatar.setOnClickListener(itemClickListener);
    }

    /**
     * 初始化日期选择器
     */
    private void initTimePicker() {
        // The range runs from 120 years before now up to now, so no future date can be chosen, and
        // setDate below preselects the current moment. For example, when opened in year Y, the
        // earliest date lies in year Y − 120.
        Calendar endDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -120);

        timePicker = BaseConfig.initTimePicker(getContext(), startDate, endDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formatted with the same MiscUtilTool.getTime used for the default text in
                // onBindView, so picked and default values share one format. Only a pick sets
                // openTimeValue.
                String time = MiscUtilTool.getTime(date);
                openTimeValue = time;
                openTimeText.setText(time);
            }
        });
        timePicker.setDate(endDate);
    }
}
