// Stand-in for XPopup's XPopup entry class (not served); written from this app's callers.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return new ConfirmPopupView(context, title, content, listener);
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            // Returns the view unchanged; XPopup's builder also attaches its own settings to the
            // popup.
            return popupView;
        }
    }
}
