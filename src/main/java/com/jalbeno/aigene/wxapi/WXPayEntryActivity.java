/*
 * Receives the payment result the WeChat SDK returns after a pay request and reports it to the
 * user. onCreate and onNewIntent pass the intent to the SDK, which calls onResp; for a pay
 * response a toast is set to success, cancel or failure, and on success a PaySuccessPage is shown
 * through the root delegate. The toast and delegate come from BaseConfig at construction.
 */
package com.jalbeno.aigene.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.order.PaySuccessPage;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UIToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private CommonDelegate delegate;

    private UIToast toast;

    public WXPayEntryActivity() {

        toast = BaseConfig.getToast();

        delegate = BaseConfig.getRootDelegate();
    }

    public void onResp(BaseResp resp) {

        // Only COMMAND_PAY_BY_WX is handled; any other response type leaves the activity open.
        switch (resp.getType())
        {
            case ConstantsAPI.COMMAND_PAY_BY_WX:

                if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                {
                    toast.setMessage("支付成功");

                    PaySuccessPage page = new PaySuccessPage("支付成功");

                    // Pops back to the nearest AppPage, keeping it because the flag is false, and
                    // shows the success page on top of it.
                    delegate.startWithPopTo(page, AppPage.class, false);
                }
                else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                {
                    toast.setMessage("取消支付");
                }
                else
                {
                    toast.setMessage("支付失败");
                }

                // The toast is shown and the activity finishes for every pay result, including
                // cancel and failure.
                toast.show();

                this.finish();

                break;

            default:

                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);

        try
        {
            // An exception is printed and swallowed, so onResp is not reached and the activity is
            // not finished.
            api.handleIntent(getIntent(), this);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onReq(BaseReq req) {

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        setIntent(intent);

        api.handleIntent(intent, this);
    }
}
