/*
 * Hosts the merchant area. It builds a loading dialog and a toast, publishes them and itself
 * through BaseConfig, and loads MerchantTab and MerchantTabBar into the tab and tabBar containers.
 * The scan button asks for storage and camera permissions, and only when all are granted does it
 * open ScanActivity through the root delegate with SCAN_REQUEST_CODE.
 */
package com.jalbeno.aigene.modules.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ScanActivity;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.List;

public class MerchantPage extends CommonDelegate {
    public static final int SCAN_REQUEST_CODE = 9999;

    private View tab_scan = null;

    private UIToast toast = BaseConfig.getToast();

    @Override
    public Object setLayout() {
        return R.layout.page_merchant_tab;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        UILoading loading = new UILoading.Builder(getContext())
                .setMessage("数据加载中")
                .build();
        UIToast merchantToast = UIToast.getInstance(getContext());

        // Registering must come before MerchantTabBar is constructed below, because that class
        // reads getTabMerchantDelegate in a field initializer.
        BaseConfig.setTabMerchantDelegate(this);
        BaseConfig.setMerchantLoading(loading);
        BaseConfig.setMerchantToast(merchantToast);

        // ZXingLibrary库初始化
        ZXingLibrary.initDisplayOpinion(getActivity().getApplicationContext());

        // Both children are attached once, on bind: MerchantTab holds the pages, and
        // MerchantTabBar holds the buttons that switch between them.
        getSupportDelegate().loadRootFragment(R.id.tab, new MerchantTab());
        getSupportDelegate().loadRootFragment(R.id.tabBar, new MerchantTabBar());

        // Captured here so the permission callback can launch the scanner from the root delegate.
        CommonDelegate delegate = BaseConfig.getRootDelegate();

        tab_scan = rootView.findViewById(R.id.tab_scan);
        tab_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage group and the explicit read, write and camera permissions are
                // requested together; hasPermission's all flag covers the whole set.
                String[] permissions = {Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA};

                XXPermissions.with(getSupportActivity())
                        .permission(Permission.Group.STORAGE, permissions)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                // Also called when only part was granted (noPermission then tells
                                // of the rest); the scanner opens only with all.
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(getSupportActivity(), ScanActivity.class);
                                // startActivityForResult is called on the root delegate, so the
                                // scan result comes back to that fragment's onActivityResult, not
                                // to this page's.
                                delegate.startActivityForResult(intent, SCAN_REQUEST_CODE);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                // Shown on any denial, whether or not never is set. It uses the
                                // toast built in onBindView, not the toast field.
                                merchantToast.setMessage("未获的相关权限，相关功能将无法使用");
                                merchantToast.show();
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
