// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter (not served); written from this app's callers.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list: each item is inflated from layoutResId and bound by convert().
 * Adapter positions 0..size-1 are the data items. After them comes the load-more footer (when a
 * load-more listener and view are set and there is data); with no data the empty view is the only
 * row (when set). Binding the footer asks the listener for the next page, until loadMoreEnd(); after
 * loadMoreFail() it asks again only when the footer is tapped.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_LOAD_MORE = 0x10000222;
    private static final int TYPE_EMPTY = 0x10000555;

    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private RecyclerView recyclerView;
    private int emptyLayoutResId = 0;
    private boolean loadMorePosted = false;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list is kept as given in this stub, so getItemCount() then throws.
        // BaseQuickAdapter 2.x puts an empty list in place of null.
        this.data = data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * The adapter takes this list as its data (no copy) and load-more starts over.
     */
    public void setNewData(List<T> data) {
        // As in the constructor, null is not replaced by an empty list here, unlike
        // BaseQuickAdapter 2.x.
        this.data = data;
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreEnd(false);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        notifyDataSetChanged();
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId) {
        // This stub accepts an empty view before any RecyclerView is bound. BaseQuickAdapter 2.x
        // throws unless bindToRecyclerView() came first.
        this.emptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /**
     * The page asked for has arrived; the footer asks again the next time it is shown.
     */
    public void loadMoreComplete() {
        setLoadMoreEnd(false);
    }

    /**
     * There are no more pages: the footer shows its end view and asks for nothing.
     */
    public void loadMoreEnd() {
        setLoadMoreEnd(true);
    }

    /**
     * The page asked for did not come: the footer shows its fail view and asks again when tapped.
     */
    public void loadMoreFail() {
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.setLoadMoreFail(true);
        if (hasLoadMore() && !data.isEmpty()) {
            notifyItemChanged(data.size());
        }
    }

    private void setLoadMoreEnd(boolean end) {
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.setLoadMoreEnd(end);
        if (hasLoadMore() && !data.isEmpty()) {
            notifyItemChanged(data.size());
        }
    }

    private boolean hasLoadMore() {
        return loadMoreListener != null && loadMoreView != null;
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()) {
            return emptyLayoutResId != 0 ? 1 : 0;
        }
        return data.size() + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        if (position == data.size()) {
            return TYPE_LOAD_MORE;
        }
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_LOAD_MORE) {
            view = loadMoreView.inflate(parent);
        } else {
            int layout = viewType == TYPE_EMPTY ? emptyLayoutResId : getLayoutId(viewType);
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_EMPTY) {
            return;
        }
        if (viewType == TYPE_LOAD_MORE) {
            loadMoreView.convert(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreView.isLoadMoreFail()) {
                        loadMoreView.setLoadMoreFail(false);
                        notifyItemChanged(data.size());
                    }
                }
            });
            requestLoadMore(holder.itemView);
            return;
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                    }
                }
            });
        }
        convert(holder, data.get(position));
    }

    /**
     * The footer is being shown: ask for the next page once the current layout pass is over.
     */
    private void requestLoadMore(View footer) {
        if (loadMorePosted || loadMoreView.isLoadMoreEnd() || loadMoreView.isLoadMoreFail()) {
            return;
        }
        loadMorePosted = true;
        View poster = recyclerView != null ? recyclerView : footer;
        poster.post(new Runnable() {
            @Override
            public void run() {
                loadMorePosted = false;
                if (loadMoreListener != null && !loadMoreView.isLoadMoreEnd() && !loadMoreView.isLoadMoreFail()) {
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
