/*
 * OkHttp callback that moves every outcome onto the main thread through a Handler on the main
 * Looper and turns it into ResponseCallback calls. A network failure shows the exception message
 * as a toast when there is one, then calls onFail. A received body is read as a string on the
 * OkHttp thread and parsed as JSON on the main thread, where its integer code picks the branch.
 * Codes 0 and 201 call onSuccess, and 101 clears the stored user and returns the UI to the home
 * tab. Any other code, or a parse error, shows a toast and calls onFail.
 */
package com.jalbeno.aigene.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.HomePage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.library.delegate.CommonDelegate;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public class Response implements Callback {
    protected final int SUCCESS_CODE = 0;
    protected final int LOGIN_TIME_OUT = 101;
    protected final String ERROR_MSG = "服务器请求出错";
    protected final String ERROR_PARSE_MSG = "解析返回数据出错";

    private ResponseCallback resCallback;

    private Handler mUITransHandler;

    public Response(ResponseCallback cb) {
        resCallback = cb;
        // The Handler is bound to the main Looper whatever thread creates the Response, so every
        // posted runnable runs on the UI thread.
        mUITransHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The message is captured now because the runnable runs later; a null message skips the
        // toast but still reaches onFail.
        final String message = e.getMessage();
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("error ===>", String.valueOf(message));

                if (!TextUtils.isEmpty(message)) {
                    BaseConfig.getToast().setMessage(message).show();
                }
                resCallback.onFail();
            }
        });
    }

    @Override
    public void onResponse(Call call, okhttp3.Response response) throws IOException {
        // string() does blocking I/O, so it runs here on the OkHttp thread. The HTTP status is not
        // checked, so any status that has a body goes on to JSON parsing.
        final Object result = response.body().string();

        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(result);
            }
        });
    }

    private void handleResult(Object result) {
        final String json = result.toString().trim();

        Log.d("http res ===>", json);
        if (result == null || json.equals("")) {
            BaseConfig.getToast().setMessage(ERROR_MSG).show();
            resCallback.onFail();
            return;
        }
        try {
            final JSONObject response = JSON.parseObject(json);
            // If code is missing, getInteger returns null and unboxing it throws, which the catch
            // below reports as a parse error.
            int code = response.getInteger("code");

            // 0 and 201 both count as success
            if (code == SUCCESS_CODE || code == 201) {
                resCallback.onSuccess(response);
            } else if (code == LOGIN_TIME_OUT) {
                BaseConfig.getToast().setMessage(response.getString("msg")).show();

                // Code 101 clears user slot 1, switches HomeTab to tab 0 and marks only the first
                // tab bar item active. It then pops the root delegate back to HomePage and still
                // calls onFail, so the caller can hide its loading indicator.
                BaseConfig.cleanUser(1);

                CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
                CommonDelegate tabDelgate = BaseConfig.getTabDelegate();
                HomeTab tab = tabDelgate.findChildFragment(HomeTab.class);
                HomeTabBar bar = tabDelgate.findChildFragment(HomeTabBar.class);
                tab.switchTab(0);
                bar.clearTabActive();
                bar.setTab1Active();
                rootDelegate.popTo(HomePage.class, false);

                resCallback.onFail();
            } else {
                BaseConfig.getToast().setMessage(response.getString("msg")).show();
                resCallback.onFail();
            }
        } catch (Exception e) {
            Log.d("parse error ===>", String.valueOf(e.getMessage()));
            BaseConfig.getToast().setMessage(ERROR_PARSE_MSG).show();
            resCallback.onFail();
        }
    }
}
