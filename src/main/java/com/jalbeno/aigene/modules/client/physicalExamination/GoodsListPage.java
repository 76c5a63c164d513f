/*
 * Shows goods split into category tabs for one pet kind. The arguments give pId, catId, q and
 * from; the header shows the pet kind and the search text. After the first lazy init, getCate
 * fetches the categories under pId and builds one GoodsTabViewPager per category, all with the
 * same q and pId, in a ViewPager tied to the TabLayout. Only the shown page loads goods at once;
 * each other page loads the first time it is selected. Picking another pet sets pId, drops the old
 * tab listeners and runs getCate again, which replaces every tab and page.
 */
package com.jalbeno.aigene.modules.client.physicalExamination;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.user.pets.PetSelectPage;
import com.jalbeno.aigene.modules.common.SearchPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * 商品列表
 * */
public class GoodsListPage extends CommonDelegate {

    // q 查询条件名称
    public static final String Q = "goods_keywords";
    /**
     * Copied into every tab page's arguments, and shown in the search box when it is neither null
     * nor empty.
     */
    private String q = "";

    // 商品分类
    public static final String CAT_ID = "goods_cat_id";
    /**
     * Category whose tab opens first; when no fetched category has this id, the first tab opens
     * instead.
     */
    private int catId = 0;

    // 宠物分类
    public static final String P_ID = "goods_p_id";
    /**
     * Pet kind: 1 draws the dog header and 2 the cat header, and it is sent as parent_id with the
     * category request and passed on to each tab page.
     */
    private int pId = 1;

    /**
     * from 来源
     * from = 0 表示默认模式
     * from = 1 时点击搜索框返回上一页
     * */
    public static final String FROM = "page_from";
    private int from = 0;

    // 宠物选择组件
    private PetSelectPage pet = null;

    private TabLayout tab = null;
    private ViewPager viewpager = null;
    private ArrayList<JSONObject> list = new ArrayList<>();

    /**
     * Replaced by a new adapter each time getCate succeeds, so it always matches the latest
     * category list.
     */
    private FragmentStatePagerAdapter adapter = null;

    /**
     * Shared loading dialog, shown at the start of getCate and dismissed in both the success and
     * the failure callback.
     */
    private UILoading loading = BaseConfig.getLoading();

    // 激活 tab 索引
    private int tabActiveIndex = 0;

    // 宠物选择组件 icon 组件
    private ImageView petIconView = null;

    // 宠物选择组件 点击组件
    private View petSelectView = null;

    // 当前宠物名称组件
    private TextView petTextView = null;

    // 页面返回键
    private ImageView pageBack = null;

    // 搜索框组件
    private View searchView = null;

    // 搜索关键字
    private TextView searchText = null;

