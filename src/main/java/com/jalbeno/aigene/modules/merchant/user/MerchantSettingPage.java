/*
 * Settings screen for the user stored in BaseConfig slot 2. onBindView wires one shared click
 * listener to the loginOut, xy, zc and about views, and shows the package code prefixed with "v".
 * The xy, zc and about views each open a SinglePage through the root AppPage, passing article_id
 * 1, 2 or 3. The logout view first asks for confirmation in an XPopup dialog and calls logout only
 * after confirm. logout sends the stored user and log ids with Http.get and, on success, clears
 * slot 2, switches the root page and pops this page.
 */
package com.jalbeno.aigene.modules.merchant.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class MerchantSettingPage extends CommonBackDelegate {
    private View root = null;
    private View logoutView = null;
    /**
     * These fields are read from BaseConfig when the page object is constructed, not when its view
     * is bound, so BaseConfig must already hold the loading, toast, root delegate and user by
     * then.
     */
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    private View xyView = null;
    private View zcView = null;
    private View aboutView = null;
    /**
     * Slot 2 is read once here; logout sends this object's ids and then clears the same slot 2.
     */
    private User user = BaseConfig.getUser(2);
    private TextView ver = null;

    public MerchantSettingPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_setting;
    }

    @Override
    public void onBindView(Bundle saveInstanceState, View rootView) {
        super.onBindView(saveInstanceState, rootView);
        root = rootView;
        // One listener serves all four views and tells them apart by id, so the views need
        // distinct ids. The fields it compares against are assigned just below, before any
        // listener is attached, so they are set before the first click.
        View.OnClickListener cb = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog stands between the tap and the request, so cancelling it
                // sends nothing.
                if (view.getId() == logoutView.getId()) {
                    new XPopup.Builder(getContext())
                            .asConfirm("退出提醒", "您确认要退出该账号？", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    logout();
                                }
                            })
                            .show();
                } else if (view.getId() == xyView.getId()) {
                    Bundle params = new Bundle();
                    params.putInt("article_id", 1);
                    rootDelegate.start(SinglePage.getInstance("用户协议", params));
                } else if (view.getId() == zcView.getId()) {
                    Bundle params = new Bundle();
                    params.putInt("article_id", 2);
                    rootDelegate.start(SinglePage.getInstance("隐私政策", params));
                } else if (view.getId() == aboutView.getId()) {
                    Bundle params = new Bundle();
                    params.putInt("article_id", 3);
                    rootDelegate.start(SinglePage.getInstance("关于我们", params));
                }
            }
        };
        // The lookups must come before the setOnClickListener calls, because the listener reads
        // these fields and a click could otherwise meet a null field.
        logoutView = root.findViewById(R.id.loginOut);
        logoutView.setOnClickListener(cb);
        xyView = root.findViewById(R.id.xy);
        zcView = root.findViewById(R.id.zc);
        aboutView = root.findViewById(R.id.about);
        xyView.setOnClickListener(cb);
        zcView.setOnClickListener(cb);
        aboutView.setOnClickListener(cb);
        // MiscUtilTool.packageCode supplies the text shown after the "v" prefix in the ver view.
        String verName = MiscUtilTool.packageCode(getContext());
        ver = root.findViewById(R.id.ver);
        ver.setText("v" + verName);
    }

    /**
     * Shows the loading indicator, then sends user_id and log_id as GET query parameters. Response
     * runs both callbacks on the main thread, so the toast and views can be touched directly.
     */
    private void logout() {
        loading.show();
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());
        Http.get("https://app.example/api/userssupplier/logout_action", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                // The server's msg is shown first. Then slot 2 is cleared, the root delegate
                // switches to rule page 1 and this page is popped, so later code reading slot 2
                // sees no user.
                toast.setMessage(body.getString("msg"));
                toast.show();
                loading.dismiss();
                BaseConfig.cleanUser(2);
                rootDelegate.switchRulePage(1);
                rootDelegate.pop();
            }

            @Override
            public void onFail() {
                // Only the loading indicator is hidden here, because Response has already shown
                // any error toast before calling onFail.
                loading.dismiss();
            }
        }));
    }
}
