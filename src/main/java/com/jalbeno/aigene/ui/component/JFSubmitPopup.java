/*
 * Bottom sheet that shows the jf string inside a fixed sentence in jf_value and needJf unchanged
 * in jf_use_value, both exactly as passed to the constructor. Pressing submit calls
 * OnSubmit.submit and then dismisses the sheet; pressing close only dismisses it. No values are
 * checked or computed here, so the caller decides what the two strings hold.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.lxj.xpopup.core.BottomPopupView;

public class JFSubmitPopup extends BottomPopupView {
    private String jf;
    private String needJf;
    private OnSubmit cb;

    public JFSubmitPopup(Context context, String jf, String needJf, OnSubmit cb) {
        super(context);

        this.jf = jf;
        this.needJf = needJf;
        this.cb = cb;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView jfView = findViewById(R.id.jf_value);
        jfView.setText("您目前共有" + this.jf + "积分");
        TextView needJfView = findViewById(R.id.jf_use_value);
        needJfView.setText(this.needJf);

        View closeView = findViewById(R.id.close);
        final View submit = findViewById(R.id.submit);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both views share this listener. dismiss runs for either one, after the callback
                // when submit was tapped, so submit must not rely on the sheet still being shown.
                if (submit.getId() == view.getId()) {
                    cb.submit();
                }

                JFSubmitPopup.this.dismiss();
            }
        };

        closeView.setOnClickListener(listener);
        submit.setOnClickListener(listener);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.com_jf_order;
    }

    public interface OnSubmit {
        void submit();
    }
}
