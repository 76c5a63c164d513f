/*
 * Shows a user's profile page, for either the viewer (IS_SELF) or another user given by USER_ID in
 * the arguments. onBindView reads the arguments, finds the header views and routes their taps
 * through one listener. That listener opens the follow or fan list, or toggles following.
 * onLazyInitView fetches the profile from one of two endpoints. On success the header is filled
 * and only then is initTab run to build the two video tabs. The follow state in hasFav is set by
 * the other-user fetch and flipped by favAction after each successful add or delete.
 */
package com.jalbeno.aigene.modules.client.show.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.makeramen.roundedimageview.RoundedImageView;

public class CenterPage extends CommonBackDelegate {
    public static final String USER_ID = "show_user_id";
    public static final String IS_SELF = "is_self";
    private View root = null;
    private LinearLayout fav_view = null;
    private LinearLayout fans_view = null;
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();
    private CommonDelegate delegate = BaseConfig.getTabDelegate();

    /**
     * Read once when the page is created; getData and getMyData send its credentials, while
     * favAction reads the viewer again before each follow change.
     */
    private User user = BaseConfig.getUser(1);
    private boolean isSelf = false;

    private int userId = 0;

    private RoundedImageView avatar = null;
    private TextView username = null;
    /**
     * Shown name from the last profile fetch; it is the title handed to FansAndFavTabPage and
     * stays empty until a fetch succeeds.
     */
    private String name = "";
    private TextView number = null;
    private TextView sign = null;
    private TextView fav_number = null;
    private TextView fans_number = null;
    private TextView is_fav = null;
    /**
     * True when the viewer follows this user; it decides whether a tap on is_fav adds or deletes.
     */
    private Boolean hasFav = false;

    public CenterPage(String title) {
        super(title);
    }

    /**
     * The arguments carry USER_ID and IS_SELF; onBindView reads them with getArguments(), so a
     * page built without a bundle fails there.
     */
    public static final CenterPage getInstance(Bundle args){
        CenterPage page = new CenterPage("");
        page.setArguments(args);

        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_show_center;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        super.onBindView(savedInstanceState, view);

        // A missing key reads as 0 or false, which makes the page treat itself as another user's
        // profile with id 0.
        this.userId = getArguments().getInt(USER_ID);
        this.isSelf = getArguments().getBoolean(IS_SELF);

        setActionView(R.mipmap.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        this.root = view;

        // One listener serves three views and picks its action by comparing view ids. It only runs
        // after the findViewById calls below, so fans_view, fav_view and is_fav are set when it
        // reads them.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDelegate delegate = BaseConfig.getRootDelegate();
                Bundle args = new Bundle();
                args.putInt(FansAndFavTabPage.B_USER_ID,userId);
                if (view.getId() == fans_view.getId()){
                    args.putInt(FansAndFavTabPage.ACTIVE, 1);
                    // The own profile sends 0 rather than its id. FansAndFavTabContentPage takes 0
                    // to mean the viewer's own lists, and FansAndFavTabPage then allows follow
                    // actions in the list.
                    args.putInt(FansAndFavTabPage.B_USER_ID,isSelf ? 0:userId);
                    delegate.start(FansAndFavTabPage.getInstance(name,args));
                } else if(view.getId() == fav_view.getId()){
                    // ACTIVE 0 opens the first tab of FansAndFavTabPage (follow list) and 1 the
                    // second (fan list).
                    args.putInt(FansAndFavTabPage.ACTIVE, 0);
                    args.putInt(FansAndFavTabPage.B_USER_ID,isSelf ? 0:userId);
                    delegate.start(FansAndFavTabPage.getInstance(name,args));
                } else if(view.getId() == is_fav.getId()){
                    favAction();
                }

            }
        };

        fav_view = root.findViewById(R.id.fav_list);
        fav_view.setOnClickListener(listener);
        fans_view = root.findViewById(R.id.fans_list);
        fans_view.setOnClickListener(listener);

        avatar = root.findViewById(R.id.avatar);
        username = root.findViewById(R.id.username);
        number = root.findViewById(R.id.user_number);
        sign = root.findViewById(R.id.user_sign);
        fav_number = root.findViewById(R.id.fav_number);
        fans_number = root.findViewById(R.id.fans_number);
        is_fav = root.findViewById(R.id.is_fav);

