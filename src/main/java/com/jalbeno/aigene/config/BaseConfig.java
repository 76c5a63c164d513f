/*
 * Holds static handles that pages share across the app: the QQ and WeChat SDK objects, permission
 * and status bar helpers, the root and tab delegates, a picker field, and separate loading and
 * toast controllers for the personal and merchant sides. Each setter writes one static field and
 * each getter reads it back, so values are null until some page sets them, and the last write
 * wins. Every setter returns null, so callers use them only for the side effect. It also reads and
 * deletes locally stored User rows by type through LitePal, and builds option and time pickers
 * with a shared colour scheme.
 */
package com.jalbeno.aigene.config;

import android.content.Context;
import android.graphics.Color;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.bean.PickerBean;
import com.jalbeno.aigene.db.User;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.AppPermission;
import com.jalbeno.library.util.AppStatusBarController;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class BaseConfig {

    /**
     * All fields are static and public, so any code can also assign them directly without going
     * through the setters.
     */
    public static Tencent tencent;
    public static AppPermission appPermission;
    public static IWXAPI wxAPI;//微信api
    public static Context tabContext;//个人Fragment Activity
    public static CommonDelegate tabDelegate;//个人Fragment
    public static CommonDelegate tabMerchantDelegate;//商家Fragment
    public static CommonDelegate rootDelegate;//根Fragment
    public static AppStatusBarController appStatusBarController;//状态栏控制器
    public static UILoading loading;//提示框控制器, 个人端
    public static UIToast toast;//提示框控制器, 个人端
    public static OptionsPickerView picker;//选择器
    public static UILoading merchantLoading;//提示框控制器, 商家端
    public static UIToast merchantToast;//提示框控制器, 商家端

    public static Tencent getTencent() {
        return tencent;
    }

    /**
     * Replaces the shared Tencent instance. It returns null rather than a BaseConfig instance.
     */
    public static BaseConfig setTencent(Tencent tencent) {
        BaseConfig.tencent = tencent;
        return null;
    }

    public static AppPermission getAppPermission() {
        return appPermission;
    }

    public static BaseConfig setAppPermission(AppPermission appPermission) {
        BaseConfig.appPermission = appPermission;
        return null;
    }

    public static IWXAPI getWxAPI() {
        return wxAPI;
    }

    public static BaseConfig setWxAPI(IWXAPI wxAPI) {
        BaseConfig.wxAPI = wxAPI;
        return null;
    }

    public static BaseConfig setTabContext(Context context){
        tabContext = context;
        return null;
    }
    public static Context getTabContext(){
        return tabContext;
    }
    public static BaseConfig setTabDelegate(CommonDelegate delegate){
        tabDelegate = delegate;
        return null;
    }
    public static CommonDelegate getTabDelegate(){
        return tabDelegate;
    }
    public static BaseConfig setTabMerchantDelegate(CommonDelegate delegate){
        tabMerchantDelegate = delegate;
        return null;
    }
    public static CommonDelegate getTabMerchantDelegate(){
        return tabMerchantDelegate;
    }
    public static BaseConfig setRootDelegate(CommonDelegate delegate){
        rootDelegate = delegate;
        return null;
    }
    public static CommonDelegate getRootDelegate(){
        return rootDelegate;
    }
    public static AppStatusBarController getAppStatusBarController() {
        return appStatusBarController;
    }

    public static BaseConfig setAppStatusBarController(AppStatusBarController appStatusBarController) {
        BaseConfig.appStatusBarController = appStatusBarController;
        return null;
    }

    public static UILoading getLoading() {
        return loading;
    }

    public static BaseConfig setLoading(UILoading loading) {
        BaseConfig.loading = loading;
        return null;
    }

    public static UIToast getToast() {
        return toast;
    }

    public static BaseConfig setToast(UIToast toast) {
        BaseConfig.toast = toast;
        return null;
    }

    /**
     * Queries LitePal for User rows whose type column equals the given number, passed as a string.
     * It returns the first row in the result list, or null when none match. AppPage reads type 2
     * as the stored merchant user.
     */
    public static User getUser(int type){
        List<User> list = LitePal.where("type = ?", String.valueOf(type)).find(User.class);
        if(list.size() > 0)
            return list.get(0);
        else return null;
    }

    /**
     * Deletes every stored User row of the given type. If no row matches, nothing is removed.
     */
    public static void cleanUser(int type){
        LitePal.deleteAll(User.class, "type = ?", String.valueOf(type));
    }

    /**
     * 初始化选择器
     */
    public static OptionsPickerView initOptionsPicker(Context context, ArrayList<PickerBean> arrayList, OnOptionsSelectListener selectListener){
        // Resolves the accent colour against a freshly created theme. It is used for the confirm
        // button, and the cancel button is gray.
        int color = context.getResources().getColor(R.color.colorAccent, context.getResources().newTheme());
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, selectListener)
                .setSubmitColor(color)
                .setCancelColor(Color.GRAY).build();
        // Loads a single-level option list. The method returns the built view without showing it.
        pickerView.setPicker(arrayList);
        return pickerView;
    }

    /**
     * 初始化时间选择器
     */
    public static TimePickerView initTimePicker(Context context, Calendar min_date, Calendar max_date, OnTimeSelectListener listener){
        int color = context.getResources().getColor(R.color.colorAccent, context.getResources().newTheme());
        // Uses the same colours as the option picker, and limits selectable dates to the range
        // from min_date to max_date.
        return new TimePickerBuilder(context, listener)
                .setSubmitColor(color)
                .setCancelColor(Color.GRAY).setRangDate(min_date, max_date).build();
    }
    /**
     * These are the merchant-side counterparts of the loading and toast controllers above, kept as
     * separate static fields.
     */
    public static UILoading getMerchantLoading() {
        return merchantLoading;
    }

    public static BaseConfig setMerchantLoading(UILoading merchantLoading) {
        BaseConfig.merchantLoading = merchantLoading;
        return null;
    }

    public static UIToast getMerchantToast() {
        return merchantToast;
    }

    public static BaseConfig setMerchantToast(UIToast merchantToast) {
        BaseConfig.merchantToast = merchantToast;
        return null;
    }
}
