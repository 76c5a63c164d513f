/*
 * Loading dialog whose Builder gathers a message and two cancel flags. build inflates the
 * ui_loading layout into a dialog with the loadingDialog style and returns it unshown, as the
 * existing note says.
 */
package com.jalbeno.library.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.library.R;

public class UILoading extends Dialog {

    public UILoading(Context context) {
        super(context);
    }

    public UILoading(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UILoading(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * d.show() 或 d.dismiss() 来进行显示和关闭该dialog
     */
    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults: the message is shown, the back key cancels, and touching outside does not.
         */
        private boolean isShowMessage = true;
        private boolean isCancel = true;
        private boolean isMaskCancel = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置dialog的消息的提示语
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置是否显示消息提示语
         */
        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 设置是否可以按返回键取消
         */
        public Builder setCancel(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        /**
         * 设置触摸dialog外围是否可以取消
         */
        public Builder setMaskCancel(boolean isMaskCancel) {
            this.isMaskCancel = isMaskCancel;
            return this;
        }

        @SuppressLint("InflateParams")
        public UILoading build() {
            //get the LayoutInflater
            LayoutInflater inflater = LayoutInflater.from(context);
            // Null root because setContentView below supplies the parent, which is what the
            // InflateParams suppression covers.
            View layout = inflater.inflate(R.layout.ui_loading, null);
            UILoading d = new UILoading(context, R.style.loadingDialog);
            TextView msgText = layout.findViewById(R.id.uiLoadingText);
            if (this.isShowMessage) {
                // If setMessage was never called, message is null and TextView shows empty text.
                msgText.setText(message);
            } else {
                // GONE also removes the text's space from the layout.
                msgText.setVisibility(View.GONE);
            }
            d.setContentView(layout);
            // Order matters: Dialog.setCanceledOnTouchOutside(true) also makes the dialog
            // cancelable, so isMaskCancel true overrides isCancel false.
            d.setCancelable(this.isCancel);
            d.setCanceledOnTouchOutside(this.isMaskCancel);
            return d;
        }
    }

}
