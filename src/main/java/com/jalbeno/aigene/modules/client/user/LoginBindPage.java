/*
 * Binds a third-party login to a mobile number that has been checked by an SMS code. getInstance
 * stores the login type and ids as arguments, and onBindView reads them and wires the code and
 * login buttons. sendMessage asks for a code; on success countDown starts a 60-second timer that
 * blocks further sends until reSetCountDown clears it. userLogin posts the mobile number, the code
 * and the id fields to the qq or wx register endpoint. On success it saves the returned user,
 * posts a refresh event, switches the home tabs and pops back to AppPage.
 */
package com.jalbeno.aigene.modules.client.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;

import org.greenrobot.eventbus.EventBus;

public class LoginBindPage extends CommonBackDelegate {
    /**
     * Argument keys read in onBindView; OPENID is also used as the request key in userLogin.
     */
    public static final String LOGIN_TYPE = "login_type";

    public static final String OPENID = "openid";

    public static final String TOKEN = "qq_token";

    public static final String WX_OPENID = "wx_openid";

    private String openid = "";

    private String access_token = "";

    private String wx_openid = "";

    /**
     * Overwritten from the arguments. Bundle.getInt returns 0 for a missing key, which userLogin
     * treats like any non-1 type and sends to the wx branch.
     */
    private int type = 1;

    private EditText mobileView = null;
    private EditText codeView = null;
    private TextView getCodeView = null;

    private TextView loginView = null;

    /**
     * Non-null exactly while a countdown runs. count holds the seconds left, and COUNT_TIMER is
     * the value restored on reset.
     */
    private CountDownTimer timer = null;
    private int COUNT_TIMER = 60;
    private int count = 60;

    private String countDownText = "";

    private UILoading loading = BaseConfig.loading;
    private UIToast toast = BaseConfig.getToast();

    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();

    /**
     * Resolved when the page object is built, so the tab delegate and its children must already
     * exist by then.
     */
    private CommonDelegate delegate = BaseConfig.getTabDelegate();
    private HomeTab tab = delegate.findChildFragment(HomeTab.class);
    private HomeTabBar tabBar = delegate.findChildFragment(HomeTabBar.class);

    public LoginBindPage(String title) {
        super(title);
    }

    /**
     * onBindView reads the arguments without a null check, so the page is expected to be created
     * here with a non-null bundle.
     */
    public static LoginBindPage getInstance(String title, Bundle bundle) {
        LoginBindPage page = new LoginBindPage(title);
        page.setArguments(bundle);

        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_bind_login;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == getCodeView.getId()) {
                    sendMessage();
                } else if (v.getId() == loginView.getId()) {
                    userLogin();
                }
            }
        };

        type = getArguments().getInt(LOGIN_TYPE);
        openid = getArguments().getString(OPENID);
        access_token = getArguments().getString(TOKEN);
        wx_openid = getArguments().getString(WX_OPENID);

        mobileView = view.findViewById(R.id.mobile_input);
        codeView = view.findViewById(R.id.code_input);
        getCodeView = view.findViewById(R.id.code_btn);
        getCodeView.setOnClickListener(onClickListener);

        loginView = view.findViewById(R.id.login_btn);
        loginView.setOnClickListener(onClickListener);
    }

    private void sendMessage() {
        // While the countdown runs the button only waits; it sends no other code.
        if (timer != null) return;
        String mobile = String.valueOf(mobileView.getText());
        // checkMobile reports an invalid number through the toast, and sending then stops.
        if(!MiscUtilTool.checkMobile(mobile, toast)) return;

        loading.show();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", 4);

        Http.get("https://service.example/api/common/sendCode", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                toast.setMessage("发送成功");
                toast.show();

                // The countdown starts only after the server confirms, so a failed send leaves the
                // button usable right away.
                countDown();

                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    private void countDown() {
        if (null == timer) {
            // Duration is count seconds at 1 s steps: with count 60 that is 60000 ms. Each tick
            // lowers count and shows it, so the first tick reads 59.
            timer = new CountDownTimer(count * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count--;
                    countDownText = count + "s后重新获取";
                    getCodeView.setText(countDownText);
                }

                @Override
                public void onFinish() {
                    // Ending the countdown frees the button for a new send.
                    reSetCountDown();
                }
            };
            // Disabled-look background while counting; reSetCountDown restores main_btn.
            getCodeView.setBackground(getResources().getDrawable(R.drawable.disable_buy_btn, getResources().newTheme()));
            timer.start();
        }
    }

    private void reSetCountDown() {
        // Clearing timer and resetting count to COUNT_TIMER lets the next sendMessage start a
        // fresh 60-second run.
        timer.cancel();
        timer = null;
        count = COUNT_TIMER;
        countDownText = "获取验证码";
        getCodeView.setText("获取验证码");
        getCodeView.setBackground(getResources().getDrawable(R.drawable.main_btn, getResources().newTheme()));
    }

    private void userLogin() {
        final String mobile = String.valueOf(mobileView.getText());
        final String code = String.valueOf(codeView.getText());

        if (!MiscUtilTool.checkMobile(mobile, toast)) return;
        // An empty code shows its message and stops before any request.
        if (MiscUtilTool.isEmpty(code, "验证码不能为空", toast)) return;

        loading.show();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("sms", code);
        // Type 1 sends openid plus access_token. Any other type sends wx_openid under the same
        // openid key.
        if (type == 1) {
            params.put(OPENID, openid);
            params.put("access_token", access_token);
        } else {
            params.put(OPENID, wx_openid);
        }


        String bind_url = type == 1 ? "https://service.example/api/users/qq_register" : "https://service.example/api/users/wx_register";

        Http.get(bind_url, params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                EventBus.getDefault().post(new IndexPage.RefreshPage());

                loading.dismiss();
                toast.setMessage(data.getString("msg"));
                toast.show();

                // The user id and log id returned by the server are stored so later requests can
                // identify this user.
                User user = new User();

                user.setUserId(data.getInteger("user_id"));
                user.setLogId(data.getInteger("log_id"));
                user.setType(1);

                user.save();

                // Stops a running countdown and restores the button before the page is left.
                if (timer != null) reSetCountDown();

                // Tab 3 with bar highlight 4 follows the same offset of one between tab index and
                // bar highlight.
                rootDelegate.switchRulePage(1);
                tabBar.clearTabActive();
                tabBar.setTab4Active();
                tab.switchTab(3);

                // Pops every page above AppPage, leaving AppPage itself in place.
                rootDelegate.popTo(AppPage.class, false);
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
    }
}
