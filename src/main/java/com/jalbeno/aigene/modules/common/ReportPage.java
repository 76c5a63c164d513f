/*
 * Shows a report as a column of full-width images. The URLs come from the REPORT_IMGS argument as
 * one semicolon-separated string. onBindView splits it, onLazyInitView turns the pieces into HTML
 * img tags that RichText renders into the content view, and onDestroy clears RichText for this
 * context.
 */
package com.jalbeno.aigene.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.Arrays;

public class ReportPage extends CommonBackDelegate {

    public final static String REPORT_IMGS = "report";

    private ArrayList<String> imgs = new ArrayList<>();

    private View root = null;

    private TextView contentView = null;

    public ReportPage(String pageName) {
        super(pageName);
    }

    public static ReportPage getInstance(Bundle args) {
        ReportPage page = new ReportPage("体检报告");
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

        String report = this.getArguments().getString(REPORT_IMGS);
        // Example: "a.jpg;;b.jpg" splits into "a.jpg", "" and "b.jpg"; split drops trailing empty
        // pieces.
        String[] reportArr = report.split(";");
        imgs.addAll(Arrays.asList(reportArr));

        this.contentView = root.findViewById(R.id.content);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        String content = "";
        for (String img: imgs) {
            // Skips the empty pieces that a doubled or leading semicolon leaves.
            if (!TextUtils.equals(img, "")) {
                content += "<img src='"+ img +"' width='100%' style='display:block' />";
            }
        }

        // Sets RichText's cache directory before rendering.
        RichText.initCacheDir(getContext());
        RichText.fromHtml(content).bind(getContext())
                .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .autoFix(true)
                .into(this.contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RichText.clear(getContext());
    }
}
