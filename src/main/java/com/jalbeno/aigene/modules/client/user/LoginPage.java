/*
 * Runs the customer sign-in screen: the user types a mobile number, asks for an SMS code, and
 * submits the number and code to sign in. A successful code request starts a 60-second countdown
 * on the code button, and no new request is sent until the countdown ends or is reset. A
 * successful sign-in saves a User record of type 1, moves the home tabs to the fourth item and
 * pops this page from the root delegate. The QQ, WeChat, merchant and user-agreement buttons hand
 * off to other screens. The status bar is white while the page is shown and goes back to the
 * primary color in onDestroy.
 */
package com.jalbeno.aigene.modules.client.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.BaseUiListener;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.modules.merchant.MerchantLoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.AppStatusBarController;
import com.jalbeno.library.util.MiscUtilTool;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

public class LoginPage extends CommonDelegate {
    private View root = null;
    private ImageView backImage = null;
    private AppStatusBarController appStatusBarController = null;
    private EditText mobileView = null;
    private EditText codeView = null;
    private TextView getCodeView = null;
    private TextView loginView = null;
    private CountDownTimer timer = null;
    /**
     * COUNT_TIMER is the countdown length in seconds; count starts at it, drops by one on each
     * tick and is set back to it by reSetCountDown.
     */
    private int COUNT_TIMER = 60;
    private int count = COUNT_TIMER;
    private String countDownText = "";
    private UILoading loading = BaseConfig.loading;
    private UIToast toast = BaseConfig.getToast();
    /**
     * These four fields are filled when the page object is constructed, so the root delegate and
     * the tab delegate, with its HomeTab and HomeTabBar children, must already exist before a
     * LoginPage is created.
     */
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    private CommonDelegate delegate = BaseConfig.getTabDelegate();
    private HomeTab tab = delegate.findChildFragment(HomeTab.class);
    private HomeTabBar tabBar = delegate.findChildFragment(HomeTabBar.class);
    private ImageView qqLogin = null;
    private ImageView wxLogin = null;
    private TextView switchToMerchantView = null;
    private Tencent tencent = BaseConfig.getTencent();
    private IWXAPI iwxapi = BaseConfig.getWxAPI();
    private TextView ys=null,ys2=null;

