/*
 * Settings screen that shows the app version and four tappable rows: three open a SinglePage with
 * a fixed article_id, and one asks for confirmation and then logs out. Logout sends the stored
 * user's ids to the server. On success it posts IndexPage.RefreshPage on the EventBus, shows the
 * server's msg, clears the stored user, returns the home tabs to the first tab and pops this page.
 * The root and tab delegates, tab bar and HomeTab are looked up from BaseConfig when the page is
 * built.
 */
package com.jalbeno.aigene.modules.client.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.EventBus;

public class SettingPage extends CommonBackDelegate {
    private View root = null;
    private View logoutView = null;
    /**
     * These initializers run when the page is constructed, so BaseConfig must already hold the
     * loading dialog, the toast, the root delegate and a tab delegate with HomeTab and HomeTabBar
     * children; a null tab delegate would throw at construction.
     */
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();
    private CommonDelegate delegate = BaseConfig.getTabDelegate();
    private HomeTab tab = delegate.findChildFragment(HomeTab.class);
    private HomeTabBar tabBar = delegate.findChildFragment(HomeTabBar.class);
    private View xyView = null;
    private View zcView = null;
    private View aboutView = null;
    private TextView ver = null;

    public SettingPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_setting;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);
        root = rootView;

        // One listener serves all four rows and picks its branch by comparing view ids; the view
        // fields it reads are assigned below before any listener is set, so a click never sees
        // them null.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == logoutView.getId()) {
                    // Logout runs only from the dialog's confirm button; dismissing the dialog
                    // leaves the account as it is.
                    new XPopup.Builder(getContext())
                            .asConfirm("退出提醒", "您确认要退出该账号？",
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            logout();
                                        }
                                    })
                            .show();
                } else if (view.getId() == xyView.getId()) {
                    // Each of the three rows opens a SinglePage on the root delegate with its own
                    // title and a fixed article_id (1, 2 or 3) in the bundle.
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", 1);
                    rootDelegate.start(SinglePage.getInstance("用户协议", bundle));
                } else if (view.getId() == zcView.getId()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", 2);
                    rootDelegate.start(SinglePage.getInstance("隐私政策", bundle));
                } else if (view.getId() == aboutView.getId()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", 3);
                    rootDelegate.start(SinglePage.getInstance("关于我们", bundle));
                }
            }
        };

        logoutView = rootView.findViewById(R.id.loginOut);
        logoutView.setOnClickListener(clickListener);

        xyView = rootView.findViewById(R.id.xy);
        zcView = rootView.findViewById(R.id.zc);
        aboutView = rootView.findViewById(R.id.about);

        xyView.setOnClickListener(clickListener);
        zcView.setOnClickListener(clickListener);
        aboutView.setOnClickListener(clickListener);

        // The label is the package code prefixed with v, so a code of "12" shows as "v12".
        String code = MiscUtilTool.packageCode(getContext());

        ver = rootView.findViewById(R.id.ver);
        ver.setText("v" + code);
    }

    /**
     * With no stored user nothing is sent and no loading indicator is shown.
     */
    private void logout() {
        User user = BaseConfig.getUser(1);

        if (user != null) {
            loading.show();
            RequestParams params = new RequestParams();
            // The request identifies the session by the stored user's id and log id.
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());

            Http.get("https://app-server.example/api/users/logout_action", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The community index is told to refresh before the local user is cleared,
                    // then the home tabs are reset: the bar's first tab is marked active and
                    // HomeTab switches to index 0 so both show the same tab, and pop closes this
                    // settings page.
                    EventBus.getDefault().post(new IndexPage.RefreshPage());

                    toast.setMessage(result.getString("msg"));
                    toast.show();
                    loading.dismiss();

                    BaseConfig.cleanUser(1);

                    rootDelegate.switchRulePage(1);
                    tabBar.clearTabActive();
                    tabBar.setTab1Active();
                    tab.switchTab(0);
                    rootDelegate.pop();
                }

                @Override
                public void onFail() {
                    // On failure only the indicator is dismissed: the user stays stored and this
                    // page stays open, so logout can be tried again.
                    loading.dismiss();
                }
            }));
        }
    }
}
