/*
 * Shows the cart items chosen for checkout and turns them into one order. When the page lazily
 * initialises, getData sends the user's ids and the cart ids from the arguments to the confirm
 * endpoint, then fills the total label and the list the adapter draws. The phone and remark rows
 * open a CommonInput page whose callback writes the entered text both into a field and into its
 * label. Submit sends those fields plus the cart ids to the order endpoint and, on success, opens
 * OrderPayPage with the new order's id, number and amount.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.CartConfirmAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;

import java.util.ArrayList;

/**
 * 确认订单
 */
public class ConfirmOrderPage extends CommonBackDelegate {
    /**
     * Argument key under which callers pass the cart ids string; onBindView reads it and both
     * requests send it unchanged as cart_ids.
     */
    public static final String CART_IDS = "cart_ids";
    private View root = null;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
    private String ids = "";
    /**
     * Read once when the page object is built and never reassigned, so both requests send the same
     * user id and log id.
     */
    private User user = BaseConfig.getUser(1);

    private TextView total = null;
    private RecyclerView recyclerview = null;
    /**
     * Rows shown by the adapter; getData appends the server's items here and then notifies the
     * adapter.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private CartConfirmAdapter adapter = null;

    private View mobile = null;
    private TextView mobile_value = null;
    /**
     * Holds the last submitted phone text; it stays empty until the user submits one, and submit
     * refuses to send while it is empty.
     */
    private String mobileNumber = "";

    private View remark = null;
    private TextView remark_value = null;
    /**
     * Optional remark; it starts empty and is sent as memo even when the user never edits it.
     */
    private String remarkValue = "";

    private TextView submit = null;

    public ConfirmOrderPage(String title) {
        super(title);
    }

    public static final ConfirmOrderPage getInstance(Bundle data) {
        ConfirmOrderPage delegate = new ConfirmOrderPage("确认订单");
        delegate.setArguments(data);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_confirm_order;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        ids = getArguments().getString(CART_IDS);

        this.root = rootView;
        this.total = rootView.findViewById(R.id.total);

        // The adapter is built over this.list, so getData only has to add rows and call
        // notifyDataSetChanged for them to appear.
        this.adapter = new CartConfirmAdapter(R.layout.com_cart_confirm_item, this.list);

        this.recyclerview = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        this.recyclerview.setLayoutManager(layout);
        // A transparent divider leaves a plain gap between rows instead of a drawn line.
        int dividerColor = getResources().getColor(R.color.transparent, getResources().newTheme());
        UILinearDivider divider = new UILinearDivider(getContext(), dividerColor, 5, LinearLayoutManager.VERTICAL);
        this.recyclerview.addItemDecoration(divider);
        this.recyclerview.setAdapter(this.adapter);

        // One listener serves all three rows and tells them apart by view id; mobile, remark and
        // submit are assigned below, before the listener is attached, so they are set by the time
        // any click arrives.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == mobile.getId()) {
                    // The current value is passed in so the input page opens prefilled; the
                    // callback updates field and label together, so the label always shows what
                    // submit will send.
                    rootDelegate.start(new CommonInput("预留手机号", "请输入预留手机号", mobileNumber, true, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            mobileNumber = text;
                            mobile_value.setText(text);
                        }
                    }));
                } else if (v.getId() == remark.getId()) {
                    rootDelegate.start(new CommonInput("订单备注", "请输入订单备注", remarkValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            remarkValue = text;
                            remark_value.setText(text);
                        }
                    }));
                } else if (v.getId() == submit.getId()) {
                    // Only the phone is required; an empty number shows a toast and returns before
                    // any loading indicator or request starts.
                    if (TextUtils.equals(mobileNumber, "")) {
                        toast.setMessage("请输入预留手机号");
                        toast.show();
                        return;
                    }

                    // Both callbacks dismiss the loading indicator, so it closes whether the order
                    // succeeds or fails.
                    loading.show();

                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("cart_ids", ids);
                    params.put("memo", remarkValue);
                    params.put("mobile", mobileNumber);
                    Http.get("https://shop.example/api/cart/order_done", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            loading.dismiss();
                            toast.setMessage("订单提交成功");
                            toast.show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("order_id", res.getInteger("order_id"));
                            bundle.putString("order_sn", res.getString("order_sn"));
                            // The pay page receives the server's total_price under the key
                            // order_amount.
                            bundle.putString("order_amount", res.getString("total_price"));
                            rootDelegate.start(OrderPayPage.getInstance(bundle));
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));
                }
            }
        };

        this.mobile = rootView.findViewById(R.id.mobile);
        this.mobile_value = rootView.findViewById(R.id.mobile_value);
        this.mobile.setOnClickListener(clickListener);

        this.remark = rootView.findViewById(R.id.remark);
        this.remark_value = rootView.findViewById(R.id.remark_value);
        this.remark.setOnClickListener(clickListener);

        this.submit = rootView.findViewById(R.id.submit);
        this.submit.setOnClickListener(clickListener);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        this.getData();
    }

    private void getData() {
        loading.show();

        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());
        params.put("cart_ids", ids);
        Http.get("https://shop.example/api/cart/order_confirm", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                loading.dismiss();
                // The total label shows the price string exactly as returned, prefixed with a yen
                // sign; no formatting or rounding is done here.
                total.setText("¥ " + res.getString("total_price"));

                // cart_list is fetched as JSON text and parsed into one JSONObject per row.
                ArrayList<JSONObject> result = (ArrayList<JSONObject>)JSONObject.parseArray(res.getString("cart_list"), JSONObject.class);
                // Rows are appended rather than replacing the list, so anything it already holds
                // stays in front of the new items.
                list.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }
}
