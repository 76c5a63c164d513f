/*
 * Builds the account screen: it shows the stored user's profile, counts and order badges, and
 * routes taps to other pages or home tabs. onBindView looks up the views and gives each clickable
 * one the same listener, which picks a branch by view id. Each branch either starts a page on the
 * root AppPage or switches the home tab and sets the tab bar highlight. getData loads the stored
 * user's info and writes it into the bound views, so onBindView must run before any load. A load
 * first runs in onLazyInitView, again after ProfilePage reports an upload, and on each later
 * onSupportVisible once one load has succeeded.
 */
package com.jalbeno.aigene.modules.client.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.order.OrderListTabPage;
import com.jalbeno.aigene.modules.client.show.user.FansAndFavTabPage;
import com.jalbeno.aigene.modules.client.sign.IndexPage;
import com.jalbeno.aigene.modules.client.user.collect.CollectTabPage;
import com.jalbeno.aigene.modules.client.user.pets.PetsListPage;
import com.jalbeno.aigene.modules.client.user.report.ReportListPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

public class AccountPage extends CommonDelegate {
    private View root = null;

    private LinearLayout user_info = null;
    private LinearLayout show = null;
    private LinearLayout tj = null;
    private LinearLayout sq = null;
    private ImageView setting = null;

    /**
     * Shared loading overlay; getData shows it only when a request goes out, and both callbacks
     * dismiss it.
     */
    private UILoading loading = BaseConfig.getLoading();

    private RoundedImageView avatar = null;
    private TextView username = null;
    private TextView user_id = null;
    private TextView user_sign = null;
    private TextView goods_fav = null;
    private TextView fav = null;
    private TextView fans = null;
    private View fav_goods_view = null;
    private View fav_view = null;
    private View fans_view = null;
    private View sign = null;
    private View jf = null;
    private View my_pet = null;
    private View report = null;

    /**
     * New pages are started on this root AppPage rather than on this tab page.
     */
    private AppPage rootDelegate = (AppPage) BaseConfig.getRootDelegate();

    /**
     * Last parsed user_info object, handed to ProfilePage on tap; stays null until the first
     * successful load.
     */
    private JSONObject info = null;

    /**
     * Order entries 0 to 4 map one to one onto the ORDER_TYPE passed to OrderListTabPage.
     */
    private View order_0 = null;
    private View order_1 = null;
    private View order_2 = null;
    private View order_3 = null;
    private View order_4 = null;

    /**
     * Badge views for the order entries; onBindView binds badges only for entries 1 to 4, and only
     * those are updated in getData.
     */
    private TextView order_0_number = null;
    private TextView order_1_number = null;
    private TextView order_2_number = null;
    private TextView order_3_number = null;
    private TextView order_4_number = null;