    @Override
    public Object setLayout() {
        return R.layout.page_user_login;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        appStatusBarController = BaseConfig.getAppStatusBarController();
        appStatusBarController.setStatusBar(getResources().getColor(R.color.white,getResources().newTheme()));

        root = view;
        // One listener serves every button and picks the action by comparing view ids. The fields
        // it reads are assigned below, before any listener is attached, so they are set by the
        // time a click can arrive.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == backImage.getId()) {
                    rootDelegate.pop();
                } else if (v.getId() == getCodeView.getId()) {
                    sendMessage();
                } else if (v.getId() == loginView.getId()) {
                    userLogin();
                } else if (v.getId() == switchToMerchantView.getId()) {
                    rootDelegate.start(new MerchantLoginPage());
                }else if (v.getId() == qqLogin.getId()){
                    tencent.login(getSupportActivity(),"all",new BaseUiListener());
                }else if (v.getId() == wxLogin.getId()){
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    iwxapi.sendReq(req);
                }else if (v.getId() == ys.getId() || v.getId() == ys2.getId()){
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id",1);
                    rootDelegate.start(SinglePage.getInstance("用户协议",bundle));
                }
            }
        };
        ys = root.findViewById(R.id.ys);
        ys2 = root.findViewById(R.id.ys2);
        ys.setOnClickListener(listener);
        ys2.setOnClickListener(listener);
        backImage = root.findViewById(R.id.login_back);
        backImage.setOnClickListener(listener);
        mobileView = root.findViewById(R.id.mobile_input);
        codeView = root.findViewById(R.id.code_input);
        getCodeView = root.findViewById(R.id.code_btn);
        getCodeView.setOnClickListener(listener);
        loginView = root.findViewById(R.id.login_btn);
        loginView.setOnClickListener(listener);
        switchToMerchantView = root.findViewById(R.id.switchToMerchant);
        switchToMerchantView.setOnClickListener(listener);

        qqLogin = root.findViewById(R.id.qq);
        wxLogin = root.findViewById(R.id.wx);
        qqLogin.setOnClickListener(listener);
        wxLogin.setOnClickListener(listener);
    }

    /**
     * 发送验证码
     */
    private void sendMessage() {
        // While the countdown runs the button only waits; it sends no other code.
        if (timer != null) {
            return;
        }
        String phone = String.valueOf(mobileView.getText());
        if (!MiscUtilTool.checkMobile(phone, toast)) {
            return;
        }
        // Both callbacks dismiss the loading dialog. The countdown starts only on success, so a
        // failed request leaves the button free for another try at once.
        loading.show();
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("type", 1);
        Http.get("https://app.example/api/common/sendCode", params, new Response(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject res) {
                toast.setMessage("发送成功");
                toast.show();
                countDown();
                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    /**
     * 发送验证码倒计时
     */
    private void countDown() {
        // Repeated taps while a countdown runs send nothing (sendMessage returns first), so no
        // second timer is created.
        if (timer == null) {
            // The timer runs for count seconds, which is 60000 ms for the default 60, and ticks
            // once a second. Each tick lowers count before building the label, so the first label
            // reads "59s后重新获取".
            timer = new CountDownTimer(count * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count--;
                    countDownText = count + "s后重新获取";
                    getCodeView.setText(countDownText);
                }

                @Override
                public void onFinish() {
                    reSetCountDown();
                }
            };
            // The greyed background marks the button as waiting; reSetCountDown puts back
            // main_btn.
            getCodeView.setBackground(getResources().getDrawable(R.drawable.disable_buy_btn,getResources().newTheme()));
            timer.start();
        }
    }

    /**
     * 重置计时信息
     */
    private void reSetCountDown() {
        // Called from onFinish and after a successful login. Clearing timer lets sendMessage
        // accept a new request, and putting count back to 60 gives the next countdown its full
        // length.
        timer.cancel();
        timer = null;
        count = COUNT_TIMER;
        countDownText = "获取验证码";
        getCodeView.setText("获取验证码");
        getCodeView.setBackground(getResources().getDrawable(R.drawable.main_btn,getResources().newTheme()));
    }

    /**
     * 用户登录
     */
    private void userLogin() {
        // Both inputs are checked on the device first. A bad number or an empty code shows a toast
        // and sends nothing.
        String phone = String.valueOf(mobileView.getText());
        String code = String.valueOf(codeView.getText());
        if (!MiscUtilTool.checkMobile(phone, toast)) {
            return;
        }
        if (MiscUtilTool.isEmpty(code, "验证码不能为空", toast)) {
            return;
        }
        loading.show();
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("code", code);
        Http.get("https://app.example/api/users/clogin_action", params, new Response(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject res) {
                // Tells the community index page, through the default EventBus, to refresh.
                EventBus.getDefault().post(new IndexPage.RefreshPage());
                loading.dismiss();
                toast.setMessage(res.getString("msg"));
                toast.show();
                // The row keeps the server's user_id and log_id with type 1. ProfilePage reads it
                // back with BaseConfig.getUser(1) and sends both ids with its save request.
                User user = new User();
                user.setUserId(res.getInteger("user_id"));
                user.setLogId(res.getInteger("log_id"));
                user.setType(1);
                user.save();
                // A countdown that is still running is stopped and the code button reset, because
                // the page is popped a few lines below.
                if (timer != null) {
                    reSetCountDown();
                }
                rootDelegate.switchRulePage(1);
                tabBar.clearTabActive();
                tabBar.setTab4Active();
                // Index 3 is paired with setTab4Active above, so the highlighted bar item and the
                // shown tab change together.
                tab.switchTab(3);
                rootDelegate.pop();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop the countdown so it doesn't touch the detached page
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Puts back the primary status bar color in place of the white one set in onBindView.
        appStatusBarController.setStatusBar(getResources().getColor(R.color.colorPrimary,getResources().newTheme()));
    }
}
