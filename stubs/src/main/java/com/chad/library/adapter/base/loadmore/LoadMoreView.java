// Stand-in for BaseRecyclerViewAdapterHelper 2.x loadmore.LoadMoreView (not served); written from this app's callers.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer: a layout with a "loading" child, a "fail" child and an "end" child.
 * Subclasses name the layout and the ids; the adapter inflates and binds it.
 */
public abstract class LoadMoreView {

    private boolean loadMoreEnd = false;
    private boolean loadMoreFail = false;

    public void setLoadMoreEnd(boolean loadMoreEnd) {
        this.loadMoreEnd = loadMoreEnd;
        this.loadMoreFail = false;
    }

    public void setLoadMoreFail(boolean loadMoreFail) {
        this.loadMoreFail = loadMoreFail;
    }

    public boolean isLoadMoreFail() {
        return loadMoreFail;
    }

    public boolean isLoadMoreEnd() {
        return loadMoreEnd;
    }

    public View inflate(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /**
     * Shows the end view once loading has ended, the fail view after a failed page, the loading
     * view otherwise.
     */
    public void convert(BaseViewHolder holder) {
        setVisible(holder, getLoadingViewId(), !loadMoreEnd && !loadMoreFail);
        setVisible(holder, getLoadFailViewId(), loadMoreFail);
        setVisible(holder, getLoadEndViewId(), loadMoreEnd);
    }

    private void setVisible(BaseViewHolder holder, int viewId, boolean visible) {
        View view = holder.getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
