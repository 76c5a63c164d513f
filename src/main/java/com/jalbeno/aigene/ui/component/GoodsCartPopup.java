/*
 * Bottom sheet for choosing a goods SKU and a quantity before buying. Its Bundle carries a
 * thumbnail URL, a starting quantity and the SKU list as a JSON array string under the THUMB,
 * NUMBER and SKU keys. onCreate parses the list, marks the selected SKU with isActive and shows
 * its price. The minus and plus buttons change the quantity, and tapping a SKU updates the
 * selection, the price and the active flags. The buy button dismisses the sheet and passes the
 * quantity and SKU index to OnSubmit; with a null Bundle no views are wired.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.modules.client.adapter.GoodsSkuAdapter;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;

public class GoodsCartPopup extends BottomPopupView {
    /**
     * Keys for building params; SKU must hold a JSON array of objects, each carrying a price field
     * read by getPrice.
     */
    public static String THUMB = "goods_thumb";
    public static String NUMBER = "goods_number";
    public static String SKU = "goods_sku";

    private int number = 1;
    private TextView jianView = null;
    private TextView numberView = null;
    private TextView jiaView = null;
    private Bundle params = null;
    private OnSubmit cb = null;
    private RecyclerView recyclerView = null;
    private ArrayList<JSONObject> list = new ArrayList<>();
    private GoodsSkuAdapter adapter = null;
    /**
     * Position in list of the chosen SKU; it starts at 0, so the first SKU is active and priced
     * when the sheet opens.
     */
    private int skuIndex = 0;
    private TextView priceView = null;
    private Context context;

    public GoodsCartPopup(Context context, Bundle params, OnSubmit cb) {
        super(context);
        this.params = params;
        this.context = context;
        this.cb = cb;
    }

    public static final GoodsCartPopup getInstance(Context context, Bundle params, OnSubmit cb) {
        return new GoodsCartPopup(context, params, cb);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        if (params != null) {
            final String thumb = params.getString(THUMB);
            // getInt yields 0 when NUMBER is absent, and minus refuses to change a value of 1 or
            // less, so such a count stays at 0 until plus is pressed.
            number = params.getInt(NUMBER);
            final ArrayList<JSONObject> skuList = (ArrayList<JSONObject>) JSONObject.parseArray(params.getString(SKU), JSONObject.class);
            // list and skuList hold the same JSONObject instances, so later setListActive calls on
            // skuList also change the objects reached through list and getPrice.
            list.addAll(setListActive(skuList));

            ImageView imageView = findViewById(R.id.goods_thumb);
            Glide.with(context).load(thumb).into(imageView);
            priceView = findViewById(R.id.goods_price);
            priceView.setText("¥ " + getPrice());
            jianView = findViewById(R.id.jian);
            jiaView = findViewById(R.id.jia);
            numberView = findViewById(R.id.number);
            ImageView closeBtn = findViewById(R.id.close);
            final TextView buyView = findViewById(R.id.buy);
            setNumber();

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == jianView.getId()) {
                        // Minus stops at 1; plus has no upper bound.
                        if (number == 1 || number < 1) return;
                        number--;

                        setNumber();
                    } else if (view.getId() == jiaView.getId()) {
                        number++;
                        setNumber();
                    } else if (view.getId() == buyView.getId()) {
                        // The sheet is dismissed before submit is called. For example, opening at
                        // 1, pressing plus twice and picking the third SKU submits (3, 2).
                        GoodsCartPopup.this.dismiss();
                        GoodsCartPopup.this.cb.submit(number, skuIndex);
                    } else if (view.getId() == closeBtn.getId()) {
                        GoodsCartPopup.this.dismiss();
                    }
                }
            };
            jianView.setOnClickListener(clickListener);
            jiaView.setOnClickListener(clickListener);
            closeBtn.setOnClickListener(clickListener);
            buyView.setOnClickListener(clickListener);

            recyclerView = findViewById(R.id.recyclerview);
            adapter = new GoodsSkuAdapter(R.layout.com_goods_sku_item, list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Example: tapping position 2 sets skuIndex to 2, shows list[2]'s price and
                    // rewrites the isActive flags to 0, 0, 1, … before handing the list back to
                    // the adapter to redraw.
                    skuIndex = position;
                    priceView.setText("¥ " + getPrice());
                    adapter.setNewData(setListActive(skuList));
                }
            });
        }
    }

    private void setNumber() {
        numberView.setText(String.valueOf(number));
    }

    /**
     * Needs a non-empty list, because index skuIndex is read directly; the price is returned as
     * the text stored under price.
     */
    private String getPrice() {
        JSONObject sku = list.get(skuIndex);
        return sku.getString("price");
    }

    /**
     * Works in place: the entry at skuIndex gets isActive 1, every other entry gets 0, and the
     * same list object is returned.
     */
    private ArrayList<JSONObject> setListActive(ArrayList<JSONObject> list) {
        int len = list.size();
        for(int i = 0; i < len; i++) {
            list.get(i).put("isActive", i == skuIndex ? 1 : 0);
        }
        return list;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.com_goods_buy_popup;
    }

    public interface OnSubmit {
        void submit(int number, int skuIndex);
    }
}
