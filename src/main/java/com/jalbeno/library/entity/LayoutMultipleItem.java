package com.jalbeno.library.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a multi-type list: the item type picks the row layout and data is whatever that
 * row type reads (a list, a JSONObject, a map, a flag or null); the adapter casts it.
 */
public class LayoutMultipleItem implements MultiItemEntity {

    /**
     * Must be one of the types the adapter registers with addItemType.
     */
    private int itemType;

    private Object data;

    public LayoutMultipleItem(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }
}
