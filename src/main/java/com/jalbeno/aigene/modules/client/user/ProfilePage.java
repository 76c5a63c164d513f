/*
 * Edits the signed-in user's profile, starting from the values in the JSON object passed to the
 * constructor. Each row keeps its value in a field and shows it in a label. Rows are edited in
 * different ways: nickname, real name and tag open a CommonInput text page, sex and birthday open
 * pickers, and the avatar opens the gallery. A new avatar image is compressed, base64-encoded and
 * uploaded at once, and the returned URL is kept for later. The "保存" action posts all the kept
 * values together with the ids of the stored type-1 User. When the server confirms, the page pops
 * and the caller's OnUpload callback runs.
 */
package com.jalbeno.aigene.modules.client.user;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.PickerBean;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.aigene.util.GlideEngine;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfilePage extends CommonBackDelegate {

    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
    /**
     * info supplies the starting values and is read only in onBindView.
     */
    private JSONObject info = null;
    /**
     * Runs once after the server confirms a save, after the page has popped. It must not be null,
     * because done() is called without a check.
     */
    private OnUpload cb = null;

    public ProfilePage(String title, JSONObject info, OnUpload cb){
        super(title);
        this.info = info;
        this.cb = cb;
    }

    /**
     * Each editable row has a view that takes clicks, a TextView label and a value field. The save
     * request sends the value fields, so a label can show a placeholder while its value stays
     * empty.
     */
    private View nick = null;
    private TextView nickText = null;
    private String nickValue = "";
    private TextView userMobile = null;

    private View realName = null;
    private TextView realNameText = null;
    private String realNameValue = "";
    private View sex = null;
    private TextView sexText = null;
    private int sexValue = 0;
    private String sexString = "";
    private OptionsPickerView picker = null;
    /**
     * The sex choices in picker order, so the index the picker reports picks an entry here
     * directly.
     */
    private ArrayList<PickerBean> options = new ArrayList<>();

    private View birthday = null;
    private TextView birthdayText = null;
    private String birthdayValue = "";
    private TimePickerView timePicker = null;

    private View memo = null;
    private TextView memoText = null;
    private String memoValue = "";

    private RoundedImageView avatar = null;
    private String avatarValue = "";

    @Override
    public Object setLayout() {
        return R.layout.page_user_profile;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        // When no User of type 1 is stored, a tap on save does nothing and shows no message.
        this.setActionView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = BaseConfig.getUser(1);
                if (user != null) {
                    loading.show();
                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    // Every field is sent on each save, unedited ones included, so the server
                    // receives the full profile every time, in a POST body rather than the URL.
                    params.put("user_img", avatarValue);
                    params.put("user_nick", nickValue);
                    params.put("true_name", realNameValue);
                    params.put("sex", sexValue);
                    params.put("birthday", birthdayValue);
                    params.put("memo", memoValue);
                    Http.post("https://app.example/api/users/users_info_edit_action", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            loading.dismiss();
                            toast.setMessage(res.getString("msg"));
                            toast.show();
                            // The page is popped before cb.done() runs, so the callback runs with
                            // the caller's screen on top again.
                            pop();
                            cb.done();
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));
                }
            }
        });

        // initSexPicker must run before getSexString is used below. That lookup scans options, and
        // with an empty list the sex label would come out blank.
        initSexPicker();
        initTimePicker();

        nick = view.findViewById(R.id.nick);
        nickValue = info.getString("user_nick");
        if (TextUtils.equals(nickValue, "")) {
            nickValue = "";
        }
        nickText = view.findViewById(R.id.nickText);
        nickText.setText(nickValue);
        userMobile = view.findViewById(R.id.user_mobile);
        userMobile.setText(info.getString("user_name"));
        realName = view.findViewById(R.id.realName);
        realNameValue = info.getString("true_name");
        // The placeholder is only displayed. realNameValue stays empty, so an unedited save sends
        // an empty name, not "未设置".
        String realNameShown = realNameValue;
        if (TextUtils.equals(realNameValue, "")) {
            realNameShown = "未设置";
        }
        realNameText = view.findViewById(R.id.realNameText);
        realNameText.setText(realNameShown);
        sex = view.findViewById(R.id.sex);
        sexValue = info.getInteger("sex");
        sexString = getSexString(sexValue);
        sexText = view.findViewById(R.id.sexText);
        sexText.setText(sexString);
        birthday = view.findViewById(R.id.birthday);
        birthdayValue = info.getString("birthday");
        String birthdayShown = birthdayValue;
        // An empty birthday shows today's date, but birthdayValue stays empty until a date is
        // picked, so saving without picking sends an empty birthday.
        if (TextUtils.equals(birthdayValue, "")) {
            Calendar c = Calendar.getInstance();
            birthdayShown = MiscUtilTool.getTime(c.getTime());
        }
        birthdayText = view.findViewById(R.id.birthdayText);
        birthdayText.setText(birthdayShown);
        memo = view.findViewById(R.id.memo);
        memoValue = info.getString("memo");
        String memoShown = memoValue;
        // The placeholder tag is only displayed; memoValue stays empty.
        if (TextUtils.equals(memoValue, "")) {
            memoShown = "这个人很懒，什么都没留下";
        }
        memoText = view.findViewById(R.id.memoText);
        memoText.setText(memoShown);
        avatar = view.findViewById(R.id.avatar);
        avatarValue = info.getString("user_img");
        // An empty URL loads nothing, so the avatar keeps whatever image the layout gives it.
        if (!TextUtils.equals(avatarValue, "")) {
            Glide.with(getContext()).load(avatarValue).into(avatar);
        }
        // Inside the anonymous listeners below, this refers to the listener, so the page is kept
        // here for PictureSelector.create.
        ProfilePage fragment = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == nick.getId()) {
                    // A submitted text updates both the value and the label. Nothing reaches the
                    // server until save is tapped.
                    rootDelegate.start(new CommonInput("编辑昵称", "请输入昵称", nickValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            nickValue = text;
                            nickText.setText(text);
                        }
                    }));
                } else if (v.getId() == realName.getId()) {
                    rootDelegate.start(new CommonInput("真实姓名", "请输入真实姓名", realNameValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            realNameValue = text;
                            realNameText.setText(text);
                        }
                    }));
                } else if (v.getId() == sex.getId()) {
                    picker.show();
                } else if (v.getId() == memo.getId()) {
                    rootDelegate.start(new CommonInput("个人标签", "请输入个人标签", memoValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            memoValue = text;
                            memoText.setText(text);
                        }
                    }));
                } else if (v.getId() == birthday.getId()) {
                    timePicker.show();
                } else if (v.getId() == avatar.getId()) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    XXPermissions.with(getSupportActivity()).permission(Permission.Group.STORAGE,permissions).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // Also called when only part was granted (noPermission then tells of
                            // the rest); the picker opens only with all.
                            if (!isAll) {
                                return;
                            }
                            // The gallery is set to single selection with compression, and
                            // onResult reads only the first entry's compressed file.
                            PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).isSingleDirectReturn(true).isCamera(true).isCompress(true).forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    loading.show();
                                    RequestParams params = new RequestParams();
                                    // The compressed image is sent as a base64 string in the POST
                                    // body under img.
                                    params.put("img", MiscUtilTool.imageToBase64(result.get(0).getCompressPath()));
                                    Http.post("https://app.example/api/common/ajax_upload_imgs", params, new Response(new ResponseCallback() {
                                        @Override
                                        public void onSuccess(JSONObject res) {
                                            // The returned URL is shown right away and kept in
                                            // avatarValue. The profile itself holds the new image
                                            // only after a later save.
                                            String img = res.getString("img");
                                            Glide.with(getContext()).load(img).into(avatar);
                                            avatarValue = img;
                                            loading.dismiss();
                                        }

                                        @Override
                                        public void onFail() {
                                            loading.dismiss();
                                        }
                                    }));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            toast.setMessage("未获的相关权限，相关功能将无法使用");
                            toast.show();
                        }
                    });
                }
            }
        };
        nick.setOnClickListener(listener);
        realName.setOnClickListener(listener);
        sex.setOnClickListener(listener);
        memo.setOnClickListener(listener);
        birthday.setOnClickListener(listener);
        avatar.setOnClickListener(listener);
    }

    private void initSexPicker() {
        options.add(new PickerBean("保密", 0));
        options.add(new PickerBean("MM", 1));
        options.add(new PickerBean("DD", 2));
        picker = BaseConfig.initOptionsPicker(getContext(), options, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the selected index into options. For example, choosing the third row
                // sets sexValue to 2 and the label to "DD".
                sexValue = (int) options.get(options1).getValue(PickerBean.VALUE);
                sexString = options.get(options1).getPickerViewText();
                sexText.setText(sexString);
            }
        });
    }

    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Birthdays can be picked from 120 years before today up to today, and setDate(endDate)
        // makes the picker open at today.
        startDate.add(Calendar.YEAR, -120);
        Calendar endDate = Calendar.getInstance();
        timePicker = BaseConfig.initTimePicker(getContext(), startDate, endDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Uses the same formatter as the default birthday label, so a picked date has the
                // same format as the one shown before any pick.
                String time = MiscUtilTool.getTime(date);
                birthdayValue = time;
                birthdayText.setText(time);
            }
        });
        timePicker.setDate(endDate);
    }

    /**
     * Scans every option for a matching value. For example, 1 gives "MM"; a value not in the list,
     * such as 5, gives "", which leaves the sex label blank.
     */
    private String getSexString(int value) {
        String result = "";
        for (PickerBean item : options) {
            int itemValue = (int) item.getValue(PickerBean.VALUE);
            if (value == itemValue) {
                result = item.getPickerViewText();
            }
        }
        return result;
    }

    /**
     * Lets the page that opened this one react after a profile save succeeds.
     */
    public interface OnUpload {
        void done();
    }
}
