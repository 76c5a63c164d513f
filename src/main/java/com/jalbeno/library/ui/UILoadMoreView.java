package com.jalbeno.library.ui;

import com.jalbeno.library.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * List footer with three states: loading, failed (tap to retry) and no more data.
 */
public class UILoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three view ids below must all exist in this layout, one for each footer state.
        return R.layout.ui_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.uiLoadMoreLoading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.uiLoadMoreFail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.uiLoadMoreEnd;
    }
}
