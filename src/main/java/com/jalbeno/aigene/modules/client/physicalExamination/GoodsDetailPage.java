/*
 * Shows a product detail page and lets the user favourite the product, add it to the cart or buy
 * it now. The first lazy initialisation requests the goods detail for the id in the page
 * arguments. The response fills the image banner, price, sales count, tag flow, title, rich-text
 * description, store info and a horizontal list of recommended goods. One shared click listener
 * handles favouriting, opening the cart, adding to cart and buying now; the last two open a
 * quantity and spec popup whose submit adds the item to the cart and then opens either order
 * confirmation or the cart. The spec list, selected store and favourite flag are filled by the
 * detail response and read later by the click handlers, so those handlers rely on that response
 * having arrived.
 */
package com.jalbeno.aigene.modules.client.physicalExamination;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.TagBean;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.RecommendGoodsListAdapter;
import com.jalbeno.aigene.modules.client.order.CartPage;
import com.jalbeno.aigene.modules.client.order.ConfirmOrderPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.component.GoodsCartPopup;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.adaper.FlowAdapter;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UIAutoFlowLayout;
import com.jalbeno.library.ui.UIBannerHolder;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;

public class GoodsDetailPage extends CommonBackDelegate {
    /**
     * Key used both for the goods id in the page's argument Bundle and as the goods id parameter
     * name in every request this page sends.
     */
    public static final String GOODS_ID = "goods_id";

    /**
     * Every follow-up page (cart, order confirmation, store picker, recommended goods) is started
     * through this root delegate, not through this page.
     */
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();

    private View root = null;

    // 商品轮播图组件
    private ConvenientBanner goodsThumb = null;
    /**
     * Read from the arguments in onBindView; Bundle.getInt yields 0 when the key is absent.
     */
    private int gid = 0;    // 商品id
    /**
     * The banner is given this same list instance in setPages, so the detail response appends URLs
     * here and then calls notifyDataSetChanged on the banner.
     */
    private ArrayList<String> goods_thumb_list = new ArrayList<>();

    /**
     * Fetched once when the page is built; null means not logged in, and each user action checks
     * it before sending a request.
     */
    private User user = BaseConfig.getUser(1);


    private TextView goods_price_view = null;   // 商品价格
    private TextView goods_sale_view = null;    // 商品销量
    private UIAutoFlowLayout tag_view = null;   // 标签列表
    private TextView goods_title_view = null;   // 商品标题
    private TextView store_number_view = null;  // 适用门店数量
    /**
     * Assigned by setStore; read by getStoreId for the cart request and by the store picker for
     * its default city.
     */
    private JSONObject store = null;    // 当前适用门店
    private TextView store_name_view = null;    // 门店名称
    private TextView store_address_view = null; // 门店地址
    private TextView rich_text_view = null;     // 商品详情
    /**
     * Backing list of the recommended goods adapter; the item click listener indexes it by adapter
     * position.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private RecommendGoodsListAdapter reAdapter = null;
    private RecyclerView recycler = null;   // 推荐商品组件
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private ConstraintLayout choose_store_view = null;  // 选择门店组件
    private ArrayList<JSONObject> store_list = new ArrayList<>();   // 适用门店列表

    private View favGoods = null;   // 收藏商品组件
    /**
     * Decides whether a favourite click sends the remove or the add request; set from the detail
     * response and flipped only in the success callbacks.
     */
    private boolean hasFav = false; // 是否已收藏
    private TextView favIcon = null;
    private Drawable favImage = null;
    private Drawable favActiveImage = null;
    private View goToCartView = null; // 去购物车组件
    private View addToCartView = null; // 加入购物车按钮
    /**
     * First banner image URL, passed to the cart popup as its thumbnail.
     */
    private String thumb = "";  // 商品主图
    private String price = "";  // 商品价格
    /**
     * Raw JSON text of the spec list, passed to the popup as is; skuList is parsed from the same
     * text, so an index chosen in the popup matches an entry in skuList.
     */
    private String sku = "";    // 商品规格
    private ArrayList<JSONObject> skuList = new ArrayList<>();
    /**
     * Quantity last confirmed in the popup, starting at 1; each new popup opens with this value.
     */
    private int goodsNumber = 1;
    private TextView buy = null;    // 购买按钮

    public GoodsDetailPage(String title) {
        super(title);
    }

    /**
     * Callers put the goods id under GOODS_ID in the bundle; onBindView reads it back from the
     * arguments.
     */
    public static GoodsDetailPage getInstance(String title, Bundle bundle) {
        GoodsDetailPage goodsDetailPage = new GoodsDetailPage(title);
        goodsDetailPage.setArguments(bundle);
        return goodsDetailPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_goods_detail;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);

