/*
 * Binds the rows of a scrolling list in which each item's view type picks one of fourteen row
 * kinds, and convert fills the layout registered for that kind. Most rows read their content from
 * the item's data. The video, goods, points-tab, new-banner and icon-category rows instead fetch
 * content over HTTP and fill views when the answer arrives. The video and goods rows each share
 * one long-lived adapter with paging state held in fields, so a rebind either reuses it or resets
 * it to page one. petType is written by the pet-entry row and by changePetType, and is read by the
 * goods request, the category request and several click handlers, so the most recent writer
 * decides the pet for all of them. Clicks open pages through the root delegate, and several of
 * them first check for a logged-in user.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.GoodsListAdapter;
import com.jalbeno.aigene.commonAdapter.VideoListAdapter;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.community.ArticleDetailPage;
import com.jalbeno.aigene.modules.client.community.KnowledgePage;
import com.jalbeno.aigene.modules.client.life.JFGoodsListPage;
import com.jalbeno.aigene.modules.client.life.JFHistoryPage;
import com.jalbeno.aigene.modules.client.life.JFIndexGoods;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsListPage;
import com.jalbeno.aigene.modules.client.physicalExamination.IconCateFragment;
import com.jalbeno.aigene.modules.client.sign.IndexPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.modules.client.user.pets.PetsListPage;
import com.jalbeno.aigene.modules.client.user.report.ReportListPage;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.component.AutoHeightViewPager;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.jalbeno.library.ui.UI2GridDivider;
import com.jalbeno.library.ui.UIBannerHolder;
import com.jalbeno.library.ui.UILoadMoreView;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each LAYOUT_ constant is a view type that the constructor maps to a layout; an item's type must
 * be one of these for convert to fill it.
 */
public class CommonLayoutAdapter extends BaseMultiItemQuickAdapter<LayoutMultipleItem, BaseViewHolder> {
    public static final int LAYOUT_BANNER = 0;
    public static final int LAYOUT_CATEGORY = 1;
    public static final int LAYOUT_STATIC_AD_REMOTE = 2;
    public static final int LAYOUT_STATIC_AD = 3;
    public static final int LAYOUT_SPLIT_TITLE = 4;
    public static final int LAYOUT_ARTICLE = 5;
    public static final int LAYOUT_VIDEO_LIST = 6;
    public static final int LAYOUT_STATIC_STRING = 7;
    public static final int LAYOUT_GOODS_LIST = 8;
    public static final int LAYOUT_PHY_ENTER = 9;
    public static final int LAYOUT_JF_CATEGORY = 10;
    public static final int LAYOUT_JF_TAB = 11;
    public static final int LAYOUT_PHY_NEW = 12;
    public static final int LAYOUT_PHY_CATE = 13;
    /**
     * Read from BaseConfig once, when the adapter is built; convert uses this context for screen
     * size, colours, images and inflation.
     */
    private Context context = BaseConfig.getTabContext();

    private User user = BaseConfig.getUser(1);

    private HomeTab tab;

    private HomeTabBar tabBar;

    /**
     * rootDelegate opens full pages and supplies the child fragment managers; delegate is only
     * searched in the constructor for the tab host and tab bar.
     */
    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();

    private CommonDelegate delegate = BaseConfig.getTabDelegate();

    /**
     * Holds the points string from the latest LAYOUT_JF_CATEGORY bind.
     */
    private String jf = "";

    private UIToast toast = BaseConfig.getToast();

    /**
     * Becomes true once the shared video adapter has been attached to a RecyclerView; from then on
     * a bind whose data is true resets paging instead of attaching again.
     */
    private boolean hasVideoLoading = false;
    /**
     * videoPage is the last page requested. The load-more listener, getHomeVideoList and its
     * callbacks all read and change it, along with videoLoading and videoIsEnd.
     */
    private int videoPage = 1;
    private boolean videoLoading = true;
    private boolean videoIsEnd = false;
    private ArrayList<JSONObject> videoList = new ArrayList<JSONObject>();
    /**
     * One adapter over videoList for the adapter's whole life; convert tests a row's RecyclerView
     * against this exact instance to tell whether the row is already set up.
     */
    private VideoListAdapter videoListAdapter = new VideoListAdapter(R.layout.com_video_item, videoList);

