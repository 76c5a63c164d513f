/*
 * Loads one points-redeemable item by the id in the arguments and fills a square image banner,
 * price, stock, title and HTML description from the goods_detail response. onBindView sizes the
 * banner and finds the views. onLazyInitView then calls getData, whose success callback fills them
 * and chooses which submit button to show. Redeeming opens a confirmation popup and then starts
 * the order confirmation page on the root delegate, with the whole item serialized into its
 * arguments. If the server reports the user as not logged in, the tap opens the login page
 * instead.
 */
package com.jalbeno.aigene.modules.client.life;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.order.JFConfirmOrderPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.component.JFSubmitPopup;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UIBannerHolder;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.lxj.xpopup.XPopup;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;

public class JFGoodsDetailPage extends CommonBackDelegate {

    /**
     * Argument key for the item id; a bundle without it gives 0 from getInt.
     */
    public static final String GOODS_ID = "jf_goods_id";
    private View root = null;
    private int goodsId = 0;
    private ConvenientBanner goodsThumb = null;
    /**
     * Handed to the banner in onBindView and filled later in onSuccess, so the banner shows the
     * images only because it holds this same list instance.
     */
    private ArrayList<String> goods_thumb_list = new ArrayList<>();
    private UILoading loading = BaseConfig.getLoading();
    private User user = BaseConfig.getUser(1);
    private TextView goods_price_view = null;
    private TextView goods_sale_view = null;
    private TextView goods_title_view = null;
    private TextView rich_text_view = null;
    private TextView submit = null;
    private TextView disable_submit = null;
    /**
     * Pages opened from here are started on the root delegate rather than on this page.
     */
    CommonDelegate rootDelegate = BaseConfig.getRootDelegate();

    public static final JFGoodsDetailPage getInstance(Bundle bundle) {
        JFGoodsDetailPage page = new JFGoodsDetailPage("兑换详情");
        page.setArguments(bundle);
        return page;
    }

    public JFGoodsDetailPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_jf_goods_detail;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);
        root = view;
        Bundle bundle = getArguments();
        this.goodsId = bundle.getInt(GOODS_ID);
        goodsThumb = view.findViewById(R.id.goods_thumb);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) goodsThumb.getLayoutParams();
        Point localScreenSize = MiscUtilTool.getScreenSize(getContext());
        // The height is set to the screen width, so the banner is square: a 1080 px wide screen
        // gives a 1080 px tall banner.
        layoutParams.height = localScreenSize.x;
        goodsThumb.setLayoutParams(layoutParams);
        goodsThumb.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                Point localScreenSize = MiscUtilTool.getScreenSize(getContext());
                // Each holder gets the screen width for both sides, which matches the square
                // banner.
                return new UIBannerHolder(getContext(), itemView, localScreenSize.x, localScreenSize.x);
            }

            @Override
            public int getLayoutId() {
                return R.layout.com_goods_thumb;
            }
        }, goods_thumb_list);

        goods_price_view = view.findViewById(R.id.goods_price);
        goods_sale_view = view.findViewById(R.id.goods_sale);
        goods_title_view = view.findViewById(R.id.goods_title);
        rich_text_view = view.findViewById(R.id.rich_text_view);
        submit = view.findViewById(R.id.submit);
        disable_submit = view.findViewById(R.id.disable_submit);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getData();
    }

    public void getData() {
        // The loading indicator shown here is dismissed in both onSuccess and onFail.
        loading.show();
        RequestParams params = new RequestParams();
        params.put("goods_id", this.goodsId);
        // This local shadows the user field, so the popup below reads points from the user fetched
        // when this request was made.
        User user = BaseConfig.getUser(1);
        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }
        Http.get("https://shop.example/api/Goodsintegral/goods_detail", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The item sits in "data", parsed from its string form; is_can_change and is_login
                // are read from the outer object instead.
                JSONObject data = JSONObject.parseObject(object.getString("data"));
                ArrayList<JSONObject> img_list = (ArrayList<JSONObject>) JSONObject.parseArray(data.getString("img_list"), JSONObject.class);

                // Each image entry adds its img_url to whatever the list already holds, and the
                // banner is then told to redraw.
                for(JSONObject img : img_list) {
                    goods_thumb_list.add(img.getString("img_url"));
                }

                goodsThumb.notifyDataSetChanged();

                String goodsIntegral = data.getString("goods_integral");
                goods_price_view.setText(goodsIntegral);
                // The stock count is placed inside a fixed label.
                goods_sale_view.setText("还剩" + data.getString("goods_number") + "件");
                goods_title_view.setText(data.getString("goods_name"));

                // The cache directory is set before fromHtml; onDestroy clears what RichText bound
                // to this context.
                RichText.initCacheDir(getContext());

                RichText.fromHtml(data.getString("content"))
                    .bind(getContext())
                    .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                    .autoFix(true)
                    .into(rich_text_view);

                // Only the value 1 counts as true for either flag.
                boolean isCanChange = object.getInteger("is_can_change") == 1;
                boolean isLogin = object.getInteger("is_login") == 1;

                if (isCanChange) {
                    submit.setText(data.getString("goods_integral") + "积分兑换");
                    submit.setVisibility(View.VISIBLE);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isLogin is captured when the item loaded and is not checked again at
                            // tap time.
                            if (isLogin) {

                                new XPopup.Builder(getContext())
                                    .asCustom(
                                        new JFSubmitPopup(
                                            getContext(),
                                            user.getJf(),
                                            goodsIntegral,
                                            new JFSubmitPopup.OnSubmit() {
                                                @Override
                                                public void submit() {
                                                    Bundle bundle = new Bundle();
                                                    // The whole item object travels as a JSON string
                                                    // under "jf_goods" for the confirmation page to
                                                    // read.
                                                    bundle.putString("jf_goods", JSONObject.toJSONString(data));
                                                    rootDelegate.start(JFConfirmOrderPage.getInstance(bundle));
                                                }
                                            }
                                        )
                                    )
                                    .show();

                            } else {
                                rootDelegate.start(new LoginPage());
                            }
                        }
                    });
                } else {
                    // An item that cannot be redeemed shows the disabled button, and submit keeps
                    // the visibility set by the layout.
                    disable_submit.setVisibility(View.VISIBLE);
                }

                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with initCacheDir in getData and releases the rich text bound to this page's
        // context.
        RichText.clear(getContext());
    }
}
