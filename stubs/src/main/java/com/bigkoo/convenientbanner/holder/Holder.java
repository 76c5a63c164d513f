// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): the view holder of one banner page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    /** Calls initView(itemView) from here, before a subclass constructor has set its own fields. */
    public Holder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    /** Shows one item of the banner's list in this page. */
    public abstract void updateUI(T data);
}
