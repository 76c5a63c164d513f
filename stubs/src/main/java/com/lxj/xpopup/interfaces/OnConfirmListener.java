// Stand-in for XPopup interfaces.OnConfirmListener (not served); written from this app's callers.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