    /**
     * Goods paging state; it works the same way as the video fields and is also reset by
     * refreshGoodsList.
     */
    private int goodsPage = 1;
    private boolean goodsLoading = true;
    private boolean goodsIsEnd = false;
    private ArrayList<JSONObject> goodsList = new ArrayList<JSONObject>();
    /**
     * The single goods adapter; convert compares it by identity the same way as the video adapter.
     */
    private GoodsListAdapter goodsListAdapter = new GoodsListAdapter(R.layout.com_goods_item, goodsList);

    /**
     * Stays null until the first LAYOUT_JF_TAB bind whose category request answers; getViewPager
     * returns it and refresh binds reuse it.
     */
    AutoHeightViewPager viewPager = null;

    /**
     * The pager from the latest LAYOUT_PHY_CATE bind; renderTjCate attaches its adapter here, so
     * that row must have been bound before a category answer comes in.
     */
    private ViewPager iconViewPager = null;
    private Boolean isIconLoading = false;
    private FragmentStatePagerAdapter iconAdapter = null;
    /**
     * Taken from the root delegate when the adapter is built and reused for every icon pager
     * adapter.
     */
    private FragmentManager fm = rootDelegate.getChildFragmentManager();
    /**
     * Starts at 1 and is sent as parent_id by the goods and sub-category requests.
     */
    private int petType = 1;

    /**
     * Several types share a layout: four list rows use com_recyclerview and three image rows use
     * ui_image, so a recycled holder can carry views set up by another row.
     */
    public CommonLayoutAdapter(List<LayoutMultipleItem> data) {
        super(data);
        addItemType(LAYOUT_BANNER, R.layout.com_jalbeno);
        addItemType(LAYOUT_CATEGORY, R.layout.com_recyclerview);
        addItemType(LAYOUT_STATIC_AD, R.layout.ui_image);
        addItemType(LAYOUT_STATIC_AD_REMOTE, R.layout.ui_image);
        addItemType(LAYOUT_SPLIT_TITLE, R.layout.com_split_title);
        addItemType(LAYOUT_ARTICLE, R.layout.com_recyclerview);
        addItemType(LAYOUT_VIDEO_LIST, R.layout.com_recyclerview);
        addItemType(LAYOUT_STATIC_STRING, R.layout.com_static_string);
        addItemType(LAYOUT_GOODS_LIST, R.layout.com_recyclerview);
        addItemType(LAYOUT_PHY_ENTER, R.layout.com_phy_enter);
        addItemType(LAYOUT_JF_CATEGORY, R.layout.com_jf_category);
        addItemType(LAYOUT_JF_TAB, R.layout.com_jf_tab);
        addItemType(LAYOUT_PHY_CATE, R.layout.com_icon_viewpager);
        addItemType(LAYOUT_PHY_NEW, R.layout.ui_image);

        // Looked up once here; the "home-video" more link uses both, so they must exist in the tab
        // delegate by the time it is clicked.
        tab = delegate.findChildFragment(HomeTab.class);
        tabBar = delegate.findChildFragment(HomeTabBar.class);
    }

