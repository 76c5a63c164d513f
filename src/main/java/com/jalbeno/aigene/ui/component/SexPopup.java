/*
 * Bottom sheet with two choices and a close button. Tapping sex_gg reports 2 and sex_mm reports 1
 * through OnSelected; every tap, close included, dismisses the sheet.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.view.View;

import com.jalbeno.aigene.R;
import com.lxj.xpopup.core.BottomPopupView;

public class SexPopup extends BottomPopupView {
    private OnSelected cb = null;

    public SexPopup(Context context, OnSelected cb) {
        super(context);
        this.cb = cb;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        final View gg = findViewById(R.id.sex_gg);
        final View mm = findViewById(R.id.sex_mm);
        final View closeView = findViewById(R.id.close);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close matches neither branch, so it dismisses without calling cb; cb must be
                // non-null when either choice is tapped.
                if (view.getId() == gg.getId()) {
                    cb.selected(2);
                } else if (view.getId() == mm.getId()) {
                    cb.selected(1);
                }
                SexPopup.this.dismiss();
            }
        };

        gg.setOnClickListener(listener);
        mm.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.com_sex_select;
    }

    public interface OnSelected {
        void selected(int sex);
    }
}
