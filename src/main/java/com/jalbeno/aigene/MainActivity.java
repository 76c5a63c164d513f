/*
 * Makes the status bar translucent, shares that controller through BaseConfig and starts on
 * SplashPage.
 */
package com.jalbeno.aigene;

import android.content.Intent;

import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.SplashPage;
import com.jalbeno.library.activities.BaseActivity;
import com.jalbeno.library.delegate.BaseDelegate;
import com.jalbeno.library.util.AppStatusBarController;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

public class MainActivity extends BaseActivity {

    @Override
    public BaseDelegate setRootDelegate() {
        AppStatusBarController statusBarController = new AppStatusBarController(this);
        statusBarController.translucentStatusBar();
        BaseConfig.setAppStatusBarController(statusBarController);
        return new SplashPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs for every result, but only REQUEST_LOGIN results go to the Tencent SDK, which
        // reports them to a new BaseUiListener.
        if (requestCode == Constants.REQUEST_LOGIN){
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        }
    }
}
