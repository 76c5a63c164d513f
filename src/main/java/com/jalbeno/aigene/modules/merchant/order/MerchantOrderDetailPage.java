/*
 * Shows one order, passed in as JSON under ORDER_DETAIL, and offers a confirm button for an order
 * with status 1. onBindView fills every field once, straight from that JSON, with no fetch.
 * Confirm sends order_goods_id to the server; on success it shows the server's msg, pops the top
 * page off the root delegate and posts RefreshOrderList, so subscribed order lists reload from
 * page 1.
 */
package com.jalbeno.aigene.modules.merchant.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

public class MerchantOrderDetailPage extends CommonBackDelegate {

    public static String ORDER_DETAIL = "order_detail";

    private UILoading loading = BaseConfig.getMerchantLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    private JSONObject info = null;

    private TextView status = null;
    private ImageView thumb = null;
    private TextView name = null;
    private TextView cate = null;
    private TextView price = null;
    private TextView goods_number = null;
    private TextView amount = null;
    private TextView clientMobile = null;
    private TextView order_sn = null;
    private TextView order_time = null;
    private TextView remark = null;
    private TextView status_name = null;

    private TextView confirm = null;

    public MerchantOrderDetailPage(String title) {
        super(title);
    }

    /**
     * Builds the page with its fixed title and the caller's bundle, which must hold the order
     * under ORDER_DETAIL; onBindView reads it with no null check.
     */
    public static MerchantOrderDetailPage getInstance(Bundle bundle) {
        MerchantOrderDetailPage merchantOrderDetailPage =  new MerchantOrderDetailPage("订单详情");
        merchantOrderDetailPage.setArguments(bundle);
        return merchantOrderDetailPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_merchant_order_detail;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        Bundle bundle = getArguments();
        // The order arrives as the same kind of JSON row the lists show, so every key read below
        // comes from the order_list response.
        info = (JSONObject) bundle.getSerializable(ORDER_DETAIL);

        status = rootView.findViewById(R.id.status);
        status.setText(info.getString("status_name"));

        thumb = rootView.findViewById(R.id.thumb);
        Glide.with(getContext())
                .load(info.getString("img_url"))
                .into(thumb);

        name = rootView.findViewById(R.id.name);
        // Category in brackets, then the goods name: cat_name A with goods_name B shows 【A】B.
        name.setText("【" + info.getString("cat_name") + "】" + info.getString("goods_name"));

        cate = rootView.findViewById(R.id.cate);
        cate.setText(info.getString("spc_memo"));

        price = rootView.findViewById(R.id.price);
        // Plain string joining: a goods_price of 12.5 shows as ¥12.5.
        price.setText("¥" + info.getString("goods_price"));

        goods_number = rootView.findViewById(R.id.goods_number);
        goods_number.setText("共" + info.getString("goods_number") + "件 小计");

        amount = rootView.findViewById(R.id.amount);
        amount.setText("¥" + info.getString("goods_amount"));

        // The view with id sn shows the client's mobile number.
        clientMobile = rootView.findViewById(R.id.sn);
        clientMobile.setText(info.getString("client_mobile"));

        order_sn = rootView.findViewById(R.id.order_sn);
        order_sn.setText("订单编号：" + info.getString("order_sn"));

        order_time = rootView.findViewById(R.id.order_time);
        order_time.setText("下单时间：" + info.getString("order_time"));

        remark = rootView.findViewById(R.id.remark);
        remark.setText(info.getString("client_memo"));

        status_name = rootView.findViewById(R.id.status_name);

        // status drives both the label and the button; 1 and 2 pick a label, and any other value
        // leaves status_name as the layout has it.
        Integer order_status = info.getInteger("status");
        switch (order_status) {
            case 1:
                status_name.setText("订单进行中");
                break;
            case 2:
                status_name.setText("订单已完成");
                break;
        }

        confirm = rootView.findViewById(R.id.confirm);
        // Only status 1 makes confirm visible; for other statuses its visibility is whatever the
        // layout sets, though the click listener is attached either way.
        if (order_status == 1) {
            confirm.setVisibility(View.VISIBLE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                RequestParams requestParams = new RequestParams();
                // The user is read at click time and used without a null check.
                User user = BaseConfig.getUser(2);
                requestParams.put("user_id", user.getUserId());
                requestParams.put("log_id", user.getLogId());
                requestParams.put("order_goods_id", info.getString("order_goods_id"));

                Http.get("https://api.merchant.example/api/Userssupplier/order_goods_check_action", requestParams, new Response(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        loading.dismiss();
                        toast.setMessage(jsonObject.getString("msg"));
                        toast.show();

                        // The page pops before the event is posted; the subscribed lists then
                        // reload page 1 as a refresh on the main thread.
                        delegate.pop();
                        EventBus.getDefault().post(new MerchantOrderListPage.RefreshOrderList());

                    }
                    @Override
                    public void onFail() {
                        loading.dismiss();
                    }
                }));
            }
        });



    }
}