        setActionView(R.mipmap.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
        // for a drawable without bounds.
        favImage = getResources().getDrawable(R.mipmap.goods_fav, getResources().newTheme());
        favImage.setBounds(0, 0, favImage.getMinimumWidth(), favImage.getMinimumHeight());
        favActiveImage = getResources().getDrawable(R.mipmap.goods_fav_active, getResources().newTheme());
        favActiveImage.setBounds(0, 0, favActiveImage.getMinimumWidth(), favActiveImage.getMinimumHeight());

        root = view;
        // Needs arguments to be present, which getInstance ensures by calling setArguments.
        gid = getArguments().getInt(GOODS_ID);
        goodsThumb = root.findViewById(R.id.goods_thumb);

        // The banner is made square: its height is set to the screen width, so a 1080 px wide
        // screen gives a 1080 x 1080 banner.
        ConstraintLayout.LayoutParams goodsThumbParams = (ConstraintLayout.LayoutParams) goodsThumb.getLayoutParams();

        // 设置轮播图高度为屏幕宽度
        goodsThumbParams.height = MiscUtilTool.getScreenSize(getContext()).x;
        goodsThumb.setLayoutParams(goodsThumbParams);

        // Each banner page gets a UIBannerHolder sized width by width, matching the square banner
        // height set above.
        goodsThumb.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                int width = MiscUtilTool.getScreenSize(getContext()).x;
                return new UIBannerHolder(getContext(), itemView, width, width);
            }

