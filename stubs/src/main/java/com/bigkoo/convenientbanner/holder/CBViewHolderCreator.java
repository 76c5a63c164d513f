// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): makes the holder of one banner page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    /** Wraps a page view inflated from getLayoutId(). */
    Holder createHolder(View itemView);

    int getLayoutId();
}
