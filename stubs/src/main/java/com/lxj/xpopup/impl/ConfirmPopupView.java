// Stand-in for XPopup's confirm popup (not served); written from this app's callers.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Title, content, and cancel / confirm buttons, built in code. Confirm closes the popup and then
 * calls the listener; cancel only closes it. Ids: android.R.id.title, message, button1 (confirm),
 * button2 (cancel).
 */
public class ConfirmPopupView extends BasePopupView {

    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener listener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        // An empty title still takes its row here, whereas XPopup hides the title view when the
        // title is empty.
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setText(content);
        contentView.setPadding(0, pad, 0, pad);
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first and then calls the listener, with no null check; XPopup calls the
                // listener first, only if one is set, and then closes.
                dismiss();
                listener.onConfirm();
            }
        });

        addView(box);
    }
}
