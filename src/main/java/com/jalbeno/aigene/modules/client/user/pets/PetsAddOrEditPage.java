/*
 * Shows a form that creates a pet or changes an existing one, and sends it to the server.
 * onBindView reads the pet kind, page mode and pet id from the fragment arguments. When the id is
 * nonzero it also parses the pet's JSON and fills each field from it. Every tappable row goes
 * through one shared click listener, which opens a picker, popup or sub-page. Each picker writes
 * its choice into a field that submit later checks and sends. After a successful save or delete,
 * the callback given to the constructor runs so the calling list can reload.
 */
package com.jalbeno.aigene.modules.client.user.pets;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.component.SexPopup;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonIndexList;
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
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PetsAddOrEditPage extends CommonBackDelegate {

    /**
     * Pet kind from the arguments. The value 1 selects the dog image resource and the first
     * breed-list title, and any other value selects the cat ones. It is sent as cat_id when
     * listing breeds and as parent_id on save.
     */
    private int type = 1;
    /**
     * Read from the arguments; the list page passes 1 when adding and 2 when opening an existing
     * pet.
     */
    private int pageEdit = 1;
    private AppPage delegate = (AppPage) BaseConfig.getRootDelegate();
    /**
     * The value 0 means a new pet: no JSON is parsed, the default image is shown, the delete
     * button is not made visible, and submit uses pet/add instead of pet/edit.
     */
    private int petId = 0;
    /**
     * Parsed only when petId is nonzero; onBindView reads head_portrait, nick, sex, cat_id,
     * cat_name and birthday from it.
     */
    private JSONObject pet = null;

    private RoundedImageView avatar = null;
    /**
     * Server URL of the avatar. It stays empty until an upload succeeds or an existing pet's
     * head_portrait is loaded, and submit refuses to send while it is empty.
     */
    private String avatarUrl = "";

    private View nick_input = null;
    private TextView nick_input_text = null;
    private String nick = "";

    private View sex_select = null;
    private TextView sex_select_text = null;
    /**
     * The value 0 means nothing chosen yet, which submit rejects. The popup's value is stored as
     * is, and only 2 and 1 get a label.
     */
    private int submit_sex = 0;

    private View cat_select = null;
    private TextView cat_select_text = null;
    /**
     * Stays 0 until a breed is picked from the list or loaded from the existing pet; submit
     * rejects 0.
     */
    private int submit_cat_id = 0;

    private View birthday_select = null;
    private TextView birthday_select_text = null;
    /**
     * Turns the picker's Date into year-month-day text; a pick of the fifth day of the third month
     * gives a string like yyyy-03-05.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    private String birthday = "";

    private TextView deleteBtn = null;

    private UILoading loading = BaseConfig.getLoading();

    /**
     * Holds this page so the image picker can be given the fragment from inside the nested
     * listeners, where this refers to the listener object.
     */
    private Fragment fragment = null;
    private UIToast toast = BaseConfig.getToast();

    /**
     * Run after a successful save or delete; the list page uses it to pop back and reload.
     */
    private PetsListPage.OnAddOrEditPets cb;


    public static final String PET_TYPE = "pets_type";
    public static final String PET_PAGE_TYPE = "pets_page_type";
    public static final String PET_ID = "pets_id";
    public static final String PET_STRING = "pets";

    /**
     * Lets getTypeList hand the parsed breed list back to the click handler once the request
     * returns.
     */
    private interface OnGetData {
        void next(ArrayList<JSONObject> data);
    }


    public PetsAddOrEditPage(String title, PetsListPage.OnAddOrEditPets callback) {
        super(title);
        this.cb = callback;
    }

    /**
     * The same title is used for adding and editing. The Bundle carries PET_TYPE, PET_PAGE_TYPE
     * and PET_ID, plus PET_STRING for an existing pet.
     */
    public static PetsAddOrEditPage getInstance(Bundle arguments, PetsListPage.OnAddOrEditPets callback) {
        PetsAddOrEditPage petsAddPage = new PetsAddOrEditPage("添加宠物", callback);
        petsAddPage.setArguments(arguments);
        return petsAddPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_pets_add;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        // The title-bar action only calls submit, which validates every field before any request
        // is made.
        setActionView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        this.fragment = this;

        // Bundle.getInt returns 0 for a missing key, so arguments without PET_ID are treated as a
        // new pet.
        this.type = getArguments().getInt(PetsAddOrEditPage.PET_TYPE);
        this.pageEdit = getArguments().getInt(PetsAddOrEditPage.PET_PAGE_TYPE);
        this.petId = getArguments().getInt(PetsAddOrEditPage.PET_ID);
        if(this.petId != 0) {
            this.pet = JSONObject.parseObject(getArguments().getString(PetsAddOrEditPage.PET_STRING));
        }

        // The birthday range runs from today minus fifteen years up to today.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -15);
        Calendar endDate = Calendar.getInstance();

        TimePickerView timePickerView = BaseConfig.initTimePicker(this.getContext(), startDate, endDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                PetsAddOrEditPage.this.birthday = sf.format(date);
                PetsAddOrEditPage.this.birthday_select_text.setText(PetsAddOrEditPage.this.birthday);
            }
        });
        // Opens the picker at today; for an existing pet, the stored birthday replaces this
        // further down.
        timePickerView.setDate(endDate);

        // Tells the rows apart by comparing the clicked view's id with each field's id. This works
        // because every one of those views is looked up below, before onBindView returns and
        // before any click can arrive.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == PetsAddOrEditPage.this.sex_select.getId()) {
                    new XPopup.Builder(PetsAddOrEditPage.this.getContext())
                            .asCustom(new SexPopup(PetsAddOrEditPage.this.getContext(), new SexPopup.OnSelected() {
                                @Override
                                public void selected(int sex) {
                                    // Only 2 and 1 change the label. Any other value is still
                                    // stored, and submit treats 0 as not chosen.
                                    if(sex == 2) {
                                        PetsAddOrEditPage.this.sex_select_text.setText("GG");
                                    } else if(sex == 1) {
                                        PetsAddOrEditPage.this.sex_select_text.setText("MM");
                                    }
                                    PetsAddOrEditPage.this.submit_sex = sex;
                                }
                            }))
                            .show();
                } else if(v.getId() == PetsAddOrEditPage.this.cat_select.getId()) {
                    // Breeds are fetched again on each tap. With no logged-in user, or a failed
                    // request, nothing opens.
                    PetsAddOrEditPage.this.getTypeList(new OnGetData() {
                        @Override
                        public void next(ArrayList<JSONObject> typeList) {
                            String title = PetsAddOrEditPage.this.type == 1 ? "汪星人品种大全" : "喵星人品种大全";

                            PetsAddOrEditPage.this.delegate.start(
                                    CommonIndexList.getInstance(title, "fk", "data", typeList, new CommonIndexList.OnSelect() {
                                        @Override
                                        public void selected(JSONObject item) {
                                            // Closes the breed list first, so the choice is shown
                                            // back on this page.
                                            PetsAddOrEditPage.this.pop();
                                            String catName = item.getString("cat_name");
                                            PetsAddOrEditPage.this.cat_select_text.setText(catName);
                                            PetsAddOrEditPage.this.submit_cat_id = item.getInteger("cat_id");
                                        }
                                    })
                            );
                        }
                    });
                } else if(v.getId() == PetsAddOrEditPage.this.nick_input.getId()) {
                    // Opens a text input seeded with the current nickname; the returned value
                    // replaces both the label and the stored nick.
                    PetsAddOrEditPage.this.delegate.start(
                            new CommonInput("编辑昵称", "请输入昵称", PetsAddOrEditPage.this.nick, new CommonInput.OnSubmit() {
                                @Override
                                public void submit(String value) {
                                    PetsAddOrEditPage.this.nick_input_text.setText(value);
                                    PetsAddOrEditPage.this.nick = value;
                                }
                            })
                    );
                } else if(v.getId() == PetsAddOrEditPage.this.birthday_select.getId()) {
                    timePickerView.show();
                } else if(v.getId() == PetsAddOrEditPage.this.avatar.getId()) {
                    String[] permission = new String[]{
                            Permission.READ_EXTERNAL_STORAGE,
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.CAMERA
                    };
                    // Asks for storage and camera access before opening the picker, which can also
                    // take a photo.
                    XXPermissions.with(PetsAddOrEditPage.this.getSupportActivity()).permission(Permission.Group.STORAGE, permission)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    // Also called when only part was granted (noPermission then
                                    // tells of the rest); the picker opens only with all.
                                    if (!isAll) {
                                        return;
                                    }
                                    //调用图片选择器获取图片
                                    PictureSelector.create(PetsAddOrEditPage.this.fragment)
                                            .openGallery(PictureMimeType.ofImage())
                                            .imageEngine(GlideEngine.createGlideEngine())
                                            .selectionMode(PictureConfig.SINGLE)
                                            .isSingleDirectReturn(true)
                                            .isCamera(true)
                                            .isCompress(true)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(List<LocalMedia> result) {
                                                    // The loading indicator stays up until the upload
                                                    // either succeeds or fails.
                                                    PetsAddOrEditPage.this.loading.show();
                                                    RequestParams params = new RequestParams();
                                                    // Selection is single, so only the first result is
                                                    // used; its compressed file is sent as Base64 under
                                                    // the key img.
                                                    params.put("img", MiscUtilTool.imageToBase64(result.get(0).getCompressPath()));
                                                    Http.post("https://petapp.example/api/common/ajax_upload_imgs", params, new Response(new ResponseCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject result) {
                                                            // The img field from the server becomes both the
                                                            // shown avatar and the head_portrait value that
                                                            // submit sends.
                                                            String img = result.getString("img");

                                                            Glide.with(PetsAddOrEditPage.this.getContext()).load(img).into(PetsAddOrEditPage.this.avatar);

                                                            PetsAddOrEditPage.this.avatarUrl = img;

                                                            PetsAddOrEditPage.this.loading.dismiss();
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            PetsAddOrEditPage.this.loading.dismiss();
                                                        }
                                                    }));
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean isNever) {
                                    // Shown whenever any requested permission is refused,
                                    // including a permanent refusal.
                                    PetsAddOrEditPage.this.toast.setMessage("未获的相关权限，相关功能将无法使用");
                                    PetsAddOrEditPage.this.toast.show();
                                }
                            });
                } else if(v.getId() == PetsAddOrEditPage.this.deleteBtn.getId()) {
                    // Asks for confirmation before sending the delete request for petId.
                    new XPopup.Builder(PetsAddOrEditPage.this.getContext())
                            .asConfirm("删除操作", "是否确定要删除该宠物？", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Without a logged-in user, confirming does nothing.
                                    User user = BaseConfig.getUser(1);
                                    if(user != null) {
                                        PetsAddOrEditPage.this.loading.show();

                                        RequestParams params = new RequestParams();
                                        params.put("user_id", user.getUserId());
                                        params.put("log_id", user.getLogId());
                                        params.put("pet_id", PetsAddOrEditPage.this.petId);

                                        Http.get("https://petapp.example/api/pet/delete", params, new Response(new ResponseCallback() {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                PetsAddOrEditPage.this.loading.dismiss();
                                                PetsAddOrEditPage.this.toast.setMessage(result.getString("msg"));
                                                PetsAddOrEditPage.this.toast.show();
                                                // Runs even though this page is not popped here; the
                                                // list page's callback does the navigation and
                                                // reload.
                                                PetsAddOrEditPage.this.cb.end();
                                            }

                                            @Override
                                            public void onFail() {
                                                PetsAddOrEditPage.this.loading.dismiss();
                                            }
                                        }));
                                    }
                                }
                            })
                            .show();
                }
            }
        };

        this.avatar = rootView.findViewById(R.id.avatar);
        // A new pet shows the built-in image for its kind, but avatarUrl stays empty, so submit
        // still asks for an upload.
        if(this.petId == 0) {
            Resources.Theme theme = getResources().newTheme();
            int defaultRes = type == 1 ? R.mipmap.dog : R.mipmap.cat;
            Drawable dw = getResources().getDrawable(defaultRes, theme);
            Glide.with(getContext()).load(dw).into(this.avatar);
        } else {
            this.avatarUrl = pet.getString("head_portrait");
            Glide.with(getContext()).load(this.avatarUrl).into(this.avatar);
        }
        this.avatar.setOnClickListener(listener);

        this.nick_input = rootView.findViewById(R.id.nick_input);
        this.nick_input_text = rootView.findViewById(R.id.nick_input_text);
        if(petId != 0) {
            this.nick = pet.getString("nick");
            this.nick_input_text.setText(this.nick);
        }
        this.nick_input.setOnClickListener(listener);

        this.sex_select = rootView.findViewById(R.id.sex_select);
        this.sex_select_text = rootView.findViewById(R.id.sex_select_text);
        if(petId != 0) {
            // Any stored sex other than 2 gets the 1 label here.
            this.submit_sex = pet.getInteger("sex");

            this.sex_select_text.setText(this.submit_sex == 2 ? "GG" : "MM");
        }
        this.sex_select.setOnClickListener(listener);

        this.cat_select = rootView.findViewById(R.id.cat_select);
        this.cat_select_text = rootView.findViewById(R.id.cat_select_text);
        if(petId != 0) {
            this.submit_cat_id = pet.getInteger("cat_id");

            this.cat_select_text.setText(pet.getString("cat_name"));
        }
        this.cat_select.setOnClickListener(listener);

        this.birthday_select = rootView.findViewById(R.id.birthday_select);
        this.birthday_select_text = rootView.findViewById(R.id.birthday_select_text);
        if(petId != 0) {
            this.birthday = pet.getString("birthday");
            this.birthday_select_text.setText(this.birthday);

            // MiscUtilTool.getTime parses the stored string so the picker opens on the pet's
            // birthday.
            Date tmpDate = MiscUtilTool.getTime(this.birthday);
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(tmpDate);
            timePickerView.setDate(selectedDate);
        }
        this.birthday_select.setOnClickListener(listener);

        this.deleteBtn = rootView.findViewById(R.id.delete);
        // Only an existing pet makes the delete button visible here.
        if(petId != 0) {
            this.deleteBtn.setVisibility(View.VISIBLE);
        }
        this.deleteBtn.setOnClickListener(listener);
    }

    /**
     * Sends the current kind as cat_id and passes the parsed data array to the callback. With no
     * user, no request is made and the callback never runs. On failure, only the loading indicator
     * is hidden.
     */
    private void getTypeList(OnGetData callback) {
        User user = BaseConfig.getUser(1);
        if(user != null) {
            loading.show();

            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("cat_id", this.type);

            Http.get("https://petapp.example/api/pet/cate_list", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    loading.dismiss();

                    // The data field holds a JSON array string; each element becomes one entry for
                    // the index list.
                    ArrayList<JSONObject> typeList = (ArrayList<JSONObject>)JSONObject.parseArray(result.getString("data"), JSONObject.class);
                    callback.next(typeList);
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                }
            }));
        }
    }


    /**
     * Checks avatar, nickname, breed, sex and birthday in that order. It shows the message for the
     * first missing one and stops. Only when all are set does it send the add or edit request, and
     * with no logged-in user it does nothing.
     */
    private void submit() {
        User user = BaseConfig.getUser(1);
        if(user != null) {
            if(TextUtils.equals(this.avatarUrl, "")) {
                toast.setMessage("请上传宠物头像");
                toast.show();
                return;
            }

            if(TextUtils.equals(this.nick, "")) {
                toast.setMessage("请输入昵称");
                toast.show();
                return;
            }

            if(this.submit_cat_id == 0) {
                toast.setMessage("请选择萌宠品种");
                toast.show();
                return;
            }

            if(this.submit_sex == 0) {
                toast.setMessage("请选择萌宠性别");
                toast.show();
                return;
            }

            if(TextUtils.equals(this.birthday, "")) {
                toast.setMessage("请选择萌宠生日");
                toast.show();
                return;
            }

            loading.show();

            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("nick", this.nick);
            params.put("cat_id", this.submit_cat_id);
            params.put("sex", this.submit_sex);
            // The kind goes out as parent_id, the same key the list page reads back to choose the
            // kind when an item is opened.
            params.put("parent_id", this.type);
            params.put("birthday", this.birthday);
            params.put("head_portrait", this.avatarUrl);
            // pet_id is sent only when editing, so the server can tell which pet to change.
            if(this.petId != 0){
                params.put("pet_id", this.petId);
            }

            // petId alone picks the endpoint: 0 adds, any other value edits.
            String url = this.petId == 0 ? "pet/add" : "pet/edit";

            Http.get("https://petapp.example/api/" + url, params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    loading.dismiss();

                    // The server's msg text is shown as is for both add and edit.
                    toast.setMessage(result.getString("msg"));
                    toast.show();

                    //这里直接重新刷新页面
                    cb.end();
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                }
            }));
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        if(this.petId == 0) {

        } else {

        }
    }
}
