/*
 * Collects a refund request for one order item. The reason and the account are each typed on a
 * CommonInput page, and the account type is picked from a two-entry options picker. On submit the
 * three values are checked in order, and the first missing one stops the submit with a toast. The
 * values are then sent to the refund endpoint. On success it shows the server message, goes back
 * to the order tab page and posts RefreshOrderList so the lists reload.
 */
package com.jalbeno.aigene.modules.client.order;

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
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RefundPage extends CommonBackDelegate {
    /**
     * Argument key for the int id that is sent as order_goods_id.
     */
    public static final String ORDER_ID = "order_id";

    private int orderId = 0;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();

    private View memo = null;
    private TextView memoText = null;
    private String memoValue = "";

    private View account = null;
    private TextView accountText = null;
    private String accountValue = "";

    private View accountType = null;
    private TextView accountTypeText = null;
    private String accountTypeString = "";
    /**
     * Stays 0 until the picker is used; the picker entries carry 1 and 2, so 0 means no type was
     * chosen.
     */
    private int accountTypeValue = 0;

    private TextView submit = null;

    private OptionsPickerView picker = null;
    /**
     * Picker entries filled by initPicker; the select callback indexes this list by the picked
     * position.
     */
    private ArrayList<PickerBean> options = new ArrayList<>();

    public RefundPage(String title){
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_refound;
    }

    public static RefundPage getInstance(Bundle bundle){
        RefundPage page = new RefundPage("申请退款");
        page.setArguments(bundle);
        return page;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        orderId = getArguments().getInt(ORDER_ID);
        // Runs before the views are looked up; the picker callback uses accountTypeText only when
        // an item is picked, which is after the lookups below.
        initPicker();
        memo = view.findViewById(R.id.memo);
        memoText = view.findViewById(R.id.memoText);
        account = view.findViewById(R.id.account);
        accountText = view.findViewById(R.id.accountText);
        accountType = view.findViewById(R.id.accountType);
        accountTypeText = view.findViewById(R.id.accountTypeText);
        submit = view.findViewById(R.id.submit);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( v.getId() == memo.getId()){
                    // CommonInput opens with the current value filled in, and its callback stores
                    // the new text and shows it on the row, so a second tap edits the text instead
                    // of starting empty.
                    rootDelegate.start(new CommonInput("退款原因", "请输入退款原因", memoValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            memoValue = value;
                            memoText.setText(memoValue);
                        }
                    }));
                }
                if ( v.getId() == account.getId()){
                    rootDelegate.start(new CommonInput("退款账号", "请输入退款账号", accountValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String value) {
                            accountValue = value;
                            accountText.setText(accountValue);
                        }
                    }));
                }
                if ( v.getId() == accountType.getId() ){
                    // Shows the picker built in initPicker; the choice arrives in its select
                    // callback, not here.
                    picker.show();
                }
                if ( v.getId() == submit.getId() ){
                    // The checks run reason, then type, then account; with all three empty, only
                    // the reason message appears.
                    if ( TextUtils.equals(memoValue, "") ){
                        toast.setMessage("请输入退款原因");
                        toast.show();
                        return;
                    }
                    if ( accountTypeValue == 0 ){
                        toast.setMessage("请选择退款账号类型");
                        toast.show();
                        return;
                    }
                    if ( TextUtils.equals(accountValue, "") ){
                        toast.setMessage("请输入退款账号");
                        toast.show();
                        return;
                    }
                    // 提交申请
                    RequestParams params = new RequestParams();
                    params.put("order_goods_id", orderId);
                    params.put("refund_memo", memoValue);
                    // refund_payid gets the picker value, 1 or 2, the same codes the pay page
                    // sends as pay_id.
                    params.put("refund_payid", accountTypeValue);
                    params.put("refund_account", accountValue);
                    User user = BaseConfig.getUser(1);
                    // Without a user the request is still sent, only without user_id and log_id.
                    if ( user != null ){
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());
                    }
                    loading.show();
                    Http.get("https://app.example/api/users/order_refund", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loading.dismiss();
                            toast.setMessage(response.getString("msg"));
                            toast.show();
                            // Returns to the existing OrderListTabPage, keeping it, then posts the
                            // event so its started list pages reload page 1.
                            rootDelegate.popTo(OrderListTabPage.class, false);
                            EventBus.getDefault().post(new OrderListPage.RefreshOrderList());
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));
                }
            }
        };
        memo.setOnClickListener(onClickListener);
        account.setOnClickListener(onClickListener);
        accountType.setOnClickListener(onClickListener);
        submit.setOnClickListener(onClickListener);
    }


    /**
     * Builds the picker from two entries whose values become accountTypeValue when one is picked.
     */
    private void initPicker(){
        options.add(new PickerBean("支付宝", 1));
        options.add(new PickerBean("微信", 2));
        picker = BaseConfig.initOptionsPicker(this.getContext(), options, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                accountTypeValue = (int) options.get(options1).getValue(PickerBean.VALUE);
                accountTypeString = options.get(options1).getPickerViewText();

                accountTypeText.setText(accountTypeString);
            }
        });
    }
}
