/*
 * Collects delivery details for exchanging one goods item and submits the exchange. The item
 * arrives as a JSON string argument; onBindView parses it, shows its first image, name,
 * goods_integral value and count, and wires five input rows. The area row opens a city picker. The
 * name, phone, detailed address and remark rows each open a CommonInput page whose callback stores
 * the text in a field and mirrors it in a label. Submit checks the required fields in order, sends
 * them with the item id and the current user's ids, and on success pops back to JFGoodsDetailPage.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.life.JFGoodsDetailPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UICityPicker;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 确认订单
 */
public class JFConfirmOrderPage extends CommonBackDelegate {
    /**
     * Argument key for the item as a JSON string; onBindView parses it, so it must hold an object
     * with goods_id, img_list, goods_name, goods_integral and goods_number.
     */
    public static final String GOODS_INFO = "jf_goods";
    private View root = null;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
    private JSONObject goodsInfo;

    /**
     * Province, city and area joined with no separator, set only by the picker callback; it stays
     * empty until a region is picked, and while empty it blocks submit.
     */
    private String areaValue = "";
    private UICityPicker picker = null;
    private View areaView = null;
    private TextView areaText = null;

    private String userValue = "";
    private View userView = null;
    private TextView userText = null;

    private String mobileValue = "";
    private View mobileView = null;
    private TextView mobileText = null;

    private String addressValue = "";
    private View addressView = null;
    private TextView addressText = null;

    /**
     * Unlike the other inputs this starts as null, so the remark page opens with null as its
     * initial text and memo is put as null until a remark is submitted.
     */
    private String remarkValue = null;
    private View remarkView = null;
    private TextView remarkText = null;

    private ImageView thumb = null;

    private TextView submit = null;

    public JFConfirmOrderPage(String title) {
        super(title);
    }

