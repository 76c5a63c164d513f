/*
 * Logs a merchant in with a mobile number and an SMS code. The back, get-code and login buttons
 * share one click listener. Get-code goes through sendMessage, which starts a 60-second countdown
 * via countDown once the server reports success; reSetCountDown restores the button when the
 * countdown ends. merchantLogin checks both inputs, sends them to the login endpoint, saves the
 * returned ids as a local User, clears any running countdown and navigates away. The timer field
 * is the shared flag: non-null means a countdown is running, and each path that stops it sets it
 * back to null.
 */
package com.jalbeno.aigene.modules.merchant;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.AppStatusBarController;
import com.jalbeno.library.util.MiscUtilTool;

public class MerchantLoginPage extends CommonDelegate {
    private View root = null;
    private ImageView backImage = null;

    private AppStatusBarController appStatusBarController = null;

    private EditText mobileView = null;
    private EditText codeView = null;
    private TextView getCodeView = null;
    private TextView loginView = null;

    private CountDownTimer timer = null;
    /**
     * Length of the resend wait in seconds. count starts here and is set back to this value
     * whenever the countdown is reset.
     */
    private int COUNT_TIMER = 60;
    private int count = COUNT_TIMER;
    private String countDownText = "";

    /**
     * Both are taken from BaseConfig once, when this page object is built, and are kept for the
     * page's whole lifetime.
     */
    private UILoading loading = BaseConfig.loading;
    private UIToast toast = BaseConfig.getToast();

    /**
     * The root delegate is cast to AppPage here, so it has to be an AppPage when this page is
     * constructed. pop, switchRulePage and popTo all go through it.
     */
    private AppPage rootDelegate = (AppPage)BaseConfig.getRootDelegate();

    @Override
    public Object setLayout() {
        return R.layout.page_merchant_login;
    }

    @Override
    public void onBindView(Bundle saveInstanceState, View rootView) {
        this.root = rootView;

        // One listener serves all three buttons and tells them apart by view id. The fields it
        // reads are assigned below, before any click can arrive.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (view.getId() == backImage.getId()) {
                   rootDelegate.pop();
               } else if (view.getId() == getCodeView.getId()) {
                   sendMessage();
               } else if (view.getId() == loginView.getId()) {
                   merchantLogin();
               }
            }
        };

        backImage = root.findViewById(R.id.login_back);
        backImage.setOnClickListener(onClickListener);

        mobileView = rootView.findViewById(R.id.mobile_input);
        codeView = rootView.findViewById(R.id.code_input);

        getCodeView = rootView.findViewById(R.id.code_btn);
        getCodeView.setOnClickListener(onClickListener);

        loginView = rootView.findViewById(R.id.login_btn);
        loginView.setOnClickListener(onClickListener);
    }

    /**
     * Validates the mobile number before sending; the request uses type 2 and the resend countdown
     * starts only after the server reports success. Nothing is sent while the countdown runs.
     */
    private void sendMessage() {
        if (timer != null) {
            return ;
        }
        String mobile = String.valueOf(mobileView.getText());
        if (!MiscUtilTool.checkMobile(mobile, toast)) {
            return ;
        }

        loading.show();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Type 2 is the same value that merchantLogin later stores on the saved User.
        params.put("type", 2);

        Http.get("https://app-server.example/api/common/sendCode", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                toast.setMessage("发送成功");
                toast.show();

                // The countdown starts only here, so a failed send leaves the button usable at
                // once.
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
        if (timer == null) {
            // The total is count*1000 ms with a 1000 ms step, so from 60 it is 60000 ms. Each tick
            // lowers count before setting the label, so the first label reads 59s, and the wait
            // ends in onFinish.
            timer = new CountDownTimer(count*1000, 1000) {
                @Override
                public void onTick(long l) {
                    count--;

                    countDownText = count + "s后重新获取";
                    getCodeView.setText(countDownText);
                }

                @Override
                public void onFinish() {
                    reSetCountDown();
                }
            };

            // The disabled background marks the button as counting down; sendMessage sends
            // nothing until it ends.
            getCodeView.setBackground(getResources().getDrawable(R.drawable.disable_buy_btn, getResources().newTheme()));

            timer.start();
        }
    }

    private void reSetCountDown() {
        // This is also reached from onFinish, where cancelling the ended timer changes nothing.
        // Clearing timer is what lets sendMessage send again.
        timer.cancel();
        timer = null;
        count = COUNT_TIMER;
        countDownText = "获取验证码";
        getCodeView.setText("获取验证码");
        getCodeView.setBackground(getResources().getDrawable(R.drawable.main_btn,getResources().newTheme()));
    }

    private void merchantLogin() {
        String mobile = String.valueOf(mobileView.getText());
        String code = String.valueOf(codeView.getText());

        if (!MiscUtilTool.checkMobile(mobile, toast)) {
            return ;
        }

        if (MiscUtilTool.isEmpty(code, "验证码不能为空", toast)) {
             return ;
        }

        loading.show();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);

        Http.get("https://app-server.example/api/userssupplier/clogin_action", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loading.dismiss();

                // A page left before the answer came was a login given up.
                if (!isAdded()) {
                    return ;
                }

                toast.setMessage(data.getString("msg"));
                toast.show();

                // The response's user_id and log_id become a local User with type 2, which is
                // saved before the page is left.
                User user = new User();
                user.setUserId(data.getInteger("user_id"));
                user.setLogId(data.getInteger("log_id"));
                user.setType(2);

                user.save();

                // A countdown still running from the code request is stopped, and the button is
                // restored before navigation.
                if (timer != null) {
                    reSetCountDown();
                }

                appStatusBarController = BaseConfig.getAppStatusBarController();
                appStatusBarController.setStatusBar(getResources().getColor(R.color.colorPrimary, getResources().newTheme()));

                // Navigation runs only after the user is saved and the countdown is cleared. The
                // root switches to rule page 0, then popTo unwinds its stack to LoginPage.
                rootDelegate.switchRulePage(0);
                rootDelegate.popTo(LoginPage.class, true);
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
