/*
 * Loads an article by id from the server and renders its HTML content. onBindView reads the id
 * from the ARTICLE_ID argument. onLazyInitView shows the shared loading indicator and requests
 * article_info, and RichText renders the response's data.content into the content view. The
 * loading indicator is dismissed on every path of the response, including failure and a page that
 * was already left.
 */
package com.jalbeno.aigene.modules.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILoading;
import com.zzhoujay.richtext.RichText;

public class SinglePage extends CommonBackDelegate {

    public final static String ARTICLE_ID = "article_id";

    /**
     * 0 until onBindView reads the argument; Bundle.getInt also gives 0 when the argument is
     * absent.
     */
    private int id = 0;

    private View root = null;

    private TextView contentView = null;

    /**
     * Shared loading indicator from BaseConfig, shown while the request runs.
     */
    private UILoading loading = BaseConfig.getLoading();

    public SinglePage(String pageName) {
        super(pageName);
    }

    public static SinglePage getInstance(String name, Bundle args) {
        SinglePage page = new SinglePage(name);
        page.setArguments(args);
        return page;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_single;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);
        this.root = root;

        this.id = this.getArguments().getInt(ARTICLE_ID);

        this.contentView = root.findViewById(R.id.content);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        this.loading.show();

        RequestParams params = new RequestParams();
        params.put(ARTICLE_ID, this.id);

        Http.get("https://app.example/api/common/article_info", params, (new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The page may have been left before the answer came; it then has no context.
                if (getContext() == null) {
                    loading.dismiss();
                    return;
                }
                // data is a JSON object string whose content field holds the article HTML.
                JSONObject articleInfo = JSONObject.parseObject(response.getString("data"));

                RichText.initCacheDir(getContext());
                RichText.fromHtml(articleInfo.getString("content")).bind(getContext())
                        .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                        .autoFix(true)
                        .into(contentView);

                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        })));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears RichText state for this context when the page is destroyed.
        RichText.clear(getContext());
    }
}
