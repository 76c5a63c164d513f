/*
 * Base for pages that get a header bar built in code on top of their own layout. The header is a
 * 50dp strip in the primary colour, with a back icon that pops the page and a bold title centred
 * in it. onBindView builds the header, so subclasses that override it call super first.
 * setActionView adds a text or icon action at the right end, but it needs headerLayout, so it
 * returns without effect until initHeader has run.
 */
package com.jalbeno.aigene.ui.page;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbeno.aigene.R;
import com.jalbeno.library.delegate.BaseDelegate;
import com.jalbeno.library.util.MiscUtilTool;
import com.bumptech.glide.Glide;

public abstract class CommonBackDelegate extends BaseDelegate {

    private String title = "";
    private ConstraintLayout headerLayout = null;

    public CommonBackDelegate(String title)
    {
        this.title = title;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        initHeader(rootView);
    }

    public void initHeader(View v)
    {
        Resources.Theme theme = getResources().newTheme();
        int headerHeight = MiscUtilTool.dp2px(getContext(),50);
        // getRootView returns the topmost ancestor of the passed view at this moment, and the cast
        // throws unless that ancestor is a ConstraintLayout. The header is appended as its last
        // child, so it draws above the earlier children.
        ConstraintLayout rootLayout = (ConstraintLayout) v.getRootView();
        headerLayout = new ConstraintLayout(getContext());
        rootLayout.addView(headerLayout);
        // addView without parameters gives the child the parent's default
        // ConstraintLayout.LayoutParams. That is why each view here is added before its parameters
        // are read, edited and written back.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headerLayout.getLayoutParams();
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        params.height = headerHeight;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        int padding = MiscUtilTool.dp2px(getContext(),10);
        headerLayout.setPadding(padding,0,padding,0);
        headerLayout.setLayoutParams(params);
        // colorPrimary, and later black and transparent, are read through a fresh theme created
        // from the page's resources.
        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary,theme));

        // A full-size transparent child added first, so it lies beneath the icon and the title.
        ConstraintLayout columnV = new ConstraintLayout(getContext());
        headerLayout.addView(columnV);
        ConstraintLayout.LayoutParams columnVP = (ConstraintLayout.LayoutParams) columnV.getLayoutParams();
        columnVP.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        columnVP.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        columnV.setLayoutParams(columnVP);
        columnV.setBackgroundColor(getResources().getColor(R.color.transparent,theme));
        // Any click listener makes the header clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //触发頭部
            }
        });

        ImageView backIconView = new ImageView(getContext());
        headerLayout.addView(backIconView);
        backIconView.setId(R.id.uiBackIcon);
        ConstraintLayout.LayoutParams backIconP = (ConstraintLayout.LayoutParams) backIconView.getLayoutParams();
        int backHW = MiscUtilTool.dp2px(getContext(),24);
        backIconP.width = backHW;
        backIconP.height = backHW;
        // Constrained to the top, bottom and left of the header, so it is vertically centred and
        // sits 10dp in from the edge because of the header's padding.
        backIconP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        backIconP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        backIconP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        backIconView.setLayoutParams(backIconP);
        Glide.with(getContext()).load(getResources().getDrawable(R.mipmap.back_icon,theme)).into(backIconView);
        backIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        TextView titleView = new TextView(getContext());
        headerLayout.addView(titleView);
        ConstraintLayout.LayoutParams titleP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        titleP.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        titleP.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        // Constraining all four sides with a wrap-content size centres the title in the header,
        // independent of the back icon.
        titleP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        titleP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        titleP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        titleP.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        titleView.setLayoutParams(titleP);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.black,theme));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Adds a right-aligned 14sp text action. Each call adds another view, and a null listener
     * leaves the text with no click handler.
     */
    public void setActionView(String message,View.OnClickListener OCL)
    {
        if(headerLayout == null)
        {
            return;
        }
        TextView actionView = new TextView(getContext());
        headerLayout.addView(actionView);
        actionView.setId(R.id.uiActions);
        ConstraintLayout.LayoutParams actionP = (ConstraintLayout.LayoutParams) actionView.getLayoutParams();
        actionP.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        actionP.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        actionP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        actionP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        actionP.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        actionView.setLayoutParams(actionP);
        actionView.setText(message);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        if(OCL != null)
        {
            actionView.setOnClickListener(OCL);
        }
    }

    /**
     * Icon variant: a 20dp image loaded with Glide from the drawable id. Its right margin keeps it
     * 10dp further in than the header's 10dp padding alone.
     */
    public void setActionView(int drawable,View.OnClickListener OCL)
    {
        if(headerLayout == null)
        {
            return;
        }
        ImageView actionView = new ImageView(getContext());
        headerLayout.addView(actionView);
        actionView.setId(R.id.uiActions);
        int dp20 = MiscUtilTool.dp2px(getContext(),20);
        ConstraintLayout.LayoutParams actionP = (ConstraintLayout.LayoutParams) actionView.getLayoutParams();
        actionP.width = dp20;
        actionP.height = dp20;
        actionP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        actionP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        actionP.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        int dp10 = MiscUtilTool.dp2px(getContext(),10);
        actionP.setMargins(0,0,dp10,0);
        actionView.setLayoutParams(actionP);
        Glide.with(getContext()).load(getResources().getDrawable(drawable,getResources().newTheme())).into(actionView);
        if(OCL != null)
        {
            actionView.setOnClickListener(OCL);
        }
    }



}
