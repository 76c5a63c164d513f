/*
 * Form that attaches a named report with images to one order goods row, which is passed in as JSON
 * under INFO. The name and remark are edited in CommonInput pages, whose submit callbacks write
 * nameValue and remarkValue and their labels. The images live in imgList behind an UploadAdapter,
 * with a placeholder as the first entry. The save action checks for a user, a non-empty name and
 * at least one real image. It then sends order_goods_id, name, memo and the image paths joined by
 * ";" to order_goods_report_add, and closes the form on success.
 */
package com.jalbeno.aigene.modules.merchant.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.UploadAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class UploadReport extends CommonBackDelegate {
    /**
     * Argument key whose value must be a JSON object string containing order_goods_id and
     * order_sn, as ReportOrderListPage builds it from a tapped row.
     */
    public static final String INFO = "info";
    
    private JSONObject info = null;

    private View name = null;
    private TextView nameText = null;
    /**
     * Starts empty, so saving is refused until a name has been submitted through the name editor.
     */
    private String nameValue = "";

    private TextView orderSn = null;
    private String orderSnValue = "";
    
    private View remark = null;
    private TextView remarkText = null;
    /**
     * Sent as memo. It may stay empty, since the save action does not check it.
     */
    private String remarkValue = "";
    
    private AppPage rootPage = (AppPage) BaseConfig.getRootDelegate();
    private UILoading loading = BaseConfig.getLoading();
    private UIToast toast = BaseConfig.getToast();

    private RecyclerView uploadList = null;
    /**
     * Index 0 holds the placeholder added in onBindView. Real images follow it, each with its path
     * under "img".
     */
    private ArrayList<JSONObject> imgList = new ArrayList();
    private UploadAdapter adapter = null;


    public UploadReport(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_upload_report;
    }

    public static final UploadReport getInstance(Bundle args) {
        UploadReport delegate = new UploadReport("上传报告");
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState,@NonNull View view) {
        super.onBindView(savedInstanceState,view);

        // getArguments must carry an INFO string. The parsed object is read again for order_sn
        // below and for order_goods_id on save.
        info = JSON.parseObject(getArguments().getString(INFO));

        // 添加按钮
        this.setActionView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = BaseConfig.getUser(2);
                // With no logged-in user the save press does nothing and shows no message.
                if (user == null) {
                    return;
                }
                // Only the exact empty string is refused here, so a name made only of spaces
                // passes.
                if (TextUtils.equals(nameValue, "")) {
                    toast.setMessage("报告名称不能为空");
                    toast.show();
                    return;
                }

                // 第一项为上传占位项
                int imgSize = imgList.size();
                // Example: an imgList of size 1 holds only the placeholder and is refused, while
                // size 3 sends two images.
                if (imgSize == 1) {
                    toast.setMessage("必须上传至少一张报告图片");
                    toast.show();
                    return;
                }

                // Both response callbacks dismiss the overlay shown here.
                loading.show();

                RequestParams params = new RequestParams();
                params.put("user_id",user.getUserId());
                params.put("log_id",user.getLogId());
                params.put("order_goods_id",info.getString("order_goods_id"));
                params.put("name",nameValue);
                params.put("memo",remarkValue);

                // The placeholder has no slot: the loop starts at 1 to skip it, and image i of
                // imgList goes to slot i - 1.
                String[] imgs = new String[imgSize - 1];
                for (int i = 1; i < imgSize; i++) {
                    JSONObject item = imgList.get(i);
                    imgs[i - 1] = item.getString("img");
                }
                
                // Example: paths a.jpg and b.jpg at imgList positions 1 and 2 give imgs as
                // a.jpg;b.jpg.
                params.put("imgs", StringUtils.join(imgs, ";"));
                Http.get("https://shop.example/api/Userssupplier/order_goods_report_add", params, new Response(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        loading.dismiss();
                        toast.setMessage(response.getString("msg"));
                        toast.show();

                        // The form closes only on success. On failure it stays open with the
                        // entered values kept. A form already left has nothing to close.
                        if (!isAdded()) {
                            return;
                        }
                        pop();
                    }

                    @Override
                    public void onFail() {
                        // On failure only the overlay is hidden, and no toast is shown from here.
                        loading.dismiss();
                    }
                }));
            }
        });

        // One listener serves both rows and tells them apart by view id. name and remark are
        // assigned below, before the listener is attached to them, so they are set by the time any
        // click arrives.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == name.getId()) {
                    // The editor opens prefilled with the current value. Its submit updates both
                    // the stored value that save sends and the text shown on the form.
                    rootPage.start(new CommonInput("编辑报告名称", "请输入报告名称", nameValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            nameValue = text;
                            nameText.setText(text);
                        }
                    }));
                } else if (view.getId() == remark.getId()) {
                    rootPage.start(new CommonInput("编辑备注", "请输入备注信息", remarkValue, new CommonInput.OnSubmit() {
                        @Override
                        public void submit(String text) {
                            remarkValue = text;
                            remarkText.setText(text);
                        }
                    }));
                }
            }
        };

        // 按钮事件
        this.name = view.findViewById(R.id.name);
        nameText = view.findViewById(R.id.nameText);
        name.setOnClickListener(listener);

        orderSn = view.findViewById(R.id.orderSn);
        // order_sn is only displayed. The save request identifies the row by order_goods_id.
        orderSnValue = info.getString("order_sn");
        orderSn.setText(orderSnValue);

        this.remark = view.findViewById(R.id.remark);
        remarkText = view.findViewById(R.id.remarkText);
        remark.setOnClickListener(listener);

        

        // 初始化UI
        // 实例化
        imgList.add(JSONObject.parseObject("{type: 1}"));

        // The placeholder has already been added when the adapter is created, so the list opens
        // showing it as its first item.
        uploadList = view.findViewById(R.id.uploadList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        uploadList.setLayoutManager(linearLayoutManager);
        // imgList is handed to the adapter along with the hosting activity and this page. Any
        // entries after the placeholder are what the save action reads as images.
        adapter = new UploadAdapter(R.layout.com_upload, imgList, getSupportActivity(), this);
        uploadList.setAdapter(adapter);
    }


}
