/*
 * Shows the user's cart, lets rows be selected and quantities changed, and leads either to order
 * confirmation or to deleting the selected rows. onLazyInitView calls getList, which appends the
 * server's rows with every row marked selected and shows the server's total. The adapter's change
 * callback recomputes count and total from the selected rows and then sends all quantities to the
 * server; selectAll flips every row at once. The action button switches between a browse mode that
 * shows the checkout footer and an edit mode that shows the delete button. The list, the selected
 * quantity count, the total and the select-all flag are shared state that each of these paths
 * rewrites.
 */
package com.jalbeno.aigene.modules.client.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.CartAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CartPage extends CommonBackDelegate {

    private View                   root              = null;
    private UILoading loading           = BaseConfig.getLoading();
    private UIToast   toast             = BaseConfig.getToast();

    private CommonDelegate delegate = BaseConfig.getRootDelegate();
    /**
     * Read once when the page is built; when it is null, getList and the delete button do nothing.
     */
    private User           user     = BaseConfig.getUser(1);

    /**
     * The adapter is built on this same list, so addData in getList appends here and the totals
     * loops read what the adapter shows.
     */
    private ArrayList<JSONObject> list                  = new ArrayList<>();
    private RecyclerView recyclerView          = null;
    private CartAdapter  adapter               = null;
    private ImageView    selectAll             = null;
    private View all                  = null;
    /**
     * Starts true to match the select-all icon, which onBindView marks selected.
     */
    private boolean      isSelectAll           = true;
    private TextView     total                 = null;
    /**
     * BigDecimal keeps sums of decimal price strings exact.
     */
    private BigDecimal   totalPrice            = new BigDecimal(0);
    /**
     * Sum of the number field over selected rows, not a row count: rows with numbers 2 and 3 give
     * 5.
     */
    private int          count                 = 0;
    private TextView     submitBtn             = null;
    private View         footerView            = null;
    private View         deleteBtn             = null;
    private View footerWrap = null;

    /**
     * 0 is browse mode with the checkout footer; 1 is edit mode with the delete button.
     */
    private int pageType = 0;

    public CartPage(String title) {
        super(title);
    }

    @Override
    public void onBindView(Bundle bundle, View view) {
        super.onBindView(bundle, view);
        setActionView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView actionView = view.findViewById(R.id.uiActions);
                if (pageType == 0) {
                    pageType = 1;
                    actionView.setText("完成");
                    footerView.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    pageType = 0;
                    actionView.setText("编辑");
                    footerView.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        root = view;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the select-all area, the checkout button and the delete
                // button, told apart by view id.
                if (v.getId() == all.getId()) {
                    selectAll();
                } else if (v.getId() == submitBtn.getId()) {
                    if (count == 0) {
                        toast.setMessage("提交的商品不能为空");
                        toast.show();
                    } else {
                        Bundle b = new Bundle();
                        // count above 0 means at least one selected row, so getCartIds returns a
                        // non-null string here.
                        b.putString("cart_ids", getCartIds());
                        delegate.start(ConfirmOrderPage.getInstance(b));
                    }

                } else if (v.getId() == deleteBtn.getId()) {
                    if (user != null) {
                        String cartIds = getCartIds();
                        // getCartIds returns null when no row is selected.
                        if (cartIds != null) {
                            loading.show();

                            RequestParams params = new RequestParams();
                            params.put("user_id", user.getUserId());
                            params.put("log_id", user.getLogId());
                            params.put("cart_ids", cartIds);

                            Http.get("https://shop.example/api/cart/cart_del", params, new Response(new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    loading.dismiss();

                                    toast.setMessage(res.getString("msg"));
                                    toast.show();
                                    // The list is cleared before getList because getList appends;
                                    // without the clear, the remaining rows would appear twice.
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                    getList();
                                }

                                @Override
                                public void onFail() {
                                    loading.dismiss();
                                }
                            }));

                        } else {
                            toast.setMessage("请先选择要删除的商品");
                            toast.show();
                        }
                    }

                }
            }
        };

        adapter = new CartAdapter(R.layout.com_cart_item, list, new CartAdapter.OnDataChange() {
            @Override
            public void changed() {

                // After any change to a selection or quantity, the totals are recomputed locally
                // first, then the quantities are sent to the server.
                checkIsSelectAll();

                upgradeData();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());

        int color = getResources().getColor(R.color.transparent, getResources().newTheme());

        UILinearDivider divider = new UILinearDivider(getContext(), color,3, LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // Binding comes before setEmptyView, since the adapter inflates the empty layout by id
        // into the bound recycler view.
        adapter.bindToRecyclerView(recyclerView);

        adapter.setEmptyView(R.layout.ui_list_empty);

        selectAll = view.findViewById(R.id.select_all);
        selectAll.setSelected(true);
        all = view.findViewById(R.id.all);
        all.setOnClickListener(clickListener);

        total = view.findViewById(R.id.total);

        submitBtn = view.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(clickListener);

        footerView = view.findViewById(R.id.footer);
        deleteBtn = view.findViewById(R.id.deleteBtn);

        // The page opens in browse mode, so the checkout footer starts visible.
        footerView.setVisibility(View.VISIBLE);
        footerWrap = view.findViewById(R.id.footer_wrap);

        deleteBtn.setOnClickListener(clickListener);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_tj_cart;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getList();
    }

    private void getList() {
        if (user != null) {
            loading.show();
            RequestParams params = new RequestParams();
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());

            Http.get("https://shop.example/api/cart/index", params, new Response(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    loading.dismiss();

                    ArrayList<JSONObject> mList = (ArrayList<JSONObject>) JSONObject.parseArray(res.getString("cart_list"), JSONObject.class);
                    int size = mList.size();

                    // Every fetched row starts selected, so count is the sum of all numbers and
                    // the select-all flag is set to true.
                    count = 0;
                    for (int i = 0; i < size; i++) {
                        JSONObject item = mList.get(i);
                        count += item.getInteger("number");
                        item.put("selected", true);
                    }
                    isSelectAll = true;
                    selectAll.setSelected(true);

                    // Relies on the list being empty here, which holds on the first load and after
                    // a delete cleared it.
                    adapter.addData(mList);

                    // An empty cart hides the whole footer and leaves the total and count text as
                    // they were.
                    if (size == 0) {
                        footerWrap.setVisibility(View.GONE);
                    } else {
                        footerWrap.setVisibility(View.VISIBLE);

                        // The first total comes from the server; later changes replace it with the
                        // local sum of number times goods_price.
                        totalPrice = new BigDecimal(res.getString("total_price"));

                        total.setText("¥ " + String.valueOf(totalPrice));
                        submitBtn.setText("结算（" + count+ "）");
                    }
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                }
            }));
        }
    }

    /**
     * 全选或取消全选
     */
    private void selectAll() {
        BigDecimal sum = new BigDecimal(0);
        count = 0;
        // The flag flips before the loop; when it becomes false, no row is added, so count and
        // total fall to 0.
        isSelectAll = !isSelectAll;

        for (JSONObject obj: list) {
            if (isSelectAll) {
                int number = obj.getInteger("number");
                String unitPrice = obj.getString("goods_price");
                count += number;
                BigDecimal quantity = new BigDecimal(number);
                sum = sum.add(quantity.multiply(new BigDecimal(unitPrice)));
            }
            obj.put("selected", isSelectAll);
        }

        totalPrice = sum;
        // Redraws every row so each check mark follows the selected flag just written.
        adapter.notifyDataSetChanged();
        selectAll.setSelected(isSelectAll);
        submitBtn.setText("结算（" + count+ "）");
        total.setText("¥ " + totalPrice);

    }

    /**
     * Returns true only when every row is selected, and so also for an empty list. Example: a
     * selected row of 2 at "5.00" and an unselected row of 1 at "3.00" give count 2, total 10.00,
     * and false.
     */
    private boolean checkIsSelectAll() {
        BigDecimal sum = new BigDecimal(0);
        count = 0;
        boolean selected = true;

        for (JSONObject obj: list) {
            if (!obj.getBoolean("selected")) {
                selected = false;
            } else {
                int number = obj.getInteger("number");
                String unitPrice = obj.getString("goods_price");
                count += number;
                BigDecimal quantity = new BigDecimal(number);
                sum = sum.add(quantity.multiply(new BigDecimal(unitPrice)));
            }
        }

        totalPrice = sum;
        isSelectAll = selected;
        selectAll.setSelected(isSelectAll);
        submitBtn.setText("结算（" + count+ "）");
        total.setText("¥ " + totalPrice);

        return selected;
    }

    /**
     * 获取选中的商品的购物车ID
     */
    private String getCartIds() {
        ArrayList<String> cartIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = list.get(i);
            if (object.getBoolean("selected")) {
                cartIds.add(object.getString("cart_id"));
            }
        }

        // Callers treat null as nothing selected.
        if (cartIds.size() == 0) {
            return null;
        }

        // Ids are joined in list order, e.g. "12,15".
        return StringUtils.join(cartIds.toArray(), ",");
    }

    /**
     * 修改购物车中商品的数量
     */
    private void upgradeData() {
        // Every row is sent, selected or not, so no quantity change is lost.
        loading.show();
        // The two lists are filled in the same order, so the i-th id pairs with the i-th number:
        // ids 12 and 15 with numbers 2 and 1 send "12,15" and "2,1".
        ArrayList<Integer> cartIds = new ArrayList<>();
        ArrayList<Integer> numbers = new ArrayList<>();
        for (JSONObject object : list) {
           cartIds.add(object.getInteger("cart_id").intValue());
           numbers.add(object.getInteger("number").intValue());
        }

        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());
        params.put("cart_ids", StringUtils.join(cartIds.toArray(), ","));
        params.put("numbers", StringUtils.join(numbers.toArray(), ","));

        // The answer is not read; the totals on screen were already updated locally before this
        // call.
        Http.get("https://shop.example/api/cart/cart_update_number", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }
}
