/*
 * Displays one order that the caller has already loaded and passed as a serialized JSONObject
 * argument; the page sends no request of its own. onBindView copies the order's status, images,
 * goods, store, number, time and note into labels, then uses order_status to decide whether a pay
 * or a refund button shows. Pay opens OrderPayPage with the order number and amount; refund opens
 * RefundPage with the order goods id.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.bumptech.glide.Glide;

public class OrderDetailPage extends CommonBackDelegate {
    /**
     * Bundle key for the order; the value must be a JSONObject stored with putSerializable, since
     * onBindView casts getSerializable back to JSONObject.
     */
    public static String ORDER_DETAIL = "order_detail";
    private JSONObject info = null;
    private TextView status = null;
    private ImageView thumb = null;
    private TextView name = null;
    private TextView cate = null;
    private TextView price = null;
    private TextView goods_number = null;
    private TextView amount = null;
    private TextView sn = null;
    private TextView store_name = null;
    private TextView store_address = null;
    private TextView order_sn = null;
    private TextView order_time = null;
    private TextView remark = null;
    private ImageView qr = null;

    /**
     * Root delegate used to push the pay and refund pages.
     */
    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    private TextView pay = null;
    private TextView refund = null;

    public OrderDetailPage(String title) {
        super(title);
    }

    public static OrderDetailPage getInstance(Bundle bundle) {
        OrderDetailPage page = new OrderDetailPage("订单详情");
        page.setArguments(bundle);
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_order_detail;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        info = (JSONObject)getArguments().getSerializable(ORDER_DETAIL);

        status = rootView.findViewById(R.id.status);
        // Status text comes straight from the server field, while the button choice below uses the
        // numeric order_status.
        status.setText(info.getString("status"));

        thumb = rootView.findViewById(R.id.thumb);
        Glide.with(getContext()).load(info.getString("img_url")).into(thumb);

        qr = rootView.findViewById(R.id.qr);
        Glide.with(getContext()).load(info.getString("qrcode_url")).into(qr);

        this.name = rootView.findViewById(R.id.name);
        // Category and goods name are combined as 【cat】name, e.g. cat_name A and goods_name B give
        // 【A】B.
        this.name.setText("【" + info.getString("cat_name") + "】" + info.getString("goods_name"));

        this.cate = rootView.findViewById(R.id.cate);
        this.cate.setText(info.getString("spc_memo"));

        this.price = rootView.findViewById(R.id.price);
        // price shows goods_price, while amount below shows goods_amount beside the 共N件 小计 count
        // label.
        this.price.setText("¥" + info.getString("goods_price"));

        this.goods_number = rootView.findViewById(R.id.goods_number);
        this.goods_number.setText("共" + info.getString("goods_number") + "件 小计");

        this.amount = rootView.findViewById(R.id.amount);
        this.amount.setText("¥" + info.getString("goods_amount"));

        this.sn = rootView.findViewById(R.id.sn);
        // The order number is shown twice: bare here and with a label prefix in order_sn below.
        this.sn.setText(info.getString("order_sn"));

        this.store_name = rootView.findViewById(R.id.store_name);
        this.store_name.setText(info.getString("shop_name"));

        this.store_address = rootView.findViewById(R.id.store_address);
        this.store_address.setText(info.getString("shop_address"));

        this.order_sn = rootView.findViewById(R.id.order_sn);
        this.order_sn.setText("订单编号：" + info.getString("order_sn"));

        this.order_time = rootView.findViewById(R.id.order_time);
        this.order_time.setText("下单时间：" + info.getString("order_time"));

        this.remark = rootView.findViewById(R.id.remark);
        this.remark.setText(info.getString("client_memo"));

        this.pay = rootView.findViewById(R.id.pay);
        this.refund = rootView.findViewById(R.id.refund);

        // At most one button is visible: status 0 shows pay, 1 shows refund, and any other value
        // hides both.
        if (info.getInteger("order_status") == 0) {
            this.pay.setVisibility(View.VISIBLE);
        } else {
            this.pay.setVisibility(View.GONE);
        }

        if (info.getInteger("order_status") == 1) {
            this.refund.setVisibility(View.VISIBLE);
        } else {
            this.refund.setVisibility(View.GONE);
        }

        this.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The pay page gets the number from order_order_sn rather than order_sn, and only
                // order_sn and order_amount are put, with no order_id.
                bundle.putString("order_sn", info.getString("order_order_sn"));
                bundle.putString("order_amount", info.getString("order_amount"));
                OrderDetailPage.this.delegate.start(OrderPayPage.getInstance(bundle));
            }
        });

        this.refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The refund page receives order_goods_id under the key order_id.
                bundle.putInt("order_id", info.getInteger("order_goods_id"));
                OrderDetailPage.this.delegate.start(RefundPage.getInstance(bundle));
            }
        });
    }
}
