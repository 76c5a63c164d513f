// Stand-in for BaseRecyclerViewAdapterHelper 2.x entity.MultiItemEntity (not served); written from this app's callers.
package com.chad.library.adapter.base.entity;

/**
 * A list item that tells BaseMultiItemQuickAdapter which row type (and so which layout) it uses.
 */
public interface MultiItemEntity {
    int getItemType();
}
