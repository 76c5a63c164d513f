/*
 * Page with one text field, prefilled with a default value and showing a hint, that hands the
 * trimmed text to a callback and then closes. Empty input shows a toast. When isMobile is set, the
 * text must also pass MiscUtilTool.checkMobile, which receives the toast, before the callback
 * runs.
 */
package com.jalbeno.aigene.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;

public class CommonInput extends CommonBackDelegate {

    private String holder = "";
    private OnSubmit cb = null;
    /**
     * Stays false when the four-argument constructor is used.
     */
    private boolean isMobile = false;
    private String defaultValue = "";

    public CommonInput(String title, String holder,String defaultValue,OnSubmit cb) {
        super(title);
        this.holder = holder;
        this.cb = cb;
        this.defaultValue = defaultValue;
    }

    public CommonInput(String title, String holder,String defaultValue,boolean isMobile,OnSubmit cb) {
        super(title);
        this.holder = holder;
        this.cb = cb;
        this.isMobile = isMobile;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_input;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        UIToast toast = BaseConfig.getToast();

        EditText input = rootView.findViewById(R.id.inputView);
        input.setText(defaultValue);
        input.setHint(holder);
        TextView submit = rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so surrounding spaces are not passed on and input of only spaces counts
                // as empty.
                String content = input.getText().toString().trim();
                if(TextUtils.equals(content,""))
                {
                    toast.setMessage("输入不能为空");
                    toast.show();
                }
                else
                {
                    // A failed number check leaves the page open and does not call back.
                    if(isMobile && !MiscUtilTool.checkMobile(content,toast))
                    {

                    }
                    else
                    {
                        // The callback runs before pop and is not checked for null, so a callback
                        // must be given.
                        cb.submit(content);
                        pop();
                    }
                }

            }
        });
    }

    public interface OnSubmit
    {
        void submit(String content);
    }
}
