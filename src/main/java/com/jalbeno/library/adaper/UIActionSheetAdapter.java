/*
 * Base for action sheet option lists: BaseQuickAdapter binds ActionSheetBean rows, and subclasses
 * fill each row of the given layout.
 */
package com.jalbeno.library.adaper;

import com.jalbeno.library.bean.ActionSheetBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * ActionSheet 选项列表Adapter
 */
public abstract class UIActionSheetAdapter extends BaseQuickAdapter<ActionSheetBean, BaseViewHolder> {

    /**
     * The list becomes the adapter's data.
     */
    public UIActionSheetAdapter(int layoutResId, ArrayList<ActionSheetBean> data) {

        super(layoutResId, data);
    }
}
