/*
 * Base for drop-down tab lists: BaseQuickAdapter binds DropDownTabItemBean rows, and subclasses
 * fill each row of the layout passed in.
 */
package com.jalbeno.library.adaper;

import com.jalbeno.library.bean.DropDownTabItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public abstract class UIDropDownTabListAdapter extends BaseQuickAdapter<DropDownTabItemBean, BaseViewHolder> {

    public UIDropDownTabListAdapter(int layoutResId, ArrayList<DropDownTabItemBean> data) {
        super(layoutResId, data);
    }
}
