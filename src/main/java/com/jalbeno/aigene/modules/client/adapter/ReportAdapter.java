/*
 * Lists uploaded reports, one JSON item per row, with numbered and labelled text for the order
 * number, report name and upload time.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ReportAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

  private Context context = BaseConfig.getTabContext();
  private CommonDelegate delegate = BaseConfig.getTabDelegate();

  public ReportAdapter(int layoutResId, @Nullable List<JSONObject> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {

    // Prefixes are "编号：" (number) and "报告上传时间：" (report upload time); missing keys render as
    // "null".
    helper.setText(R.id.sn, "编号：" + item.getString("order_sn"));
    helper.setText(R.id.name, item.getString("name"));
    helper.setText(R.id.time, "报告上传时间：" + item.getString("add_time"));

  }
}
