/*
 * Handles the result of a QQ login by sending the returned openid and access_token to QQ_LOGIN. On
 * code 0 it stores the user and switches the UI to the logged-in tab; on code 201 it opens
 * LoginBindPage with the QQ credentials.
 */
package com.jalbeno.aigene;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.user.LoginBindPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

    /**
     * All five fields are read from BaseConfig when the listener is constructed, so the loading
     * view and the root and tab delegates must already be registered there.
     */
    private UILoading loading = BaseConfig.getLoading();
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    private CommonDelegate delegate = BaseConfig.getTabDelegate();
    private HomeTab tab = delegate.findChildFragment(HomeTab.class);
    private HomeTabBar tabBar = delegate.findChildFragment(HomeTabBar.class);

    @Override
    public void onComplete(Object o) {
        // Parses the SDK result through toString() as JSON and reads only openid and access_token.
        JSONObject object = JSON.parseObject(o.toString());
        String openid = object.getString("openid");
        String access_token = object.getString("access_token");
        loading.show();
        RequestParams params = new RequestParams();
        params.put("openid", openid);
        params.put("access_token", access_token);
        Http.get(API.QQ_LOGIN, params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                loading.dismiss();
                // getInteger returns an Integer, so a response without code fails on unboxing
                // here.
                int code = result.getInteger("code");
                if (code == 0) {
                    User user = new User();
                    user.setUserId(result.getInteger("user_id"));
                    user.setLogId(result.getInteger("log_id"));
                    user.setType(1);
                    user.save();
                    // After the user is saved, switches to rule page 1, marks the fourth tab bar
                    // item active, shows tab index 3 and pops the top page off the root stack.
                    rootDelegate.switchRulePage(1);
                    tabBar.clearTabActive();
                    tabBar.setTab4Active();
                    tab.switchTab(3);
                    rootDelegate.pop();
                }else if (code == 201){
                    // 未绑定账号，进入绑定页面
                    Bundle bundle = new Bundle();
                    // The token is passed under the key qq_token, together with login_type 1. Any
                    // code other than 0 or 201 only dismisses the loading.
                    bundle.putString("openid", openid);
                    bundle.putString("qq_token", access_token);
                    bundle.putInt("login_type",1);
                    rootDelegate.start(LoginBindPage.getInstance("QQ绑定登录",bundle));
                }
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    /**
     * Loading is shown only inside onComplete, so an error, a cancel or a warning leaves no
     * spinner to dismiss.
     */
    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }
}
