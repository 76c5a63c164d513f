/*
 * Shows the signed-in merchant's account screen: a header with avatar, nickname, account number
 * and signature, and count badges for orders in three states. onBindView looks up the views and
 * wires one shared click listener that routes by view id to the profile, settings, order-list and
 * report pages through the root page. getData fetches the user details on lazy initialisation and
 * fills the header and badges in its success callback. That callback also keeps the raw user_info
 * string for the profile page and sets hasInit. From then on, each onSupportVisible fetches again,
 * so the screen refreshes when the user comes back from another page.
 */
package com.jalbeno.aigene.modules.merchant.user;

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
import com.jalbeno.aigene.modules.merchant.order.MerchantOrderListTabPage;
import com.jalbeno.aigene.modules.merchant.report.ReportListPage;
import com.jalbeno.aigene.modules.merchant.report.ReportOrderListPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

public class MerchantAccountPage extends CommonDelegate {

    // 根视图
    private View root = null;
    // 用户信息
    private LinearLayout user_info = null;
    // 设置
    private ImageView setting = null;
    // Loading
    private UILoading loading = BaseConfig.getMerchantLoading();

    // 用户头像
    private RoundedImageView avatar = null;
    // 用户昵称
    private TextView username = null;
    // 用户账号
    private TextView user_id = null;
    // 用户签名
    private TextView user_sign = null;

    // 根路由
    private AppPage rootPage = (AppPage) BaseConfig.getRootDelegate();

    // 查看全部订单
    private View order_0 = null;
    // 待核销
    private View order_1 = null;
    // 已核销
    private View order_2 = null;
    // 已取消
    private View order_3 = null;

    private TextView order_0_number = null;
    // 待核销数量
    private TextView order_1_number = null;
    // 已核销数量
    private TextView order_2_number = null;
    // 已取消数量
    private TextView order_3_number = null;

    // 用户个人信息
    private String userInfo = null;
    // 是否已经初始化完成
    private Boolean hasInit = false;

    // 上传报告
    private View uploadReport = null;
    // 我的报告
    private View my_report = null;

