/*
 * Holds a list of items for a flow layout and hands out items and count; subclasses build the view
 * for each position.
 */
package com.jalbeno.library.adaper;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FlowAdapter<T>
{
    private List<T> mList;

    public FlowAdapter(T[] items)
    {
        // The array is copied into a new list, while the list constructor keeps the caller's list
        // as given.
        mList = new ArrayList<>(Arrays.asList(items));
    }

    public FlowAdapter(List<T> items)
    {
        mList = items;
    }

    public abstract View getView(int position);

    public T getItem(int position)
    {
        return mList.get(position);
    }

    public int getCount()
    {
        // A null list counts as zero items.
        return mList == null ? 0 : mList.size();
    }
}
