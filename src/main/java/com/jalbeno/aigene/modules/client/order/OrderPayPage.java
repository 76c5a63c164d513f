/*
 * Lets the user pay an existing order with Alipay or WeChat. It shows the amount from the
 * arguments, keeps the chosen method in type, and on submit asks the pay endpoint for the payment
 * data of order_sn. For WeChat the returned data fills a PayReq, which is sent through the shared
 * IWXAPI. For Alipay the returned string goes to PayTask on a worker thread, and the result comes
 * back through mHandler on the main thread, which opens the success page or shows the message. One
 * click listener serves both method rows and the submit button, told apart by view id.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

public class OrderPayPage extends CommonBackDelegate {
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_SN = "order_sn";
    public static final String ORDER_AMOUNT = "order_amount";

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private String oid = "";
    private String sn = "";
    private String amount = "";
    private int type = 1; // 1-支付宝 2-微信

    private TextView moneyView = null;
    private View zfb_view = null;
    private View wx_view = null;
    private ImageView zfb_selected = null;
    private ImageView wx_selected = null;
    private TextView submit = null;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    /**
     * Created in onBindView on the main thread; the Alipay worker thread posts its result here so
     * that UI work happens only on the main thread.
     */
    private Handler mHandler = null;

    /**
     * The what code that marks Alipay result messages, so handleMessage ignores any other message.
     */
    public static int SDK_PAY_FLAG = 999;

    public OrderPayPage(String title){
        super(title);
    }

    public static final OrderPayPage getInstance(Bundle bundle){
        OrderPayPage payPage= new OrderPayPage("支付订单");
        payPage.setArguments(bundle);
        return payPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_pay;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    if (msg.what == SDK_PAY_FLAG) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                            // Pops the stack back to AppPage, keeping AppPage itself, and shows
                            // the success page above it.
                            delegate.startWithPopTo(new PaySuccessPage("支付成功"), AppPage.class, false);
                        } else {
                            // On any other status, the memo text from the SDK result is shown as
                            // the message.
                            toast.setMessage(result.get("memo"));
                            toast.show();
                        }
                    }
            }
        };
        // Read with literal keys equal to ORDER_AMOUNT and ORDER_SN; the amount is shown as given,
        // without formatting.
        amount = getArguments().getString("order_amount");
        sn = getArguments().getString("order_sn");
        moneyView = view.findViewById(R.id.money);
        moneyView.setText(amount);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row fields are assigned further down in onBindView before any click can
                // arrive, so these id checks see real views.
                if ( v.getId() == zfb_view.getId() ){
                    // Only one method is marked at a time; the two selected icons always flip
                    // together with type.
                    type = 1;
                    zfb_selected.setSelected(true);
                    wx_selected.setSelected(false);
                }
                if ( v.getId() == wx_view.getId() ){
                    type = 2;
                    wx_selected.setSelected(true);
                    zfb_selected.setSelected(false);
                }
                if ( v.getId() == submit.getId() ){
                    loading.show();
                    // Without a logged-in user nothing is sent, and the spinner shown above is
                    // closed again.
                    User user = BaseConfig.getUser(1);
                    if ( user != null ){
                        RequestParams params = new RequestParams();
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());
                        params.put("order_sn", sn);
                        // pay_id carries type, 1 or 2, so the server returns payment data for the
                        // chosen method.
                        params.put("pay_id", type);
                        loading.show();

                        Http.get("https://app.example/api/pay/pay", params, new Response(new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                loading.dismiss();
                                if ( type == 2 ){
                                    // For WeChat, data is a JSON string whose fields are copied
                                    // one by one into the PayReq; this page does not handle the
                                    // payment outcome.
                                    JSONObject object = (JSONObject) JSONObject.parse(response.getString("data"));
                                    // 调用微信支付接口
                                    IWXAPI msgApi = BaseConfig.getWxAPI();
                                    PayReq payReq = new PayReq();
                                    payReq.appId = WX_APP_ID;
                                    payReq.partnerId = object.getString("partnerid");
                                    payReq.prepayId = object.getString("prepayid");
                                    payReq.packageValue = object.getString("package");
                                    payReq.nonceStr = object.getString("noncestr");
                                    payReq.timeStamp = object.getString("timestamp");
                                    payReq.sign = object.getString("sign");
                                    msgApi.sendReq(payReq);
                                }

                                if ( type == 1 ){
                                    // 调用支付宝接口
                                    String orderInfo = response.getString("data");
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // payV2 blocks until the Alipay flow ends, so it runs
                                            // on its own thread; the true argument asks the SDK to
                                            // show its loading UI.
                                            PayTask alipay = new PayTask(getSupportActivity());
                                            Map<String, String> result = alipay.payV2(orderInfo, true);

                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            // Carries the result map back to the main thread,
                                            // where handleMessage reads resultStatus and memo.
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            }

                            @Override
                            public void onFail() {
                                loading.dismiss();
                            }
                        }));
                    } else {
                        loading.dismiss();
                    }
                }
            }
        };
        zfb_view =  view.findViewById(R.id.zfb_view);
        zfb_view.setOnClickListener(onClickListener);
        zfb_selected = view.findViewById(R.id.zfb_selected);
        // Alipay starts preselected to match the initial type of 1.
        zfb_selected.setSelected(true);
        wx_view = view.findViewById(R.id.wx_view);
        wx_view.setOnClickListener(onClickListener);
        wx_selected = view.findViewById(R.id.vx_selected);
        submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(onClickListener);

    }
}