    @Override
    public Object setLayout() {
        return R.layout.page_merchant;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
       // The root and the views below are kept in fields so that the fetch callback in getData can
       // write to them later.
       this.root = root;

        // One listener serves every clickable entry by comparing the clicked view's id with each
        // stored view's id. Those fields must therefore all be assigned, which happens later in
        // this method, before any click arrives.
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == user_info.getId()) {
                    // 进入个人信息详情
                    // Before the first fetch succeeds userInfo is still null, and there is
                    // nothing to edit yet.
                    if (userInfo == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The raw user_info JSON string from the last successful fetch is passed on.
                    bundle.putString("userInfo", userInfo);
                    rootPage.start(new MerchantProfilePage("个人资料", bundle));
                } else if (view.getId() == setting.getId()) {
                    // 进入设置
                    rootPage.start(new MerchantSettingPage("设置"));
                } else if (view.getId() == order_0.getId()) {
                    // 进入全部订单列表
                    Bundle bundle = new Bundle();
                    // The status number, 0 to 3, matches the suffix of the clicked entry and goes
                    // to MerchantOrderListTabPage under its ORDER_TYPE key. The four order
                    // branches differ only in this number.
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 0);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                } else if (view.getId() == order_1.getId()) {
                    // 进入待核销列表
                    Bundle bundle = new Bundle();
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 1);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                } else if (view.getId() == order_2.getId()) {
                    // 进入已核销列表
                    Bundle bundle = new Bundle();
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 2);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                } else if (view.getId() == order_3.getId()) {
                    // 进入已取消列表
                    Bundle bundle = new Bundle();
                    bundle.putInt(MerchantOrderListTabPage.ORDER_TYPE, 3);
                    rootPage.start(MerchantOrderListTabPage.getInstance(bundle));
                } else if (view.getId() == uploadReport.getId()) {
                    rootPage.start(new ReportOrderListPage("上传报告"));
                } else if (view.getId() == my_report.getId()) {
                    rootPage.start(new ReportListPage("体检报告"));
                }
            }
        };

        // Lookups and listener registration happen here, but the displayed data is filled in later
        // by getData.
        user_info = root.findViewById(R.id.user_info);
        user_info.setOnClickListener(buttonClick);

        setting = root.findViewById(R.id.setting);
        setting.setOnClickListener(buttonClick);

        avatar = root.findViewById(R.id.avatar);
        username = root.findViewById(R.id.username);
        user_id = root.findViewById(R.id.user_id);
        user_sign = root.findViewById(R.id.user_sign);

        order_0 = root.findViewById(R.id.order_0);
        order_0.setOnClickListener(buttonClick);

        order_1 = root.findViewById(R.id.order_1);
        order_1_number = root.findViewById(R.id.order_1_number);
        order_1.setOnClickListener(buttonClick);

        order_2 = root.findViewById(R.id.order_2);
        order_2_number = root.findViewById(R.id.order_2_number);
        order_2.setOnClickListener(buttonClick);

        order_3 = root.findViewById(R.id.order_3);
        order_3_number = root.findViewById(R.id.order_3_number);
        order_3.setOnClickListener(buttonClick);

        uploadReport = root.findViewById(R.id.uploadReport);
        uploadReport.setOnClickListener(buttonClick);

        my_report = root.findViewById(R.id.my_report);
        my_report.setOnClickListener(buttonClick);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The first fetch runs here; onSupportVisible repeats it only after a fetch has succeeded.
        getData();
    }

    /**
     * 获取全部的用户信息
     */
    private void getData() {
        // 获取商户用户
        User user = BaseConfig.getUser(2);
        // With no merchant user stored, nothing is requested, the loading dialog is not shown and
        // the views keep their layout defaults.
        if (user != null) {
            // Dismissed in both onSuccess and onFail, so every finished request hides it.
            loading.show();

            // 获取用户详情中的数据
            RequestParams params = new RequestParams();
            // The request names the user by the user_id and log_id of the stored merchant User.
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());

            Http.get("https://backend.example/api/Userssupplier/users_info", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // 关闭Loading
                    loading.dismiss();

                    // user_info arrives as a JSON string inside the response, so it is parsed here
                    // to read fields. The unparsed string is what gets stored below and later
                    // handed to the profile page.
                    JSONObject userInfo = JSONObject.parseObject(data.getString("user_info"));

                    // 保存UserInfo的数据
                    MerchantAccountPage.this.userInfo = data.getString("user_info");

                    // 设置用户头像
                    String userImg = userInfo.getString("user_img");
                    // Only an exactly empty string selects the bundled login_logo drawable; any
                    // other value is passed to Glide as the image source.
                    if (TextUtils.equals(userImg, "")) {
                        Drawable defaultImg = getResources().getDrawable(R.mipmap.login_logo, getResources().newTheme());
                        Glide.with(getContext()).load(defaultImg).into(avatar);
                    } else {
                        Glide.with(getContext()).load(userImg).into(avatar);
                    }

                    // 用户昵称
                    String userNick = userInfo.getString("user_nick");
                    // An empty nickname falls back to user_name, so the header does not show a
                    // blank name line.
                    if (TextUtils.equals(userNick, "")) {
                        username.setText(userInfo.getString("user_name"));
                    } else {
                        username.setText(userNick);
                    }

                    // 用户ID
                    user_id.setText("爱秀号："+userInfo.getString("user_id"));

                    // 用户签名
                    String memo = userInfo.getString("memo");
                    if (TextUtils.equals(memo, "")) {
                        // The same placeholder text is what MerchantProfilePage shows for an empty
                        // memo.
                        user_sign.setText("这个人很懒，什么都没留下");
                    } else {
                        user_sign.setText(memo);
                    }

                    // The order_not_used, order_used and order_cancel counts feed the badges of
                    // order_1, order_2 and order_3; the all-orders entry order_0 gets no count
                    // here.
                    int orderNotUsed = userInfo.getInteger("order_not_used");
                    // A zero count hides the badge. A non-zero count sets the number and makes
                    // the badge visible.
                    if (orderNotUsed != 0) {
                        order_1_number.setText(String.valueOf(orderNotUsed));
                        order_1_number.setVisibility(View.VISIBLE);
                    } else {
                        order_1_number.setVisibility(View.GONE);
                    }

                    // Same badge rule: order_used 5 shows "5", while order_used 0 hides the badge.
                    int orderUsed = userInfo.getInteger("order_used");
                    if (orderUsed != 0) {
                        order_2_number.setText(String.valueOf(orderUsed));
                        order_2_number.setVisibility(View.VISIBLE);
                    } else {
                        order_2_number.setVisibility(View.GONE);
                    }

                    int orderCancel = userInfo.getInteger("order_cancel");
                    if (orderCancel != 0) {
                        order_3_number.setText(String.valueOf(orderCancel));
                        order_3_number.setVisibility(View.VISIBLE);
                    } else {
                        order_3_number.setVisibility(View.GONE);
                    }

                    // Set only at the end of a successful fill, so a failed or skipped first fetch
                    // leaves it false.
                    hasInit = true;
                }

                @Override
                public void onFail() {
                    // A failure only hides the loading dialog, and the views, the stored userInfo
                    // and hasInit keep their earlier values.
                    loading.dismiss();
                }
            }));
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Because hasInit turns true only after a success, refreshes on visibility begin after the
        // first good load. For example, returning from MerchantProfilePage after a save refetches
        // and rebuilds the header from the server's current data.
        if (hasInit) {
            getData();
        }
    }
}
