/*
 * Wraps the XXPermissions library for one activity. requestPermission asks for the given
 * permission groups and turns the library's result into callback calls and toast messages, and on
 * denial it opens the app's permission settings. The checkHasPermission overloads take arrays of
 * groups, plain names or a list, and each asks the library about the same activity.
 */
package com.jalbeno.library.util;

import android.app.Activity;

import com.jalbeno.library.ui.UIToast;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class AppPermission {
    private Activity activity;
    public UIToast toast;

    public interface PermissionCallback {
        // 给予全部权限
        void getAllPermission();
        // 给予部分权限
        void getPartPermission();
    }

    /**
     * Creates a new instance on every call rather than reusing one.
     */
    public static AppPermission getInstance(Activity activity, UIToast toast) {
        return new AppPermission(activity, toast);
    }

    public AppPermission(Activity activity, UIToast toast) {
        this.activity = activity;
        this.toast = toast;
    }

    public void requestPermission(PermissionCallback callback, String[]... permissions) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // When only some permissions were granted, the user sees a toast before
                        // getPartPermission runs.
                        if (all) {
                            callback.getAllPermission();
                        } else {
                            toast.setMessage("请确保应用具有足够权限").show();
                            callback.getPartPermission();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // The toast text depends on the library's quick flag; either way the
                        // settings page is opened next, and neither callback method runs on this
                        // path.
                        if(quick) {
                            toast.setMessage("您已拒绝授权，请手动设置开启应用权限").show();
                        } else {
                            toast.setMessage("开启应用权限失败").show();
                        }

                        XXPermissions.gotoPermissionSettings(activity);
                    }
                });
    }

    public boolean checkHasPermission(String[]... permissions) {
        return XXPermissions.isHasPermission(activity, permissions);
    }

    public boolean checkHasPermission(String... permissions) {
        return XXPermissions.isHasPermission(activity, permissions);
    }

    public boolean checkHasPermission(List<String> permissions) {
        return XXPermissions.isHasPermission(activity, permissions);
    }

    public void gotoPermissionSettings() {
        XXPermissions.gotoPermissionSettings(activity);
    }
}
