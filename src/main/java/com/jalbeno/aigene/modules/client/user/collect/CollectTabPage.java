/*
 * Shows a two-tab pager of a user's favourites, with goods in tab 0 and articles in tab 1, and an
 * edit mode that reveals a footer with select-all and delete. The listeners share activeTab and
 * isEditStatus: the title action toggles edit mode, the footer buttons act on the tab named by
 * activeTab, and page changes update both. Choosing a tab reloads its list unless that list
 * reports a load already running. Delete sends the selected goods ids to the server and then
 * reloads the goods list. The tab to open first comes from the ACTIVE argument.
 */
package com.jalbeno.aigene.modules.client.user.collect;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.tabs.TabLayout;

public class CollectTabPage extends CommonBackDelegate {
    /**
     * Argument key for the tab to open first; onBindView reads it with getInt, so a missing key
     * opens tab 0 (goods).
     */
    public static String ACTIVE = "collect_active_tab"; // 当前是第几个索引值
    /**
     * Index of the visible tab, set from arguments and then by onPageSelected; the click listeners
     * read it to pick which child page to act on.
     */
    private int activeTab = 0;

    private View root = null;

    private TextView actionText = null;

    private View footerWrap = null;

    /**
     * Edit mode flag; it controls footer visibility and is passed into getList whenever the goods
     * list reloads.
     */
    private boolean isEditStatus = false;

    /**
     * Mirrors the select-all state reported by the goods list's OnChanged callback.
     */
    private boolean isSelectAll = false;

    private ImageView selectAllView = null;

    /**
     * Passed as the edit flag to getArticleList when the article tab is selected.
     */
    private boolean articleIsEditStatus = false;

    private boolean articleIsSelectAll = false;

    private UIToast toast = BaseConfig.getToast();

    private UILoading loading = BaseConfig.getLoading();

    private TextView deleteBtn = null;


    public CollectTabPage(String title) {
        super(title);
    }

    /**
     * args must be non-null, because onBindView calls getInt on getArguments() without a check.
     */
    public static CollectTabPage getInstance(String title, Bundle args) {
        CollectTabPage page = new CollectTabPage(title);
        page.setArguments(args);
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_show_fans_list_tab;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        // Tab titles; their length is the adapter's page count, so it must stay equal to
        // views.length.
        final String[] CONTENT = new String[]{"商品", "文章"};

        // Child pages are created on each bind and returned by index from getItem, so their order
        // must match CONTENT.
        final CommonDelegate[] views = new CommonDelegate[]{
                new CollectListPage(new CollectListPage.OnChanged() {
                    @Override
                    public void change(Boolean isSelectAll) {
                        CollectTabPage.this.isSelectAll = isSelectAll;
                        selectAllView.setSelected(CollectTabPage.this.isSelectAll);
                    }
                }),
                new ArticleListPage(new CollectListPage.OnChanged() {
                    @Override
                    public void change(Boolean isSelectAll) {
                    }
                }),
        };

        setActionView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast holds because index 0 of views is always a CollectListPage.
                CollectListPage page = (CollectListPage) views[0];

                // 如果当前处于编辑状态则退出编辑，否则进入编辑状态
                if (isEditStatus) {
                    isEditStatus = false;
                    // The goods page is told only when it is visible; if it is not, it picks up
                    // the flag when onPageSelected reloads it with isEditStatus.
                    if (activeTab == 0) {
                        page.setEditStatus(false);
                    }
                    actionText.setText("编辑");
                } else {
                    isEditStatus = true;
                    if (activeTab == 0) {
                        page.setEditStatus(true);
                    }
                    actionText.setText("完成");
                }
                footerWrap.setVisibility(isEditStatus ? View.VISIBLE : View.GONE);
            }
        });

        // These fields are assigned after the listeners are registered, which works because the
        // listeners read them only when clicked.
        actionText = rootView.findViewById(R.id.uiActions);

        footerWrap = rootView.findViewById(R.id.footer_wrap);

        footerWrap.setVisibility(isEditStatus ? View.VISIBLE : View.GONE);

        selectAllView = rootView.findViewById(R.id.select_all);

        selectAllView.setSelected(isSelectAll);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeTab == 0) {
                    // selectAll returns the resulting state, and that value drives the checkbox
                    // instead of toggling isSelectAll here.
                    Boolean isSelect = ((CollectListPage) views[0]).selectAll();
                    selectAllView.setSelected(isSelect);
                } else {

                }
            }
        });

        root = rootView;

        // Read before the pager is set up, because the initial load and setCurrentItem below both
        // depend on it.
        activeTab = getArguments().getInt(ACTIVE);

        deleteBtn = rootView.findViewById(R.id.deleteBtn);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.show();
                RequestParams requestParams = new RequestParams();
                // If no user is returned, the request is sent without user_id and log_id.
                User user = BaseConfig.getUser(1);
                if (user != null) {
                    requestParams.put("user_id", user.getUserId());
                    requestParams.put("log_id", user.getLogId());
                }

                if (activeTab == 0) {
                    // 获取要删除的收藏的子 id
                    CollectListPage page = (CollectListPage) views[0];
                    String ids = page.getSelectIds();
                    requestParams.put("fav_ids", ids);
                    // On success the server's msg is shown, loading is hidden, and the goods list
                    // reloads with the current edit flag so the footer state still matches.
                    Http.get("https://shop.example/api/users/goods_fav_delete", requestParams, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            toast.setMessage(jsonObject.getString("msg"));
                            toast.show();
                            loading.dismiss();
                            page.getList(true, isEditStatus);
                        }

                        @Override
                        public void onFail() {
                            // On failure only the loading indicator is hidden; the selection and
                            // the list stay as they were.
                            loading.dismiss();
                        }
                    }));
                } else {
                    // @todo 文章列表删除
                }
            }
        });

        FragmentManager fm = getChildFragmentManager();
        // With this behavior only the current page is resumed; other attached pages stop at
        // STARTED.
        FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return views[position];
            }

            @Override
            public int getCount() {
                return CONTENT.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return CONTENT[position];
            }
        };

        //给ViewPager设置适配器
        ViewPager mVpMain = root.findViewById(R.id.tab_view_pager);
        mVpMain.setAdapter(mFragmentPagerAdapter);

        TabLayout mTableLayout = root.findViewById(R.id.tab);
        //将TableLayout和ViewPager关联起来。
        mTableLayout.setupWithViewPager(mVpMain);

        // Keeps activeTab, the edit action and the footer in step with the pager; the article tab
        // hides both the action and the footer.
        mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activeTab = position;
                actionText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    footerWrap.setVisibility(isEditStatus ? View.VISIBLE : View.GONE);
                    CollectListPage page = (CollectListPage) views[position];
                    // Skips the reload while a load is running, so quickly swiping back and forth
                    // does not start duplicate requests.
                    if (page.getLoadingStatus()) return;
                    page.getList(true, isEditStatus);
                } else {
                    footerWrap.setVisibility(View.GONE);
                    ArticleListPage page = (ArticleListPage)views[1];
                    if (page.getLoadingStatus()) return ;
                    page.getArticleList(true,articleIsEditStatus);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 keeps both pages attached, so switching tabs does not recreate them.
        mVpMain.setOffscreenPageLimit(2);

        // ViewPager does not fire onPageSelected when setCurrentItem gets the item it already
        // holds, so tab 0 is loaded here; for tab 1, the page change fires onPageSelected, which
        // loads the articles.
        if (activeTab == 0) {
            ((CollectListPage) views[0]).getList(true, isEditStatus);
        }

        mVpMain.setCurrentItem(activeTab);
    }
}
