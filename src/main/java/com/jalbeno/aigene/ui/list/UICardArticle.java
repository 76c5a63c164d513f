/*
 * Inflates an article card layout into itself. initCard then resizes the inner card to the screen
 * width less 15dp on each side, with a height at a 426:1043 ratio of that width.
 */
package com.jalbeno.aigene.ui.list;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbeno.aigene.R;
import com.jalbeno.library.util.MiscUtilTool;

public class UICardArticle extends ConstraintLayout {

    private Context context = null;

    public UICardArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ui_card_article,this);
    }

    void initCard()
    {
        Point point = MiscUtilTool.getScreenSize(context);
        int dp15 = MiscUtilTool.dp2px(context,15);
        int articleWidth = point.x - dp15*2;
        // Multiplying before dividing keeps precision: a 1080 px screen at 45 px per 15dp gives
        // width 990 and height 990*426/1043 = 404.
        int articleHeight = articleWidth*426/1043;
        ConstraintLayout articleContentView = findViewById(R.id.ui_card_article);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) articleContentView.getLayoutParams();
        params.width = articleWidth;
        params.height = articleHeight;
        articleContentView.setLayoutParams(params);
    }
}
