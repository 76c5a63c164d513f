/*
 * Shows one article passed as a JSON string under ARTICLE_INFO: title, hit and like counts, a
 * cover image and HTML content rendered by RichText. The star toggles the favourite for the
 * logged-in user, calling the delete endpoint when hasFav is set and the add endpoint otherwise.
 * It then flips the star and posts refresh events to the article list and index pages. On lazy
 * init the detail endpoint is called; on success the shown hit count goes up by one and the same
 * events are posted. The callbacks and getDetail use info and the views that onBindView sets up.
 */
package com.jalbeno.aigene.modules.client.community;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.util.GlideAutoCustomTarget;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.bumptech.glide.Glide;
import com.zzhoujay.richtext.RichText;

import org.greenrobot.eventbus.EventBus;

public class ArticleDetailPage extends CommonBackDelegate {

    public static final String ARTICLE_INFO = "article_info";
    private View root = null;
    private UIToast toast = BaseConfig.getToast();
    private TextView title = null;
    private TextView viewText = null;
    private TextView zan = null;
    private ImageView img = null;
    private TextView contentView = null;
    private ImageView fav = null;
    /**
     * Whether the article is a favourite; it picks the endpoint and the star image, and it flips
     * only after a successful reply.
     */
    private Boolean hasFav = false;
    private UILoading loading = BaseConfig.getLoading();
    /**
     * These counters mirror the shown numbers; they are seeded from info in onBindView and raised
     * locally after replies.
     */
    private int zanNumber = 0;
    private int hitNumber = 0;

    /**
     * Static, so it holds the article of whichever page bound last; the star handler and getDetail
     * read it when they run.
     */
    public static JSONObject info = null;

    public ArticleDetailPage(String title) {
        super(title);
    }

    /**
     * Built with an empty title; the bundle must carry the article JSON under ARTICLE_INFO.
     */
    public static ArticleDetailPage getInstance(Bundle bundle) {
        ArticleDetailPage articleDetailPage = new ArticleDetailPage("");
        articleDetailPage.setArguments(bundle);
        return articleDetailPage;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_article_detail;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);
        setActionView(R.mipmap.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        root = rootView;
        info = JSON.parseObject(getArguments().getString(ARTICLE_INFO));
        // Only an is_fav of 1 counts as a favourite.
        hasFav = info.getInteger("is_fav") == 1 ? true : false;
        fav = root.findViewById(R.id.fav);
        // Both star images are resolved once and reused by the click handler below.
        Resources.Theme theme = getResources().newTheme();
        Drawable un_fav_drawable = getResources().getDrawable(R.mipmap.star, theme);
        Drawable fav_drawable = getResources().getDrawable(R.mipmap.star_active, theme);
        Glide.with(getContext()).load(hasFav ? fav_drawable : un_fav_drawable).into(fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = BaseConfig.getUser(1);
                // With no logged-in user, a toast asks the user to log in and nothing is sent.
                if (user == null) {
                    toast.setMessage("请先登录账号");
                    toast.show();
                } else {
                    loading.show();
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("user_id", user.getUserId());
                    requestParams.put("log_id", user.getLogId());
                    requestParams.put("article_id", info.getString("article_id"));
                    // The path is chosen from hasFav at tap time: true removes the favourite,
                    // false adds it.
                    Http.get("https://app.example" + (hasFav ? "/api/users/article_fav_delete" : "/api/users/article_fav_add"), requestParams, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            loading.dismiss();
                            toast.setMessage(data.getString("msg"));
                            toast.show();
                            // The star's own context: the answer may come after the page was left,
                            // when getContext() is null, and the lists below must still be told.
                            if (hasFav) {
                                Glide.with(fav.getContext()).load(un_fav_drawable).into(fav);
                                // Removing leaves the like count alone and only adding raises it,
                                // so thumbs of 5 shows 6 after one add and stays 6 after a remove.
                                hasFav = false;
                            } else {
                                Glide.with(fav.getContext()).load(fav_drawable).into(fav);
                                hasFav = true;
                                // The raised count is also written back into info.
                                info.put("thumbs", ++zanNumber);
                                zan.setText(String.valueOf(zanNumber));
                            }
                            // 通知刷新文章列表数据
                            EventBus.getDefault().post(new ArticleListPage.RefreshPage());
                            // 通知刷新首页数据
                            EventBus.getDefault().post(new IndexPage.RefreshPage());
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));
                }
            }
        });
        title = root.findViewById(R.id.title);
        title.setText(info.getString("title"));
        viewText = root.findViewById(R.id.view);
        // The assignment inside seeds hitNumber with the hits that are shown.
        viewText.setText(String.valueOf(hitNumber = info.getInteger("hits")));
        zan = root.findViewById(R.id.zan);
        zan.setText(String.valueOf(zanNumber = info.getInteger("thumbs")));
        img = root.findViewById(R.id.img);
        Glide.with(getContext())
                .load(info.getString("jpg_url"))
                .into(new GlideAutoCustomTarget(img, getContext()));
        contentView = root.findViewById(R.id.content);
        RichText.fromHtml(info.getString("content")).into(contentView);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getDetail();
    }

    private void getDetail() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("article_id", info.getString("article_id"));
        Http.get("https://app.example/api/index/article_detail", requestParams, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply's body is not read; the shown count is the local one raised by one, so
                // hits of 10 shows 11.
                viewText.setText(String.valueOf(++hitNumber));
                EventBus.getDefault().post(new IndexPage.RefreshPage());
                EventBus.getDefault().post(new ArticleListPage.RefreshPage());
            }

            // A failed detail call leaves the page as it is.
            @Override
            public void onFail() {

            }
        }));
    }


}