    /**
     * Set by the first successful load; until then onSupportVisible does not reload, leaving the
     * first load to onLazyInitView.
     */
    private Boolean hasInit = false;
    @Override
    public Object setLayout() {
        return R.layout.page_user;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        root = view;

        // One listener serves every clickable view and compares ids, so each bound view needs a
        // distinct id. The fields it reads are looked up when a click happens, not when the
        // listener is created.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeTab and HomeTabBar are fetched from the tab delegate on every click; only
                // the tab-switching branches use them.
                CommonDelegate tabDelegate = BaseConfig.getTabDelegate();
                HomeTab tab = tabDelegate.findChildFragment(HomeTab.class);
                HomeTabBar bar = tabDelegate.findChildFragment(HomeTabBar.class);
                if (v.getId() == user_info.getId()) {
                    // 我的信息
                    rootDelegate.start(new ProfilePage("个人资料", info, new ProfilePage.OnUpload() {
                        @Override
                        public void done() {
                            getData();
                        }
                    }));
                } else if (v.getId() == setting.getId()) {
                    // 设置
                    rootDelegate.start(new SettingPage("设置"));
                } else if (v.getId() == show.getId()) {
                    // 去爱秀
                    tab.switchTab(4);
                    bar.clearTabActive();
                } else if (v.getId() == tj.getId()) {
                    // 去推荐
                    tab.switchTab(1);
                    bar.clearTabActive();
                    bar.setTab2Active();
                } else if (v.getId() == sq.getId()) {
                    // 去社区
                    tab.switchTab(0);
                    bar.clearTabActive();
                    bar.setTab1Active();
                } else if (v.getId() == my_pet.getId()) {
                    // 爱宠列表
                    rootDelegate.start(new PetsListPage("我的爱宠"));
                } else if (v.getId() == fav_view.getId()) {
                    // 关注列表
                    Bundle bundle = new Bundle();
                    // Both list branches pass B_USER_ID 0. ACTIVE picks the first sub tab shown: 0
                    // here and 1 in the fans branch.
                    bundle.putInt(FansAndFavTabPage.B_USER_ID, 0);
                    bundle.putInt(FansAndFavTabPage.ACTIVE, 0);
                    rootDelegate.start(FansAndFavTabPage.getInstance("我的关注/粉丝", bundle));
                } else if (v.getId() == fans_view.getId()) {
                    // 粉丝
                    Bundle bundle = new Bundle();
                    bundle.putInt(FansAndFavTabPage.B_USER_ID, 0);
                    bundle.putInt(FansAndFavTabPage.ACTIVE, 1);
                    rootDelegate.start(FansAndFavTabPage.getInstance("我的关注/粉丝", bundle));
                } else if (v.getId() == sign.getId()) {
                    // 签到
                    rootDelegate.start(new IndexPage("签到活动"));
                } else if (v.getId() == jf.getId()) {
                    // 去我的积分
                    tab.switchTab(2);
                    bar.clearTabActive();
                    bar.setTab3Active();
                } else if (v.getId() == report.getId()) {
                    // 体检报告
                    rootDelegate.start(new ReportListPage("体检报告"));
                } else if (v.getId() == fav_goods_view.getId()) {
                    // 我的收藏
                    rootDelegate.start(CollectTabPage.getInstance("我的收藏", new Bundle()));
                } else if (v.getId() == order_0.getId()) {
                    // 全部
                    Bundle bundle = new Bundle();
                    // ORDER_TYPE equals the entry's suffix; tapping order_3, for example, opens
                    // the list with ORDER_TYPE 3.
                    bundle.putInt(OrderListTabPage.ORDER_TYPE, 0);
                    rootDelegate.start(OrderListTabPage.getInstance(bundle));
                } else if (v.getId() == order_1.getId()) {
                    // 未付款
                    Bundle bundle = new Bundle();
                    bundle.putInt(OrderListTabPage.ORDER_TYPE, 1);
                    rootDelegate.start(OrderListTabPage.getInstance(bundle));
                } else if (v.getId() == order_2.getId()) {
                    // 未使用
                    Bundle bundle = new Bundle();
                    bundle.putInt(OrderListTabPage.ORDER_TYPE, 2);
                    rootDelegate.start(OrderListTabPage.getInstance(bundle));
                } else if (v.getId() == order_3.getId()) {
                    // 已使用
                    Bundle bundle = new Bundle();
                    bundle.putInt(OrderListTabPage.ORDER_TYPE, 3);
                    rootDelegate.start(OrderListTabPage.getInstance(bundle));
                } else if (v.getId() == order_4.getId()) {
                    // 已取消
                    Bundle bundle = new Bundle();
                    bundle.putInt(OrderListTabPage.ORDER_TYPE, 4);
                    rootDelegate.start(OrderListTabPage.getInstance(bundle));
                }
            }
        };

        // Each lookup assumes the id exists in page_user; a missing view would fail on the
        // setOnClickListener call after it.
        user_info = root.findViewById(R.id.user_info);
        user_info.setOnClickListener(onClickListener);

        setting = root.findViewById(R.id.setting);
        setting.setOnClickListener(onClickListener);

        report = root.findViewById(R.id.report);
        report.setOnClickListener(onClickListener);

        show = root.findViewById(R.id.show);
        show.setOnClickListener(onClickListener);

        tj = root.findViewById(R.id.tj);
        tj.setOnClickListener(onClickListener);

        sq = root.findViewById(R.id.sq);
        sq.setOnClickListener(onClickListener);

        my_pet = root.findViewById(R.id.my_pet);
        my_pet.setOnClickListener(onClickListener);

        // 初始化
        avatar = root.findViewById(R.id.avatar);
        username = root.findViewById(R.id.username);
        user_id = root.findViewById(R.id.user_id);
        user_sign = root.findViewById(R.id.user_sign);
        goods_fav = root.findViewById(R.id.goods_fav);
        fav = root.findViewById(R.id.fav);
        fans = root.findViewById(R.id.fans);

        fav_goods_view = root.findViewById(R.id.fav_goods_view);
        fav_goods_view.setOnClickListener(onClickListener);

        fav_view = root.findViewById(R.id.fav_view);
        fav_view.setOnClickListener(onClickListener);

        fans_view = root.findViewById(R.id.fans_view);
        fans_view.setOnClickListener(onClickListener);

        sign = root.findViewById(R.id.sign);
        sign.setOnClickListener(onClickListener);

        jf = root.findViewById(R.id.jf);
        jf.setOnClickListener(onClickListener);

        // order_0 has a click target but no count badge.
        order_0 = root.findViewById(R.id.order_0);
        order_0.setOnClickListener(onClickListener);

        order_1 = root.findViewById(R.id.order_1);
        order_1_number = root.findViewById(R.id.order_1_number);
        order_1.setOnClickListener(onClickListener);

        order_2 = root.findViewById(R.id.order_2);
        order_2_number = root.findViewById(R.id.order_2_number);
        order_2.setOnClickListener(onClickListener);

        order_3 = root.findViewById(R.id.order_3);
        order_3_number = root.findViewById(R.id.order_3_number);
        order_3.setOnClickListener(onClickListener);

        order_4 = root.findViewById(R.id.order_4);
        order_4_number = root.findViewById(R.id.order_4_number);
        order_4.setOnClickListener(onClickListener);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // First load of the profile, run when the page is first lazily initialised.
        getData();
    }

    private void getData() {
        // With no stored user, no request is sent, no loading is shown and the views keep whatever
        // they showed before.
        User user = BaseConfig.getUser(1);
        if (null != user) {
            // Loading appears only here, after a stored user was found.
            loading.show();
            RequestParams params = new RequestParams();
            // The stored user's ids identify the request.
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());

            Http.get("https://service.example/api/users/users_info", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    loading.dismiss();
                    // From here on, each onSupportVisible call reloads the page.
                    hasInit = true;

                    // user_info arrives as a JSON string inside the response and is parsed again
                    // into info.
                    info = JSONObject.parseObject(data.getString("user_info"));

                    String user_img = info.getString("user_img");
                    // An empty image string loads the bundled login_logo drawable; any other value
                    // is passed to Glide as the image source.
                    if (TextUtils.equals(user_img, "")) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.login_logo, getResources().newTheme());
                        Glide.with(getContext()).load(drawable).into(avatar);
                    } else {
                        Glide.with(getContext()).load(user_img).into(avatar);
                    }

                    String user_nick = info.getString("user_nick");
                    // An empty nickname falls back to user_name.
                    if (TextUtils.equals(user_nick, "")) {
                        username.setText(info.getString("user_name"));
                    } else {
                        username.setText(user_nick);
                    }

                    user_id.setText("爱秀号：" + info.getString("user_id"));

                    String memo = info.getString("memo");
                    // An empty memo shows a placeholder sentence instead.
                    if (TextUtils.equals(memo, "")) {
                        user_sign.setText("这个人很懒，什么都没留下");
                    } else {
                        user_sign.setText(memo);
                    }
                    // Counts are shown exactly as the strings the server returns.
                    goods_fav.setText(info.getString("goods_favs"));
                    fav.setText(info.getString("favs"));
                    fans.setText(info.getString("fans"));

                    int order_not_pay = info.getInteger("order_not_pay");
                    // A badge is shown only for a non-zero count. With 0 it is hidden, so a count
                    // that dropped to 0 leaves no old number behind.
                    if (order_not_pay != 0) {
                        order_1_number.setText(String.valueOf(order_not_pay));
                        order_1_number.setVisibility(View.VISIBLE);
                    } else {
                        order_1_number.setVisibility(View.GONE);
                    }

                    // Same badge rule as above. For example, order_not_used 3 shows "3" on
                    // order_2_number, and 0 hides it.
                    int order_not_used = info.getInteger("order_not_used");
                    if (order_not_used != 0) {
                        order_2_number.setText(String.valueOf(order_not_used));
                        order_2_number.setVisibility(View.VISIBLE);
                    } else {
                        order_2_number.setVisibility(View.GONE);
                    }

                    int order_used = info.getInteger("order_used");
                    if (order_used != 0) {
                        order_3_number.setText(String.valueOf(order_used));
                        order_3_number.setVisibility(View.VISIBLE);
                    } else {
                        order_3_number.setVisibility(View.GONE);
                    }
                    int order_cancel = info.getInteger("order_cancel");
                    if (order_cancel != 0) {
                        order_4_number.setText(String.valueOf(order_cancel));
                        order_4_number.setVisibility(View.VISIBLE);
                    } else {
                        order_4_number.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail() {
                    // On failure only the loading closes; the views, info and hasInit keep their
                    // previous state.
                    loading.dismiss();
                }
            }));
        }
    }

    @Override
    public void onSupportVisible() {
        // Reloads each time the page becomes visible again, but only after one load has succeeded.
        super.onSupportVisible();

        if (hasInit) {
            getData();
        }
    }
}