    // 上层 delegate
    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    /**
     * Arguments should hold P_ID, CAT_ID, Q and FROM; onBindView reads them with getInt and
     * getString, so a missing int key reads as 0 and a missing Q as null.
     */
    public static final GoodsListPage getInstance(Bundle data) {
        GoodsListPage goodsListPage = new GoodsListPage();
        goodsListPage.setArguments(data);
        return goodsListPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_goods_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {

        // 获取分类 id
        pId = getArguments().getInt(P_ID);
        catId = getArguments().getInt(CAT_ID);
        // q can be null here; the check further down only writes it to the search box when it is
        // non-null and non-empty.
        q = getArguments().getString(Q);

        // Any value other than 1, including the default 0, makes the search box open a new
        // SearchPage.
        from = getArguments().getInt(FROM);

        tab = rootView.findViewById(R.id.tab);
        viewpager = rootView.findViewById(R.id.viewpager);

        // 页面返回
        pageBack = rootView.findViewById(R.id.page_back);
        pageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击主动触发退出页面
                pop();
            }
        });

        // The picker was started on the root delegate, so it is popped there first. Then pId
        // changes, and the tab listeners of the old list are cleared so they do not pile up on top
        // of the new ones. Finally the header is redrawn and the categories of the new pet are
        // fetched, which rebuilds all pages.
        pet = PetSelectPage.getInstance(new PetSelectPage.OnSelectedCallback() {
            @Override
            public void OnSelectPet(int p_id) {
                delegate.pop();
                pId = p_id;
                tab.clearOnTabSelectedListeners();
                renderPetSelect();
                getCate();
            }
        });

        petSelectView = rootView.findViewById(R.id.pet_select);
        petIconView = rootView.findViewById(R.id.pet_avatar);
        petTextView = rootView.findViewById(R.id.pet_text);

        petSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same PetSelectPage instance is started each time, so its callback always
                // points at this page.
                delegate.start(pet); // 弹出宠物选择页面的
            }
        });

        // Draws the header from the pId in the arguments before any request is made.
        renderPetSelect();

        // 搜索
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With from == 1 the box goes back one page; otherwise it opens SearchPage with
                // the current pId, so a pet change also changes what is searched.
                if (from == 1)  {
                    delegate.pop();
                } else {
                    delegate.start(new SearchPage("搜索", 2, pId));
                }

            }
        });
        searchText = rootView.findViewById(R.id.searchText);

        if (q != null && !TextUtils.equals(q, "")) {
            searchText.setText(q.trim());
        }

    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Categories are fetched once, on the first lazy init; after that, only a pet change
        // fetches them again.
        getCate();
    }

    /**
     * 渲染宠物类型选择组件
     * */
    private void renderPetSelect() {

        // Both drawables are loaded with a fresh theme on every call, even though only one is
        // shown.
        Resources.Theme theme = getResources().newTheme();

        Drawable dog = getResources().getDrawable(R.mipmap.select_dog, theme);
        Drawable cat = getResources().getDrawable(R.mipmap.select_cat, theme);

        // Only 1 and 2 change the header; any other pId leaves the icon and text as they were,
        // which is empty on the first render.
        if (pId == 1) {
            Glide.with(getContext()).load(dog).into(petIconView);

            petTextView.setText("狗狗");
        } else if (pId  == 2) {
            Glide.with(getContext()).load(cat).into(petIconView);

            petTextView.setText("猫猫");
        }

    }

    /**
     * 获取商品分类
     * */
    private void getCate() {

        // The dialog stays up until the request answers or fails.
        loading.show();

        RequestParams params = new RequestParams();

        // The pet kind is the parent category, so the answer lists the categories that belong to
        // that pet.
        params.put("parent_id", pId);

        Http.get("https://shop.example/api/goods/goods_cat_son", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                // Dismissed before the isAdded check, so the shared dialog closes even when the
                // page is already gone.
                loading.dismiss();

                // The page may have been left before the answer came.
                if (!isAdded()) return;

                // data is a JSON array of categories; each entry is read for cat_id and cat_name.
                ArrayList<JSONObject> catList = (ArrayList<JSONObject>) JSONObject.parseArray(res.getString("data"), JSONObject.class);

                final int len = catList.size();
                // Reset on every fetch, so a catId that is absent from the new list falls back to
                // tab 0. Example: with categories 5, 7, 9, catId 7 gives index 1, and catId 0
                // keeps index 0.
                tabActiveIndex = 0;

                ArrayList<Fragment> views = new ArrayList<>();

                for (int i = 0; i < len; i++) {

                    int cid =  catList.get(i).getInteger("cat_id");

                    Bundle bundle = new Bundle();
                    bundle.putInt(GoodsTabViewPager.CAT_ID, cid);
                    bundle.putString(GoodsTabViewPager.Q, q);
                    bundle.putInt(GoodsTabViewPager.P_ID, pId);

                    views.add(GoodsTabViewPager.getInstance(bundle));

                    // If the same id appears twice, the later match wins.
                    if (cid == catId) {
                        tabActiveIndex = i;
                    }

                }

                // The pages are children of this fragment, so they live and die with it rather
                // than with the activity.
                FragmentManager childManager = getChildFragmentManager();

                // With this behaviour only the current page is resumed; the other pages are held
                // at STARTED.
                adapter = new FragmentStatePagerAdapter(childManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @NonNull
                    @Override
                    public Fragment getItem(int position) {
                        return views.get(position);
                    }

                    @Override
                    public int getCount() {
                        // len is fixed when the answer arrives, so the page count always equals
                        // the size of catList.
                        return len;
                    }

                    @Nullable
                    @Override
                    public CharSequence getPageTitle(int position) {
                        return catList.get(position).getString("cat_name");
                    }

                    @Override
                    public int getItemPosition(@NonNull Object object) {
                        // POSITION_NONE makes the pager treat every page as changed whenever it is
                        // notified, so pages are rebuilt rather than reused.
                        return POSITION_NONE;
                    }

                };

                // The page listener of the previous page list (before a pet change) goes with it.
                viewpager.clearOnPageChangeListeners();
                // setupWithViewPager builds one tab per page from getPageTitle, so the custom tab
                // views below must be set after it.
                viewpager.setAdapter(adapter);
                tab.setupWithViewPager(viewpager);

                for (int i = 0; i < len; i++) {

                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.com_tab_item, null);
                    TextView title = itemView.findViewById(R.id.tab_title);
                    title.setText(catList.get(i).getString("cat_name"));

                    // Tab i exists because setupWithViewPager has just made exactly len tabs.
                    TabLayout.Tab currTab = tab.getTabAt(i);

                    currTab.setCustomView(itemView);

                    // Tab 0 is the selected tab right after setup. When tabActiveIndex is 1,
                    // setCurrentItem later fires onTabUnselected for tab 0 (back to 16) and
                    // onTabSelected for tab 1 (22).
                    if (tabActiveIndex == i) {
                        title.setTextSize(22f);
                    }

                }

                // The selected tab title is drawn at 22 and the others at 16; a reselect changes
                // nothing.
                tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        TextView title = tab.getCustomView().findViewById(R.id.tab_title);
                        title.setTextSize(22f);

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                        TextView title = tab.getCustomView().findViewById(R.id.tab_title);

                        title.setTextSize(16f);

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                // All pages stay in memory, so switching tabs keeps each page's list and scroll
                // position.
                viewpager.setOffscreenPageLimit(len); // 预加载全部分类页面
                // Set after the tab listener is added, so the sizes of the old and new tab are
                // updated by that listener.
                viewpager.setCurrentItem(tabActiveIndex); // 设置默认激活分类

                // With no categories there is no page to load.
                if (len > 0) {
                    ((GoodsTabViewPager) views.get(tabActiveIndex)).getGoodsList(true);
                }

                // Selecting a page loads it only if it has never had a successful answer, because
                // getLoadingStatus becomes true only in onSuccess. A page whose first load failed
                // is therefore requested again each time it is selected.
                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        GoodsTabViewPager goodsTabViewPager = (GoodsTabViewPager) views.get(position);

                        // 获取当前
                        boolean flag = goodsTabViewPager.getLoadingStatus();

                        if (flag) {
                            // 已请求, 不请求
                            return ;
                        }

                        ((GoodsTabViewPager) views.get(position)).getGoodsList(true);



                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }

            // On failure the old tabs, if any, stay as they were, and nothing retries on its own.
            @Override
            public void onFail() {

                loading.dismiss();

            }
        }));

    }

}