    /**
     * Runs on every bind, including when a row scrolls back into view, so each case must be safe
     * to repeat; the network cases issue a new request on each bind.
     */
    @Override
    protected void convert(BaseViewHolder helper, LayoutMultipleItem item) {
        // Measured for each bind. The image rows take the screen width minus 30dp of side margin
        // as the image width.
        Point size = MiscUtilTool.getScreenSize(context);
        int padding = MiscUtilTool.dp2px(context, 15);
        Resources.Theme theme = context.getResources().newTheme();
        int backgroundColor = context.getResources().getColor(R.color.backgroundColor, theme);
        // A new divider is built for each bind; only the video and goods setup paths add it to
        // their RecyclerView.
        UI2GridDivider uiDivider = new UI2GridDivider(context, backgroundColor, 15);

        switch (helper.getItemViewType()) {
            case LAYOUT_BANNER:
                ArrayList<String> banners = new ArrayList<>();
                // The data must be a list of JSON objects, and each object's "img" becomes one
                // banner page.
                ArrayList<JSONObject> bannerData = (ArrayList<JSONObject>) item.getData();
                for (JSONObject banner : bannerData) {
                    banners.add(banner.getString("img"));
                }
                final int imageWidth = size.x - MiscUtilTool.dp2px(context, 30);
                // Keeps a 1404:682 ratio with integer division; for example, if the width comes to
                // 990 px, the height is 990*682/1404 = 480.
                final int imageHeight = (imageWidth * 682) / 1404;

                ConvenientBanner convenientBanner = helper.getView(R.id.homeBanner);
                ConstraintLayout.LayoutParams bannerParams = (ConstraintLayout.LayoutParams) convenientBanner.getLayoutParams();
                bannerParams.height = imageHeight;
                convenientBanner.setLayoutParams(bannerParams);
                // Each page holder gets the computed size. The array gives the indicator drawables
                // for unselected and selected dots.
                convenientBanner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder(View itemView) {
                        return new UIBannerHolder(context, itemView, imageWidth, imageHeight);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.com_jalbeno_image;
                    }
                }, banners).setPageIndicator(new int[] {R.drawable.banner_dot, R.drawable.banner_dot_active});
                convenientBanner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
                break;
            case LAYOUT_CATEGORY:
                // The icon objects are handed unchanged to IconGridItemAdapter, which lays them
                // out four to a row.
                List<Object> icons = (List<Object>) item.getData();
                RecyclerView recyclerView = helper.getView(R.id.recyclerview);
                recyclerView.setBackgroundColor(context.getResources().getColor(R.color.white, theme));
                recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                recyclerView.setAdapter(new IconGridItemAdapter(R.layout.com_icon_grid_item, icons));
                break;
            case LAYOUT_STATIC_AD_REMOTE:
                // A JSON object whose "img" is loaded into the image and whose "tag" decides what
                // a click does.
                final JSONObject object = (JSONObject) item.getData();
                View adView2 = helper.getView(R.id.uiImageWrap);
                adView2.setPadding(padding, 0, padding, padding);
                adView2.setBackgroundColor(context.getResources().getColor(R.color.white, theme));
                // Same width rule with a 1404:398 ratio; a 990 px width gives 990*398/1404 = 280.
                int imageHeight2 = ((size.x - MiscUtilTool.dp2px(context, 30)) * 398) / 1404;
                ImageView imageView2 = helper.getView(R.id.uiImage);
                ViewGroup.LayoutParams imageParams2 = imageView2.getLayoutParams();
                imageParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageParams2.height = imageHeight2;
                imageView2.setLayoutParams(imageParams2);
                Glide.with(context).load(object.getString("img")).into(imageView2);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the "home-add-pet" tag reacts; the user is checked when the click
                        // happens, so logging in later changes where it goes.
                        if (TextUtils.equals(object.getString("tag"), "home-add-pet")) {
                            if (BaseConfig.getUser(1) != null) {
                                rootDelegate.start(new PetsListPage("\u6211\u7684\u7231\u5ba0"));
                            }
                            else {
                                rootDelegate.start(new LoginPage());
                            }
                        }
                    }
                });
                break;
            case LAYOUT_STATIC_AD:
                // Expects Integer values under "src" (a drawable resource id), "width" and
                // "height"; width and height only set the aspect ratio, and a zero width makes the
                // division throw.
                HashMap data = (HashMap) item.getData();
                int resImage = (Integer) data.get("src");
                int width = (Integer) data.get("width");
                int height = (Integer) data.get("height");
                View adView = helper.getView(R.id.uiImageWrap);
                adView.setPadding(padding, 0, padding, padding);
                adView.setBackgroundColor(context.getResources().getColor(R.color.white, theme));
                // For example, width 750 and height 300 with a 990 px image width give 990*300/750
                // = 396.
                int adImageHeight = ((size.x - MiscUtilTool.dp2px(context, 30)) * height) / width;
                ImageView imageView = helper.getView(R.id.uiImage);
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageParams.height = adImageHeight;
                imageView.setLayoutParams(imageParams);
                imageView.setImageDrawable(context.getResources().getDrawable(resImage, theme));
                break;
            case LAYOUT_SPLIT_TITLE:
                // "name" is the title text and "tag" picks where the more link leads; any other
                // tag makes the link do nothing.
                HashMap hashMap = (HashMap) item.getData();
                TextView textView = helper.getView(R.id.splitTitleText);
                TextView goToMore = helper.getView(R.id.goToMore);
                textView.setText((String) hashMap.get("name"));
                final String tag = (String) hashMap.get("tag");
                goToMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(tag, "home-article")) {
                            rootDelegate.start(new KnowledgePage());
                        }
                        else if (TextUtils.equals(tag, "tj-goods-list")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("goods_cat_id", 0);
                            // petType is read when the click happens, so it reflects the latest
                            // pet-entry bind or changePetType call.
                            bundle.putInt("goods_p_id", petType);
                            rootDelegate.start(GoodsListPage.getInstance(bundle));
                        }
                        else if (TextUtils.equals(tag, "home-video")) {
                            // Clears the tab bar's active state before switching the host to tab
                            // index 4.
                            tabBar.clearTabActive();
                            tab.switchTab(4);
                        }
                    }
                });
                break;
            case LAYOUT_ARTICLE:
                // The click handler indexes this same list by the clicked position, so the two
                // must match.
                ArrayList<JSONObject> articleList = (ArrayList<JSONObject>) item.getData();
                RecyclerView recyclerView3 = helper.getView(R.id.recyclerview);
                recyclerView3.setLayoutManager(new LinearLayoutManager(context));
                CardArticleAdapter cardArticleAdapter = new CardArticleAdapter(R.layout.com_card_article_item, articleList);
                recyclerView3.setAdapter(cardArticleAdapter);
                cardArticleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Bundle bundle = new Bundle();
                        // The whole article object goes to the detail page as a JSON string under
                        // "article_info".
                        bundle.putString("article_info", JSONObject.toJSONString(articleList.get(position)));
                        rootDelegate.start(ArticleDetailPage.getInstance(bundle));
                    }
                });
                break;
            case LAYOUT_VIDEO_LIST:
                // The data is a Boolean: false means set up (or leave alone) and true means reload
                // from page one.
                Boolean shouldInitVideoList = (Boolean) item.getData();
                // The row scrolled back into view is bound again with the same false: its list is
                // attached and loaded already.
                if (shouldInitVideoList != true && ((RecyclerView) helper.getView(R.id.recyclerview)).getAdapter() == videoListAdapter) {
                    break;
                }
                // A true bind after the list has been attached only rewinds paging; the reload
                // below then replaces the data.
                if (shouldInitVideoList == true && hasVideoLoading) {
                    videoPage = 1;
                    videoIsEnd = false;
                }
                else {
                    // Reached by a false bind on a holder without the shared adapter, or by a true
                    // bind before any attach.
                    RecyclerView videoReclcyerView = helper.getView(R.id.recyclerview);
                    videoReclcyerView.setBackgroundColor(context.getResources().getColor(R.color.backgroundColor, theme));
                    videoReclcyerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    videoReclcyerView.setAdapter(videoListAdapter);
                    videoReclcyerView.addItemDecoration(uiDivider);

                    // Binding gives the adapter its RecyclerView, which the layout-id form of
                    // setEmptyView needs before it can inflate the empty view.
                    videoListAdapter.bindToRecyclerView(videoReclcyerView);
                    videoListAdapter.setEmptyView(R.layout.ui_list_empty);
                    videoListAdapter.setLoadMoreView(new UILoadMoreView());
                    // Fires when the list nears its end, and only asks for the next page when no
                    // request is pending and the last answer reported more pages.
                    videoListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            // videoLoading starts as true and becomes false when a response or
                            // a failure comes. Load-more is ignored until the first page answers.
                            if (videoLoading != true && videoIsEnd != true) {
                                // The page is raised before the request; a failed load-more lowers
                                // it again so the next try asks for the same page.
                                videoPage ++;
                                getHomeVideoList(false);
                            }
                        }
                    }, videoReclcyerView);
                    // Set even though the first page is still loading, so a later true bind takes
                    // the reset path.
                    hasVideoLoading = true;
                }
                // This runs for both paths, so every bind that gets here reloads page one and
                // replaces the list through setNewData.
                getHomeVideoList(true);
                break;
            case LAYOUT_STATIC_STRING:
                View text1 = helper.getView(R.id.text1);
                View text2 = helper.getView(R.id.text2);
                View text3 = helper.getView(R.id.text3);
                // One listener for all three texts tells them apart by view id, and each opens a
                // single page with a fixed article_id.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == text1.getId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("article_id", 7);
                            rootDelegate.start(SinglePage.getInstance("\u5408\u4f5c\u4f19\u4f34", bundle));
                        }
                        else if (v.getId() == text2.getId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("article_id", 8);
                            rootDelegate.start(SinglePage.getInstance("\u4f18\u8d28\u670d\u52a1", bundle));
                        }
                        else if (v.getId() == text3.getId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("article_id", 9);
                            rootDelegate.start(SinglePage.getInstance("\u9ad8\u6548\u7cbe\u51c6", bundle));
                        }
                    }
                };
                text1.setOnClickListener(listener);
                text2.setOnClickListener(listener);
                text3.setOnClickListener(listener);
                break;
            case LAYOUT_GOODS_LIST:
                // Same meaning as the video row's flag, but the two paths here differ in which
                // request they make.
                boolean shouldInitList = (Boolean) item.getData();
                // The row scrolled back into view is bound again with the same false: its list is
                // attached and loaded already.
                if (!shouldInitList && ((RecyclerView) helper.getView(R.id.recyclerview)).getAdapter() == goodsListAdapter) {
                    break;
                }
                // First attach: the page-one request below is sent with isRefresh false, so its
                // answer is appended to the empty list through addData.
                if (!shouldInitList) {
                    RecyclerView recyclerView4 = helper.getView(R.id.recyclerview);
                    recyclerView4.setBackgroundColor(context.getResources().getColor(R.color.backgroundColor, theme));
                    recyclerView4.setLayoutManager(new GridLayoutManager(context, 2));
                    recyclerView4.setAdapter(goodsListAdapter);
                    recyclerView4.addItemDecoration(uiDivider);

                    goodsListAdapter.bindToRecyclerView(recyclerView4);
                    goodsListAdapter.setEmptyView(R.layout.ui_list_empty);
                    goodsListAdapter.setLoadMoreView(new UILoadMoreView());
                    goodsListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            if (goodsLoading != true && goodsIsEnd != true) {
                                goodsPage ++;
                                getGoodsList(1, false);
                            }
                        }
                    }, recyclerView4);
                }
                else {
                    // A true bind does not attach anything; it rewinds paging and the answer
                    // replaces the list through setNewData.
                    goodsPage = 1;
                    goodsIsEnd = false;
                }
                getGoodsList(1, shouldInitList);
                break;
            case LAYOUT_PHY_ENTER:
                View baoGao = helper.getView(R.id.baoGao);
                View yuYue = helper.getView(R.id.yuYue);
                // Overwrites the shared pet type, so later goods requests, category requests and
                // "more" clicks use this pet.
                petType = (Integer) item.getData();
                View.OnClickListener entertListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == baoGao.getId()) {
                            // Reports need a logged-in user, while the booking entry opens the
                            // goods list for the current pet without a check.
                            if (BaseConfig.getUser(1) == null) {
                                rootDelegate.start(new LoginPage());
                            }
                            else {
                                rootDelegate.start(new ReportListPage("\u4f53\u68c0\u62a5\u544a"));
                            }
                        }
                        else if (v.getId() == yuYue.getId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("goods_cat_id", 0);
                            bundle.putInt("goods_p_id", petType);
                            rootDelegate.start(GoodsListPage.getInstance(bundle));
                        }
                    }
                };
                baoGao.setOnClickListener(entertListener);
                yuYue.setOnClickListener(entertListener);
                break;
            case LAYOUT_JF_CATEGORY:
                // Stored in jf and used as the label, with a prefix when a user is logged in and
                // unchanged otherwise.
                final String score = (String) item.getData();
                jf = score;
                // The user is read at bind time, so one who logged in after the adapter was built
                // sees the points too.
                helper.setText(R.id.jf_text, BaseConfig.getUser(1) != null ? "\u53ef\u5151\u6362\u79ef\u5206 " + jf : score);
                RoundedImageView goToSign = helper.getView(R.id.goToSign);
                RoundedImageView goToHotJf = helper.getView(R.id.hot_jf);
                RoundedImageView goToJfList = helper.getView(R.id.jf_list);
                View.OnClickListener goListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sign-in and exchange history show a login toast when there is no user;
                        // the hot-exchange list opens for anyone with jf_goods_best set to 1.
                        if (v.getId() == goToSign.getId()) {
                            if (BaseConfig.getUser(1) == null) {
                                toast.setMessage("\u8bf7\u5148\u767b\u5f55\u8d26\u6237");
                                toast.show();
                            }
                            else {
                                rootDelegate.start(new IndexPage("\u7b7e\u5230\u6d3b\u52a8"));
                            }
                        }
                        else if (v.getId() == goToHotJf.getId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("jf_goods_best", 1);
                            rootDelegate.start(JFGoodsListPage.getInstance("\u70ed\u95e8\u5151\u6362", bundle));
                        }
                        else if (v.getId() == goToJfList.getId()) {
                            if (BaseConfig.getUser(1) == null) {
                                toast.setMessage("\u8bf7\u5148\u767b\u5f55\u8d26\u6237");
                                toast.show();
                            }
                            else {
                                rootDelegate.start(new JFHistoryPage("\u5151\u6362\u8bb0\u5f55"));
                            }
                        }
                    }
                };
                goToSign.setOnClickListener(goListener);
                goToHotJf.setOnClickListener(goListener);
                goToJfList.setOnClickListener(goListener);
                break;
            case LAYOUT_JF_TAB:
                // Every bind requests the categories again, and the pager work happens in the
                // callback, so nothing is built if the request fails.
                getJFCategory(new Callback() {
                    @Override
                    public void categoryCallback(ArrayList<JSONObject> list) {
                        // data is a Boolean. false builds the pager and tabs once. true only jumps
                        // back to the first page and reloads it, once a pager has been built.
                        boolean isRefresh = (Boolean) item.getData();
                        int length = list.size();
                        // One JFIndexGoods per category, each given its cat_id and its page index.
                        JFIndexGoods[] views = new JFIndexGoods[length];
                        for (int i = 0; i < length; i++) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("jf_cate_id", list.get(i).getInteger("cat_id"));
                            bundle.putInt("jf_frame_pos", i);
                            views[i] = JFIndexGoods.getInstance(bundle);
                        }
                        if (!isRefresh || viewPager == null) {
                            // With this behaviour only the page on screen is resumed; the other
                            // pages stay created but not resumed.
                            FragmentPagerAdapter adapter = new FragmentPagerAdapter(rootDelegate.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                                @Override
                                public Fragment getItem(int position) {
                                    return views[position];
                                }

                                @Override
                                public int getCount() {
                                    return length;
                                }

                                @Override
                                public CharSequence getPageTitle(int position) {
                                    return list.get(position).getString("cat_name");
                                }
                            };
                            // The pager field is set only here, so a later refresh bind acts on
                            // the pager from this row even if the holder has been recycled since.
                            viewPager = helper.getView(R.id.jf_index_tab_view_pager);
                            viewPager.setAdapter(adapter);
                            TabLayout tabLayout = helper.getView(R.id.jf_index_tab);
                            tabLayout.setupWithViewPager(viewPager);
                            // setupWithViewPager has already made one tab per adapter page, so
                            // getTabAt(i) is valid for each i below length.
                            for (int i = 0; i < length; i++) {
                                View viewItem = LayoutInflater.from(context).inflate(R.layout.com_tab_item, null);
                                TextView tab_title = viewItem.findViewById(R.id.tab_title);
                                tab_title.setText(list.get(i).getString("cat_name"));
                                tabLayout.getTabAt(i).setCustomView(viewItem);
                                // The first tab starts large because page 0 is selected at start
                                // without a tab-selected callback.
                                if (i == 0) {
                                    tab_title.setTextSize(22);
                                }
                            }
                            // Selected titles are 22 and unselected ones 16, matching the first
                            // tab's starting size.
                            tabLayout.addOnTabSelectedListener (new TabLayout.OnTabSelectedListener () {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    TextView title = tab.getCustomView().findViewById(R.id.tab_title);
                                    title.setTextSize(22);
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    TextView title = tab.getCustomView().findViewById(R.id.tab_title);
                                    title.setTextSize(16);
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }

                            });
                            // A limit equal to the page count keeps every category page alive, so
                            // switching back does not rebuild a page.
                            viewPager.setOffscreenPageLimit(length);
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    JFIndexGoods item = views[position];
                                    // A page loads on selection only when it reports that it is
                                    // not already loading.
                                    if (!item.getLoadingStatus()) {
                                        item.getData(true);
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }
                        else {
                            // On refresh the pager built by the first bind that got its categories
                            // is reused.
                            viewPager.setCurrentItem(0);
                        }
                        // The first category is always loaded right away, because selecting page 0
                        // at start does not fire onPageSelected. It is the page the pager holds:
                        // the views built on a refresh are never added to it.
                        ((JFIndexGoods) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(0)).getData(true);
                    }
                });
                break;
            case LAYOUT_PHY_NEW:
                // Each bind fetches the banner list, and the image is sized and loaded only when
                // the answer arrives.
                RequestParams params = new RequestParams();
                Http.get("https://service.example/api/index/banner_list/pid/5", params, new Response(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        View adView3 = helper.getView(R.id.uiImageWrap);
                        adView3.setPadding(padding, 0, padding, padding);
                        adView3.setBackgroundColor(context.getResources().getColor(R.color.white, theme));
                        // Ratio 1408:466; a 990 px width gives 990*466/1408 = 327.
                        int imageHeight3 = ((size.x - MiscUtilTool.dp2px(context, 30)) * 466) / 1408;
                        ImageView imageView3 = helper.getView(R.id.uiImage);
                        ViewGroup.LayoutParams imageParams3 = imageView3.getLayoutParams();
                        imageParams3.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageParams3.height = imageHeight3;
                        imageView3.setLayoutParams(imageParams3);
                        // Only the first entry of the "data" array is shown, so the array must
                        // hold at least one item.
                        ArrayList<JSONObject> news = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                        Glide.with(context).load(news.get(0).getString("img")).into(imageView3);
                    }

                    @Override
                    public void onFail() {

                    }
                }));
                break;
            case LAYOUT_PHY_CATE:
                // Saved before the request so that renderTjCate's callback, and later
                // changePetType calls, attach to this row's pager.
                iconViewPager = helper.getView(R.id.viewpager);
                renderTjCate((Boolean) item.getData());
                break;
        }
    }

    /**
     * Sends the current videoPage. A refresh replaces the list and a load-more appends to it;
     * loading and end state are updated from the answer.
     */
    private void getHomeVideoList(final boolean isRefresh) {
        videoLoading = true;
        // An answer for a page the list has since left (a refresh during a load-more) is dropped.
        final int askedPage = videoPage;
        RequestParams params = new RequestParams();
        params.put("page", videoPage);
        User userInfo = BaseConfig.getUser(1);
        // user_id and log_id are sent only when a user is logged in, so a guest request carries
        // just the page.
        if (userInfo != null) {
            params.put("user_id", userInfo.getUserId());
            params.put("log_id", userInfo.getLogId());
        }
        Http.get("https://service.example/api/index/show_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (askedPage != videoPage) return;
                // The items come from the "show_list" array of the answer.
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("show_list"), JSONObject.class);
                if (isRefresh) {
                    videoListAdapter.setNewData(list);
                }
                else {
                    videoListAdapter.addData(list);
                }
                // A has_next of 0 marks the end, which stops further load-more requests through
                // the listener's videoIsEnd check.
                videoIsEnd = response.getInteger("has_next") == 0;
                if (videoIsEnd) {
                    videoListAdapter.loadMoreEnd();
                }
                else {
                    videoListAdapter.loadMoreComplete();
                }
                // Clearing the flag only when the request ends keeps a second page request from
                // starting while one is pending.
                videoLoading = false;
                // A full refresh is requested after the data change.
                videoListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                if (askedPage != videoPage) return;
                videoLoading = false;
                // A failed refresh keeps the current list and page; only a failed load-more
                // rewinds the page and shows the retry state.
                if (!isRefresh) {
                    videoPage--;
                    videoListAdapter.loadMoreFail();
                }
            }
        }));
    }

    /**
     * Works like getHomeVideoList but reads the goods fields, sends petType as parent_id, and
     * reads its items from "data".
     */
    private void getGoodsList(int goodsType, final boolean isRefresh) {
        goodsLoading = true;
        // An answer for a page the list has since left (a refresh or pet change during a
        // load-more) is dropped.
        final int askedPage = goodsPage;
        RequestParams params = new RequestParams();
        params.put("page", goodsPage);
        params.put("parent_id", petType);
        Http.get("https://service.example/api/goods/index", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (askedPage != goodsPage) return;
                // This local list shadows the field; setNewData and addData hand the parsed list
                // to the adapter directly.
                ArrayList<JSONObject> goodsList = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                if (isRefresh) {
                    goodsListAdapter.setNewData(goodsList);
                }
                else {
                    goodsListAdapter.addData(goodsList);
                }
                goodsIsEnd = response.getInteger("has_next") == 0;
                if (goodsIsEnd) {
                    goodsListAdapter.loadMoreEnd();
                }
                else {
                    goodsListAdapter.loadMoreComplete();
                }
                goodsLoading = false;
                goodsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                if (askedPage != goodsPage) return;
                goodsLoading = false;
                // On a failed load-more the page is rewound, so page 4 failing leaves goodsPage at
                // 3 and the next load-more asks for 4 again.
                if (!isRefresh) {
                    goodsPage--;
                    goodsListAdapter.loadMoreFail();
                }
            }
        }));
    }

    /**
     * Reloads from page one (a pet change replaces the list).
     */
    public void refreshGoodsList(int goodsType) {
        goodsPage = 1;
        goodsIsEnd = false;
        // The true flag makes the answer replace the list; goodsType is handed on to getGoodsList.
        getGoodsList(goodsType, true);
    }

    /**
     * Parses the "data" array and passes it to cb; on failure cb is never called.
     */
    private void getJFCategory(Callback cb) {
        RequestParams params = new RequestParams();
        Http.get("https://service.example/api/Goodsintegral/goods_cat", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                cb.categoryCallback(list);
            }

            @Override
            public void onFail() {

            }
        }));
    }

    /**
     * Carries the parsed category list from getJFCategory to the points-tab row.
     */
    interface Callback {
        void categoryCallback(ArrayList<JSONObject> list);
    }

    /**
     * Returns null until a points-tab row has been built.
     */
    public AutoHeightViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Changes the pet and rebuilds only the icon category pager; the goods list is reloaded
     * separately through refreshGoodsList.
     */
    public void changePetType(int type) {
        this.petType = type;
        renderTjCate(true);
    }

    /**
     * Requests the sub-categories of petType and splits them into pages of icons in a fresh pager
     * adapter. iconViewPager must already be set by a LAYOUT_PHY_CATE bind.
     */
    public void renderTjCate(Boolean reset) {
        RequestParams params = new RequestParams();
        params.put("parent_id", petType);
        Http.get("https://service.example/api/goods/goods_cat_son", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<JSONObject> list = (ArrayList<JSONObject>) JSONObject.parseArray(response.getString("data"), JSONObject.class);
                int total = list.size();
                // The page count is total/4 rounded to the nearest whole number, with a minimum of
                // 1; for example, 6 icons give round(1.5) = 2 pages and 9 give round(2.25) = 2.
                int group = 1;
                if (total > 4) {
                    group = Math.round((float)total / 4);
                }
                // pages of four icons; the last page takes all remaining icons
                IconCateFragment[] fragmentList = new IconCateFragment[group];
                for (int j=0; j<group; j ++) {
                    // end starts at the page's first index; the last page runs to total, so 9
                    // icons split 4 and 5, and 10 icons (round(2.5) = 3 pages) split 4, 4 and 2.
                    int end = j * 4;
                    if (j == group - 1) {
                        end = end + total - (group - 1) * 4;
                    }
                    else if (total > 4) {
                        end = end + 4;
                    }
                    else {
                        end = total;
                    }
                    ArrayList<JSONObject> subList = new ArrayList<JSONObject>();
                    // Copies icons from index j*4 up to end; with 0 icons the single page is
                    // empty.
                    for (int k = j * 4; k < end; k ++) {
                        subList.add(list.get(k));
                    }
                    GroupList groupList = new GroupList();
                    groupList.setList(subList);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pet_type", petType);
                    // The icons go into the fragment's arguments wrapped in GroupList, along with
                    // the current pet type.
                    bundle.putSerializable("icon_list", groupList);
                    fragmentList[j] = IconCateFragment.getInstance(bundle);
                }

                Log.d("===>>", "sssss");
                int groupSize = group;
                // A new adapter replaces the old one on every answer, using the manager captured
                // when this adapter was built.
                iconAdapter = new FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int pos) {
                        return fragmentList[pos];
                    }
                    @Override
                    public int getCount() {
                        return groupSize;
                    }
                    @Override
                    public int getItemPosition(Object object) {
                        // POSITION_NONE tells the pager to treat every existing page as gone when
                        // the data set changes, so it recreates the pages from getItem.
                        return POSITION_NONE;
                    }
                };
                iconViewPager.setAdapter(iconAdapter);
                // The limit equals the page count, so all icon pages stay alive.
                iconViewPager.setOffscreenPageLimit(groupSize);
            }

            @Override
            public void onFail() {

            }
        }));
    }

    /**
     * A Serializable holder that lets a list of icons travel inside a Bundle.
     */
    public static class GroupList implements Serializable {
        private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        public ArrayList<JSONObject> getList() {
            return this.list;
        }

        public void setList(ArrayList<JSONObject> list) {
            // Appends rather than replaces, so calling it twice on one instance keeps both lists.
            this.list.addAll(list);
        }
    }
}
