/*
 * Acts as the root page that hosts two child pages in one frame and switches between the merchant
 * view and the personal home view. On binding, it initialises LitePal and the status bar colour,
 * and registers the WeChat API. It then loads both children and shows the merchant page when a
 * type 2 user is stored, otherwise the home page. Finally it creates the QQ instance and publishes
 * itself, its context and both SDK handles into BaseConfig. Activity results are routed here. A
 * city picker result is broadcast over EventBus. A successful scan triggers an HTTP GET for order
 * details, which opens the merchant order detail page.
 */
package com.jalbeno.aigene.modules;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.HomePage;
import com.jalbeno.aigene.modules.client.physicalExamination.StorePage;
import com.jalbeno.aigene.modules.common.CityPickerPage;
import com.jalbeno.aigene.modules.merchant.MerchantPage;
import com.jalbeno.aigene.modules.merchant.order.MerchantOrderDetailPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class AppPage extends CommonDelegate {

    private IWXAPI api;
    /**
     * Index 0 holds the merchant page and index 1 the home page. switchRulePage and the initial
     * load both depend on this order.
     */
    private CommonDelegate[] frames = new CommonDelegate[2];
    /**
     * Read once, when the page object is created. It decides which child is shown first.
     */
    private User merchant = BaseConfig.getUser(2);//商家用户数据
    public static Tencent mTencent;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static boolean isServerSideLogin = false;
    /**
     * Scanned QR text must start with this prefix before the merchant credentials are sent.
     */
    private static final String MERCHANT_API = "https://api.merchant.example/";

    @Override
    public Object setLayout() {
        return R.layout.page_frame;
    }


    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        initPage();
    }

    private void initPage() {
        // Initialises LitePal with this page's context before later code in this class reads User
        // rows.
        LitePal.initialize(getContext());
        //初始化状态栏颜色
        BaseConfig.getAppStatusBarController().setStatusBar(getResources().getColor(R.color.colorPrimary, getResources().newTheme()));
        frames[0] = new MerchantPage();

        frames[1] = new HomePage();
        // Creates the WeChat API with signature checking enabled, then registers the app id with
        // it.
        api = WXAPIFactory.createWXAPI(getSupportActivity().getApplicationContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        //判断是否商户登录成功
        if (merchant != null) {
            // Loads both children into main_frame and makes position 0, the merchant page,
            // visible. The showHideFragment call then shows frames[0] and hides frames[1].
            getSupportDelegate().loadMultipleRootFragment(R.id.main_frame, 0, frames);
            getSupportDelegate().showHideFragment(frames[0], frames[1]);
        } else {
            getSupportDelegate().loadMultipleRootFragment(R.id.main_frame, 1, frames);
            getSupportDelegate().showHideFragment(frames[1], frames[0]);
        }

        // Creates the QQ SDK instance with the app's file provider authority.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getSupportActivity().getApplicationContext(),
                "com.jalbeno.aigene.fileprovider");

        // Published so that other pages, and the scan callback below, can reach the root delegate
        // and the SDK handles through BaseConfig.
        BaseConfig.setTabContext(this.getContext());
        BaseConfig.setRootDelegate(this);
        BaseConfig.setWxAPI(api);
        BaseConfig.setTencent(mTencent);
    }

    /**
     * 切换商户/个人
     */
    public void switchRulePage(int index) {
        // Only 0 selects the merchant page. Any other value, for example 1 or 5, shows the home
        // page.
        if (index == 0)
            getSupportDelegate().showHideFragment(frames[0], frames[1]);
        else
            getSupportDelegate().showHideFragment(frames[1], frames[0]);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match. The chosen city is wrapped in a StorePage.PositionEvent and
        // posted on the default EventBus.
        if(resultCode == CityPickerPage.RESULT_CODE && requestCode == CityPickerPage.REQUEST_CODE){
            String city = data.getStringExtra("city");
            EventBus.getDefault().post(new StorePage.PositionEvent(city));
        }

        //处理扫描结果
        if (requestCode == MerchantPage.SCAN_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type: 1 成功, 2 失败
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");

                    // Re-reads the merchant user at this point, so a login or logout made after
                    // construction is taken into account.
                    User user = BaseConfig.getUser(2);
                    Log.d("====>>", String.valueOf(user));
                    // Only an order QR of the merchant API is asked, so the merchant's user_id and
                    // log_id go to no other host.
                    if (user != null && !String.valueOf(result).startsWith(MERCHANT_API)) {
                        Toast.makeText(getSupportActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    } else if (user != null) {
                        // The merchant loading dialog is dismissed in both onSuccess and onFail.
                        final UILoading loading = BaseConfig.getMerchantLoading();
                        loading.show();
                        final RequestParams params = new RequestParams();
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());

                        // The scanned URL itself is the GET endpoint, with the merchant's user_id
                        // and log_id added as parameters.
                        Http.get(result, params, new Response(new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                loading.dismiss();
                                // A code of 0 means success. The data field is parsed as JSON and
                                // passed serialised in a Bundle to the order detail page, which
                                // the root delegate starts.
                                if (object.getInteger("code") == 0) {

                                    JSONObject data = JSON.parseObject(object.getString("data"));
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(MerchantOrderDetailPage.ORDER_DETAIL, data);
                                    BaseConfig.getRootDelegate().start(MerchantOrderDetailPage.getInstance(bundle));
                                } else{
                                    // Errors are shown with the personal-side toast from
                                    // BaseConfig, not the merchant one.
                                    UIToast toast = BaseConfig.getToast();
                                    toast.setMessage(object.getString("msg"));
                                    toast.show();
                                }
                            }

                            @Override
                            public void onFail() {
                                // On failure the loading dialog is only dismissed, and no message
                                // is shown.
                                loading.dismiss();
                            }
                        }));
                    }

                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(getSupportActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }


    }
}
