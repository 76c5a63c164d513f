/*
 * Shows the payment result and offers one button that replaces this page with the order tab page
 * on its first tab. It then posts RefreshOrderList so every registered order list reloads from
 * page 1.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessPage extends CommonBackDelegate {

    CommonDelegate delegate = BaseConfig.getRootDelegate();
    public PaySuccessPage(String title){
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_pay_result;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        TextView toToOrder = view.findViewById(R.id.toToOrder);
        toToOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(OrderListTabPage.ORDER_TYPE, 0);
                // startWithPop removes this page as the tab page opens, so going back does not
                // return here.
                delegate.startWithPop(OrderListTabPage.getInstance(bundle));
                EventBus.getDefault().post(new OrderListPage.RefreshOrderList());
            }
        });
    }
}