        // The follow button is shown and given the listener only on another user's profile, so the
        // is_fav branch of the listener cannot run on one's own page.
        if (!isSelf){
            is_fav.setVisibility(View.VISIBLE);
            is_fav.setOnClickListener(listener);
        }

    }

    /**
     * Runs from both profile success callbacks, after the header is filled. Each run makes new tab
     * pages and a new adapter.
     */
    private void initTab(){
        String[] tab = new String[]{"作品","喜欢"};

        // The final array is captured by the adapter and the page listener, so both always hand
        // out these same page instances.
        final UserVideoTabContentPage[] pages = new UserVideoTabContentPage[tab.length];
        for (int i =0;i < tab.length; i++){
            Bundle args = new Bundle();
            // own lists use types 1-2, another user's lists use types 3-4
            if (isSelf) {
                args.putInt("list_type_2", i + 1);
            }else {
                args.putInt("list_type_2", i  + 3);
                args.putInt(UserVideoTabContentPage.B_USER_ID, userId);
            }
            pages[i] = UserVideoTabContentPage.getInstance(args);
        }


        FragmentManager fragmentManager = getChildFragmentManager();
        // With this behavior only the visible page is moved to the resumed state; the others stay
        // started.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tab[position];
            }
        };

        ViewPager viewPager = root.findViewById(R.id.tab_view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = root.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);



        // Only a tab that carries a custom TextView view gets its text enlarged; for any other tab
        // the check fails and nothing changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                Log.d("====>>","tabtabtab");
                if(null!= view && view instanceof TextView){
                    ((TextView) view).setTextSize(30);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page is asked for data on selection only while it reports that it has not
                // loaded yet, so switching back and forth does not refetch.
                UserVideoTabContentPage page = pages[position];
                if (!page.getLoadingStatus()) {
                    page.getData(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With two pages, a limit of 2 keeps both pages alive once created.
        viewPager.setOffscreenPageLimit(2);

        // The first page is current from the start without a selection change, so the listener
        // above never loads it; it is loaded here directly.
        pages[0].getData(true);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The own profile uses users_info without a target id; another user's profile uses
        // check_users_info, which also tells whether the viewer follows them.
        if (isSelf){
            getMyData();
        }else {
            getData();
        }
    }

    private void favAction(){
        // Read at each tap: the login page opened below may have logged the viewer in since.
        user = BaseConfig.getUser(1);
        if (user != null) {
            final RequestParams params = new RequestParams();
            // The viewer's id and log id identify who follows, and b_user_id is the profile being
            // followed or unfollowed.
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
            params.put("b_user_id", userId);

            // Unfollowing asks for confirmation first; following is sent at once. Either way the
            // label and hasFav change only on success, and a failure just hides the loading view.
            if (hasFav){
                new XPopup.Builder(getContext())
                        .asConfirm("取消操作", "是否取消关注该用户？",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        loading.show();

                                        Http.get("https://api.showapp.example/api/show/user_fav_delete", params, new Response(new ResponseCallback() {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                is_fav.setText("关注");
                                                hasFav = false;

                                                toast.setMessage(data.getString("msg"));
                                                toast.show();

                                                loading.dismiss();
                                            }

                                            @Override
                                            public void onFail() {
                                                loading.dismiss();
                                            }
                                        }));


                                    }
                                })
                        .show();
            }else {
                loading.show();
                Http.get("https://api.showapp.example/api/show/user_fav_add", params, new Response(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        is_fav.setText("已关注");
                        hasFav = true;

                        toast.setMessage(data.getString("msg"));
                        toast.show();

                        loading.dismiss();
                    }

                    @Override
                    public void onFail() {
                        loading.dismiss();
                    }
                }));
            }
        } else {
            // With no viewer logged in, the login page opens through the tab delegate and no
            // request is sent.
            delegate.start(new LoginPage());
        }
    }

    private void getData() {
        loading.show();

        RequestParams params = new RequestParams();
        // The target id is always sent; the viewer's credentials are added only when someone is
        // logged in.
        params.put("b_user_id", userId);
        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }

        Http.get("https://api.showapp.example/api/users/check_users_info", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The page may have been left before the answer came: nothing to show.
                if (!isAdded()) {
                    loading.dismiss();
                    return;
                }
                // Profile fields come from the nested user_info JSON string, while is_fav sits at
                // the top level of the response.
                JSONObject userInfo = JSONObject.parseObject(data.getString("user_info"));

                String avatarStr = userInfo.getString("user_img");
                if (!TextUtils.equals(avatarStr,"")) {
                    Glide.with(getContext()).load(avatarStr).into(avatar);
                }

                String name = userInfo.getString("user_nick");
                // An empty nickname falls back to the account name; that result is kept in the
                // field for the follow and fan list title.
                if (TextUtils.equals(name,"")){
                    name = userInfo.getString("user_name");
                }
                CenterPage.this.name = name;
                username.setText(name);

                number.setText("爱秀号："+userInfo.getString("user_id"));

                String signStr = userInfo.getString("memo");
                // An empty memo is replaced with a fixed placeholder text.
                if (TextUtils.equals(signStr,"")){
                    signStr = "这个人很懒，什么都没留下";
                }
                sign.setText(signStr);


                fav_number.setText(userInfo.getString("favs"));
                fans_number.setText(userInfo.getString("fans"));

                // A value of 1 means the viewer already follows; anything else is taken as not
                // following.
                hasFav = data.getInteger("is_fav") == 1;
                is_fav.setText(hasFav ? "已关注":"关注");

                loading.dismiss();

                // The tabs are built only after the profile has loaded; a failed fetch leaves the
                // page with no tabs.
                initTab();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }

    private void getMyData() {
        loading.show();

        RequestParams params = new RequestParams();
        if (user != null) {
            params.put("user_id", user.getUserId());
            params.put("log_id", user.getLogId());
        }

        // Same handling as getData, except that no target id is sent and no follow state is read,
        // since the follow button stays hidden on the own profile.
        Http.get("https://api.showapp.example/api/users/users_info", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded()) {
                    loading.dismiss();
                    return;
                }
                JSONObject userInfo = JSONObject.parseObject(data.getString("user_info"));

                String avatarStr = userInfo.getString("user_img");
                if (!TextUtils.equals(avatarStr,"")) {
                    Glide.with(getContext()).load(avatarStr).into(avatar);
                }

                String name = userInfo.getString("user_nick");
                if (TextUtils.equals(name,"")){
                    name = userInfo.getString("user_name");
                }
                CenterPage.this.name = name;
                username.setText(name);

                number.setText("爱秀号："+userInfo.getString("user_id"));

                String signStr = userInfo.getString("memo");
                if (TextUtils.equals(signStr,"")){
                    signStr = "这个人很懒，什么都没留下";
                }
                sign.setText(signStr);


                fav_number.setText(userInfo.getString("favs"));
                fans_number.setText(userInfo.getString("fans"));


                loading.dismiss();

                initTab();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }
}
