/*
 * Receives the result the WeChat SDK returns after an authorization request, sends the returned
 * code to the server, and routes the user either into the logged-in home state or to an
 * account-binding page. The constructor pulls the shared loading and toast helpers and the root
 * and tab delegates from BaseConfig before any intent is handled, so those must already be set up
 * when the SDK launches this activity. onCreate and onNewIntent both pass the current intent to
 * the SDK, which calls back onResp on this handler. For an auth response the activity finishes
 * itself at once, while the HTTP callback keeps working through the objects it captured.
 */
package com.jalbeno.aigene.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.jalbeno.library.ui.UIToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    private UILoading loading;

    private UIToast toast;

    private AppPage rootDelegate;

    private CommonDelegate delegate;

    private HomeTab tab;

    private HomeTabBar tabBar;

    /**
     * Fields are filled at construction, not in onCreate; tab and tabBar are looked up as child
     * fragments of the tab delegate, so they reflect whatever fragments that delegate holds at
     * that moment.
     */
    public WXEntryActivity()
    {
        loading = BaseConfig.getLoading();
        toast = BaseConfig.getToast();
        rootDelegate = (AppPage) BaseConfig.getRootDelegate();
        delegate = BaseConfig.getTabDelegate();
        tab = delegate.findChildFragment(HomeTab.class);
        tabBar = delegate.findChildFragment(HomeTabBar.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created per activity instance; onNewIntent uses it without a check, which relies on
        // onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);

        try
        {
            // handleIntent dispatches to onReq or onResp on this instance; an exception is printed
            // and swallowed, and in that case onResp is not reached and finish is not called.
            api.handleIntent(getIntent(), this);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests coming from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq)
    {

    }

    /**
     * Only SENDAUTH responses are handled; other response types do nothing and leave the activity
     * open.
     */
    @Override
    public void onResp(BaseResp baseResp)
    {
        //如果是微信授权请求
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
        {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;

            //判断授权是否成功
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK)
            {
                // The code is sent to the server as the "code" parameter, and the "code" field of
                // the JSON reply picks the branch below.
                String code = authResp.code;

                loading.show();

                RequestParams params = new RequestParams();

                params.put("code", code);

                // The loading shown above is dismissed in both onSuccess and onFail, so it does
                // not stay on screen whichever way the request ends.
                Http.get("https://api.example/api/users/wx_login", params, new Response(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        loading.dismiss();

                        // 0 means the login succeeded and 201 means the WeChat account has no
                        // linked user; any other value only dismisses the loading.
                        int responseCode = response.getInteger("code");

                        if (responseCode == 0) //登录成功
                        {
                            // user_id and log_id from the reply are stored with type 1 for a
                            // WeChat login and persisted by save().
                            User user = new User();

                            user.setUserId(response.getInteger("user_id"));

                            user.setLogId(response.getInteger("log_id"));

                            //微信登录
                            user.setType(1);

                            user.save();

                            // The tab bar is cleared before the fourth tab is marked so only one
                            // tab ends up active, the tab container switches to index 3, and then
                            // the top page is popped.
                            rootDelegate.switchRulePage(1);

                            //清除首页按钮点击状态
                            tabBar.clearTabActive();

                            tabBar.setTab4Active();

                            tab.switchTab(3);

                            rootDelegate.pop();
                        }
                        else if(responseCode == 201) //用户尚未绑定
                        {
                            // The openid is passed to the bind page as wx_openid together with
                            // login_type 2, started on the root delegate.
                            String openId = response.getString("openid");

                            Bundle bundle = new Bundle();

                            bundle.putString("wx_openid", openId);

                            bundle.putInt("login_type", 2);

                            rootDelegate.start(LoginBindPage.getInstance("微信绑定登录", bundle));
                        }
                    }

                    @Override
                    public void onFail()
                    {
                        // On failure only the loading is dismissed; no message is shown.
                        loading.dismiss();
                    }
                }));

            }

            //关闭自身
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return the new intent, which is then handled the
        // same way as in onCreate.
        setIntent(intent);

        api.handleIntent(intent, this);
    }
}