            @Override
            public int getLayoutId() {
                return R.layout.com_goods_thumb;
            }
        }, goods_thumb_list);

        // Tells the buttons apart by comparing the clicked view's id with each field's id; the
        // fields are assigned below before this listener is attached, so they are not null when a
        // click arrives.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == favGoods.getId()) {
                    if (user != null) {
                        loading.show();
                        RequestParams params = new RequestParams();
                        params.put(GOODS_ID, gid);
                        params.put("user_id", user.getUserId());
                        params.put("log_id", user.getLogId());

                        // The icon, text and flag change only in onSuccess, so a failed request
                        // leaves the favourite state as it was.
                        if (hasFav) {
                            Http.get("https://api.example/api/users/goods_fav_delete_goods_id", params, new Response(new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    loading.dismiss();
                                    // 取消收藏成功
                                    toast.setMessage("取消收藏成功");
                                    toast.show();
                                    hasFav = false;
                                    favIcon.setCompoundDrawables(null, favImage, null, null);
                                    favIcon.setText("收藏");
                                }

                                @Override
                                public void onFail() {
                                    loading.dismiss();
                                }
                            }));
                        } else {
                            Http.get("https://api.example/api/users/goods_fav_add", params, new Response(new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    // Adding shows the server's msg text, while removing shows a
                                    // fixed message.
                                    loading.dismiss();
                                    // 收藏成功
                                    toast.setMessage(data.getString("msg"));
                                    toast.show();
                                    hasFav = true;
                                    favIcon.setCompoundDrawables(null, favActiveImage, null, null);
                                    favIcon.setText("已收藏");
                                }

                                @Override
                                public void onFail() {
                                    loading.dismiss();
                                }
                            }));
                        }
                    } else {
                        toast.setMessage("请先登录账号");
                        toast.show();
                    }
                } else if (view.getId() == goToCartView.getId()) {
                    // The cart needs a logged-in user; without one only a login prompt is shown.
                    if (user != null) {
                        // 跳转到购物车
                        rootDelegate.start(new CartPage("购物车"));
                    } else {
                        // 用户不存在，提示登录
                        toast.setMessage("请先登录账号");
                        toast.show();
                    }
                } else if (view.getId() == buy.getId()) {
                    // 弹窗
                    showPopup(true);
                } else if (view.getId() == addToCartView.getId()) {
                    // 弹窗
                    showPopup(false);
                }
            }
        };

        goods_price_view = root.findViewById(R.id.goods_price);
        goods_sale_view = root.findViewById(R.id.goods_sale);
        tag_view = root.findViewById(R.id.tag_view);
        goods_title_view = root.findViewById(R.id.goods_title);
        store_number_view = root.findViewById(R.id.store_number);
        store_name_view = root.findViewById(R.id.store_name);
        store_address_view = root.findViewById(R.id.store_address);
        rich_text_view = root.findViewById(R.id.rich_text_view);

        favGoods = root.findViewById(R.id.favGoods);
        favGoods.setOnClickListener(clickListener);
        favIcon = root.findViewById(R.id.favIcon);

        goToCartView = root.findViewById(R.id.goToCart);
        goToCartView.setOnClickListener(clickListener);

        addToCartView = root.findViewById(R.id.addToCart);
        addToCartView.setOnClickListener(clickListener);

        buy = root.findViewById(R.id.buyNow);
        buy.setOnClickListener(clickListener);

        // 商品推荐
        recycler = root.findViewById(R.id.recommend_recycler_view);
        reAdapter = new RecommendGoodsListAdapter(R.layout.com_re_goods_item, list);

        LinearLayoutManager layoutManager =new LinearLayoutManager(getContext());
        int color = getResources().getColor(R.color.transparent, getResources().newTheme());
        // Transparent divider, so the 10 only adds spacing between the horizontally laid out
        // recommended items.
        UILinearDivider divider = new UILinearDivider(getContext(), color, 10, LinearLayoutManager.HORIZONTAL);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(divider);
        recycler.setAdapter(reAdapter);

        reAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle params = new Bundle();
                // Opens a new instance of this page for the tapped item's goods_id, stacked on top
                // of the current one.
                params.putInt(GOODS_ID, list.get(position).getInteger(GOODS_ID));

                rootDelegate.start(GoodsDetailPage.getInstance("", params));
            }
        });

        // 门店选择
        choose_store_view = root.findViewById(R.id.detail_view_2);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The detail request is sent here, after onBindView has bound the views, so the response
        // callback can write to them.
        super.onLazyInitView(savedInstanceState);
        getGoodsDetail();
    }

    /**
     * buyNow only decides where to go after the cart add succeeds: order confirmation if true, the
     * cart page if false.
     */
    private void showPopup(boolean buyNow) {
        Bundle params = new Bundle();
        params.putString(GoodsCartPopup.THUMB, thumb);
        params.putInt(GoodsCartPopup.NUMBER, goodsNumber);
        params.putString(GoodsCartPopup.SKU, sku);
        new XPopup.Builder(getContext())
                .asCustom(new GoodsCartPopup(getContext(), params, new GoodsCartPopup.OnSubmit() {
                    @Override
                    public void submit(int num, int sku) {
                        // 获得确定信息
                        goodsNumber = num;
                        // Inside this callback sku is the popup's int index, hiding the String
                        // field; index 1, for example, takes the spc_id of the second spec in
                        // skuList.
                        int spc_id = skuList.get(sku).getInteger("spc_id");

                        if (user != null) {
                            loading.show();
                            RequestParams params = new RequestParams();

                            params.put("user_id", user.getUserId());
                            params.put("log_id", user.getLogId());
                            params.put(GOODS_ID, gid);
                            // Uses the store last passed to setStore, which the detail response
                            // sets to the first store by default.
                            params.put("store_id", getStoreId());
                            params.put("number", goodsNumber);
                            params.put("spc_id", spc_id);

                            Http.get("https://api.example/api/cart/add_to_cart", params, new Response(new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    loading.dismiss();
                                    // 添加成功
                                    toast.setMessage(data.getString("msg"));
                                    toast.show();

                                    // For buy now, the new cart entry's cart_id is handed to order
                                    // confirmation under the key "cart_ids".
                                    if (buyNow) {
                                        // 跳转到订单确定
                                        String cartId = data.getString("cart_id");

                                        Bundle args = new Bundle();
                                        args.putString("cart_ids", cartId);

                                        rootDelegate.start(ConfirmOrderPage.getInstance(args));
                                    } else {
                                        // 打开购物车页
                                        rootDelegate.start(new CartPage("购物车"));
                                    }

                                }

                                @Override
                                public void onFail() {
                                    loading.dismiss();
                                }
                            }));
                        } else {
                            toast.setMessage("请先登录账户");
                            toast.show();
                        }
                    }
                }))
                .show();
    }

    /**
     * User id and log id are sent only when logged in; the response's is_fav drives the initial
     * favourite icon.
     */
    private void getGoodsDetail() {
        loading.show();
        RequestParams params = new RequestParams();
        params.put(GOODS_ID, gid);

        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }

        Http.get("https://api.example/api/goods/goods_detail", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The spinner is dismissed before the isAdded check so it never stays up after the
                // page is gone.
                loading.dismiss();

                // The page may have been left before the answer came.
                if (!isAdded()) return;

                // Only the value 1 counts as favourited.
                hasFav = data.getInteger("is_fav") == 1;

                // Only the favourited state is applied here; the unfavourited look is what the
                // layout starts with.
                if (hasFav) {
                    favIcon.setCompoundDrawables(null, favActiveImage, null, null);
                    favIcon.setText("已收藏");
                }

                // Most fields come from the nested data object, while is_fav and link_goods_list
                // are read from the top level of the response.
                JSONObject res_data = data.getJSONObject("data");
                // 设置轮播图列表
                ArrayList<JSONObject> thumbList = (ArrayList<JSONObject>) JSONObject.parseArray(res_data.getString("img_list"), JSONObject.class);
                for (JSONObject thumb : thumbList) {
                    goods_thumb_list.add(thumb.getString("img_url"));
                }

                // The first banner image becomes the main image passed to the cart popup.
                thumb = goods_thumb_list.get(0);

                // 商品主图轮播图
                goodsThumb.notifyDataSetChanged();

                // 获取商品规格列表
                sku = res_data.getString("spc_list");

                // 规格列表
                ArrayList<JSONObject> skus = (ArrayList<JSONObject>) JSONObject.parseArray(sku, JSONObject.class);
                // Specs are appended in response order, so popup indices line up with this list.
                skuList.addAll(skus);

                // 设置商品信息
                String priceText = "¥ " + res_data.getString("price");
                // A price of 99.00, for example, is shown as "¥ 99.00"; the same text is kept in
                // the price field.
                goods_price_view.setText(priceText);
                price = priceText;

                // A sale_count of 12, for example, shows as "已售12件".
                goods_sale_view.setText("已售" + res_data.getString("sale_count") + "件");
                // 标签组
                ArrayList<TagBean> tags = new ArrayList<>();
                // The category name is always the first tag, followed by each entry of the tips
                // array in order.
                tags.add(new TagBean(res_data.getString("cat_name")));

                for (String tip : JSONObject.parseArray(res_data.getString("tips"), String.class)) {
                    tags.add(new TagBean(tip));
                }

                // Inflates one tag layout per entry and gives it wrap-content margin layout params
                // so the flow layout can size and wrap each tag.
                FlowAdapter tagAdaper = new FlowAdapter(tags) {
                    @Override
                    public View getView(int position) {
                        TagBean data = tags.get(position);

                        View tag = LayoutInflater
                                .from(getContext())
                                .inflate(R.layout.ui_tag_component, null);

                        TextView view = tag.findViewById(R.id.tagText);

                        view.setText(data.getTitle());
                        if (tag != null) {
                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tag.setLayoutParams(lp);
                        }

                        return tag;
                    }
                };
                tag_view.setAdapter(tagAdaper);

                // 商品标题
                goods_title_view.setText(res_data.getString("goods_name"));

                // 适用门店
                ArrayList<JSONObject> stores = (ArrayList<JSONObject>) JSONObject.parseArray(res_data.getString("store_list"), JSONObject.class);
                store_list.addAll(stores);
                // The label shows the store count; three stores, for example, show as "3家通用".
                int length = store_list.size();

                store_number_view.setText(length + "家通用");

                // 设置默认门店
                setStore(0);
                // 商品详情
                RichText.initCacheDir(getContext());

                // Renders the HTML description into the text view; the cache directory set up just
                // before is released in onDestroy.
                RichText
                        .fromHtml(res_data.getString("content"))
                        .bind(getContext())
                        .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                        .autoFix(true)
                        .into(rich_text_view);

                // 推荐商品
                ArrayList<JSONObject> listArr = (ArrayList<JSONObject>) JSONObject.parseArray(data.getString("link_goods_list"), JSONObject.class);

                // Recommended goods are appended and the adapter refreshed so the horizontal list
                // shows them.
                list.addAll(listArr);
                reAdapter.notifyDataSetChanged();

                // The store picker is wired only after the detail arrives, so store_list is filled
                // whenever it opens. It receives the whole list as a JSON string, and the index it
                // returns is applied through setStore against the same list.
                choose_store_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == choose_store_view.getId()) {
                            Bundle params = new Bundle();
                            params.putInt(GOODS_ID, gid);
                            if (store != null) {
                                params.putString("default_position", store.getString("city"));
                            }
                            params.putString("store_list", JSONObject.toJSONString(store_list));

                            StorePage storePage = StorePage.getInstance("适用门店", params, new StorePage.OnSelectStore() {
                                @Override
                                public void select(int index) {
                                    // 选择了第index家店铺
                                    setStore(index);
                                }
                            });
                            rootDelegate.start(storePage);
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    /**
     * index must be within store_list; the store's shop name and address replace the shown values.
     */
    private void setStore(int index) {
        store = store_list.get(index);
        store_name_view.setText(store.getString("shop_name"));
        store_address_view.setText(store.getString("address"));
    }

    /**
     * Reads the store_id of the store chosen by setStore for the cart request.
     */
    private int getStoreId() {
        return store.getInteger("store_id");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears RichText data for this context, matching the initCacheDir call made when the
        // description was rendered.
        RichText.clear(getContext());
    }
}