    public static JFConfirmOrderPage getInstance(Bundle data) {
        JFConfirmOrderPage delegate = new JFConfirmOrderPage("确认订单");
        delegate.setArguments(data);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_order;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        this.goodsInfo = JSONObject.parseObject(getArguments().getString(GOODS_INFO));

        this.root = rootView;

        // The picker is created once per bound view and reused by every tap on the area row.
        this.picker = new UICityPicker(getContext(), new UICityPicker.PickerCallback() {
            @Override
            public void onChanged(String province, String city, String area) {
                // Parts are concatenated directly: province A, city B and area C give ABC, which
                // later forms the front of the address parameter.
                areaValue = province + city + area;
                areaText.setText(areaValue);
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are told apart by view id; every view field compared here is assigned
                // below, before the listener is attached to any row.
                if (v.getId() == areaView.getId()) {
                    picker.show();
                } else if (v.getId() == userView.getId()) {
                    rootDelegate.start(new CommonInput("姓名", "请输入收货人姓名", userValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            userValue = text;
                            userText.setText(text);
                        }
                    }));
                } else if (v.getId() == mobileView.getId()) {
                    // Only the phone input passes the extra true argument; the other rows use the
                    // shorter constructor.
                    rootDelegate.start(new CommonInput("预留手机号", "请输入预留手机号", mobileValue, true, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            mobileValue = text;
                            mobileText.setText(text);
                        }
                    }));
                } else if (v.getId() == addressView.getId()) {
                    rootDelegate.start(new CommonInput("详细地址", "请输入详细地址", addressValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            addressValue = text;
                            addressText.setText(text);
                        }
                    }));
                } else if (v.getId() == remarkView.getId()) {
                    rootDelegate.start(new CommonInput("备注", "请输入备注", remarkValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            remarkValue = text;
                            remarkText.setText(text);
                        }
                    }));
                } else if (v.getId() == submit.getId()) {
                    // Checks run in the order name, phone, area, address. The first empty one
                    // shows its toast and returns, so at most one message appears per tap and no
                    // request or loading indicator starts.
                    if (TextUtils.equals(userValue, "")) {
                        toast.setMessage("收货人姓名不能为空");
                        toast.show();
                        return;
                    }
                    if (TextUtils.equals(mobileValue, "")) {
                        toast.setMessage("预留手机号不能为空");
                        toast.show();
                        return;
                    }
                    if (TextUtils.equals(areaValue, "")) {
                        toast.setMessage("请先选择区域");
                        toast.show();
                        return;
                    }
                    if (TextUtils.equals(addressValue, "")) {
                        toast.setMessage("请填写详细地址");
                        toast.show();
                        return;
                    }

                    loading.show();
                    RequestParams params = new RequestParams();
                    // goods_id comes from the parsed argument, not from anything the user edits on
                    // this page.
                    params.put("goods_id", goodsInfo.getInteger("goods_id"));
                    params.put("name", userValue);
                    params.put("mobile", mobileValue);
                    // Region and detailed address are sent as one string with no separator, e.g.
                    // region ABC and detail D1 give ABCD1.
                    params.put("address", areaValue + addressValue);
                    params.put("memo", remarkValue);
                    // The user is read at tap time rather than held in a field, so each submit
                    // uses whichever user BaseConfig returns at that moment.
                    final User user = BaseConfig.getUser(1);
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    Http.get("https://shop.example/api/Goodsintegral/order_done", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            loading.dismiss();
                            toast.setMessage("兑换成功");
                            toast.show();

                            // On success the stack is unwound to JFGoodsDetailPage; no payment
                            // page follows this exchange.
                            rootDelegate.popTo(JFGoodsDetailPage.class, false);
                        }

                        @Override
                        public void onFail() {
                            // Failure only closes the loading indicator; the entered values stay,
                            // so the user can tap submit again.
                            loading.dismiss();
                        }
                    }));
                }
            }
        };

        this.areaView = rootView.findViewById(R.id.area);
        this.areaText = rootView.findViewById(R.id.area_text);
        this.areaView.setOnClickListener(clickListener);

        this.userView = rootView.findViewById(R.id.user);
        this.userText = rootView.findViewById(R.id.user_text);
        this.userView.setOnClickListener(clickListener);

        this.mobileView = rootView.findViewById(R.id.mobile);
        this.mobileText = rootView.findViewById(R.id.mobile_text);
        this.mobileView.setOnClickListener(clickListener);

        this.addressView = rootView.findViewById(R.id.address);
        this.addressText = rootView.findViewById(R.id.address_text);
        this.addressView.setOnClickListener(clickListener);

        this.remarkView = rootView.findViewById(R.id.remark);
        this.remarkText = rootView.findViewById(R.id.remark_text);
        this.remarkView.setOnClickListener(clickListener);

        // Only the first image is shown, so img_list must contain at least one entry or get(0)
        // throws.
        ArrayList<JSONObject> thumbList = (ArrayList<JSONObject>)JSONObject.parseArray(this.goodsInfo.getString("img_list"), JSONObject.class);
        this.thumb = rootView.findViewById(R.id.thumb);
        Glide.with(getContext()).load(thumbList.get(0).getString("img_url")).into(thumb);
        TextView name = rootView.findViewById(R.id.name);
        name.setText(goodsInfo.getString("goods_name"));
        TextView price = rootView.findViewById(R.id.price);
        // Price and total both show goods_integral as given; the total is not multiplied by
        // goods_number.
        price.setText(goodsInfo.getString("goods_integral"));
        TextView number = rootView.findViewById(R.id.number);
        // The count is wrapped in fixed text, e.g. goods_number 3 is shown as 共3件.
        number.setText("共" + goodsInfo.getString("goods_number") + "件");
        TextView total = rootView.findViewById(R.id.total);
        total.setText(goodsInfo.getString("goods_integral"));

        this.submit = rootView.findViewById(R.id.submit);
        this.submit.setOnClickListener(clickListener);
    }
}
