/*
 * Loads a province/city/area list from a JSON asset and turns it into a three-level option picker
 * that reports the chosen names through PickerCallback. The constructor posts MSG_LOAD_DATA to the
 * handler. The handler starts a worker thread that parses the asset and fills three index-aligned
 * lists, and that thread posts MSG_LOAD_SUCCESS. The handler then builds the picker. show and
 * setDefault do nothing until that build has happened, so calls made right after construction are
 * silently dropped.
 */
package com.jalbeno.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.library.R;
import com.jalbeno.library.bean.CityJsonBean;
import com.jalbeno.library.util.MiscUtilTool;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class UICityPicker {

    /**
     * Parsed province beans, which after loading is the same list object as jsonBean; index i here
     * matches index i in options2Items and options3Items.
     */
    private List<CityJsonBean> options1Items = new ArrayList<>();

    /**
     * For each province index, the city names in JSON order, e.g. options2Items.get(2).get(0) is
     * the first city of the third province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Area names indexed [province][city], aligned with options2Items.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private OptionsPickerView pvOptions;

    private Context context;
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private PickerCallback callback;

    private ArrayList<CityJsonBean> jsonBean = new ArrayList<>();

    public interface PickerCallback {
        void onChanged(String provinceName, String cityName, String areaName);
    }

    public UICityPicker(Context context, PickerCallback callback) {
        this.context = context;
        this.callback = callback;
        // Loading starts at once; pvOptions stays null until MSG_LOAD_SUCCESS has been handled.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    public void show() {
        if (pvOptions != null) {
            pvOptions.show();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread
     * constructing this object; getPicker runs there, while parsing runs on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Without this guard a second MSG_LOAD_DATA would parse again and append
                    // duplicate rows to options2Items and options3Items.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();

                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    getPicker();
                    break;
            }
        }
    };

    public void getPicker() {

        pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picker reports indexes only, so names are looked up in the aligned lists; an
                // empty province list yields "" instead of an index error.
                String provinceName = options1Items.size() > 0
                        ? options1Items.get(options1).getPickerViewText() : "";

                // A province with no cities gives options2Items.get(options1) of size 0, so
                // cityName becomes "".
                String cityName = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0
                        ? options2Items.get(options1).get(option2) : "";

                // Guards both the province's city list and the chosen city's area list, e.g. a
                // city with an empty area array yields "".
                String areaName = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(option2).size() > 0
                        ? options3Items.get(options1).get(option2).get(options3) : "";

                callback.onChanged(provinceName, cityName, areaName);
            }
        })
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(16)
                .setTitleSize(18)
                .setSubmitColor(context.getResources().getColor(R.color.colorPrimary))
                .setCancelColor(context.getResources().getColor(R.color.black))
                .build();

        // The picker relies on the alignment built in initJsonData: options2Items.get(i) holds the
        // cities of options1Items.get(i).
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }

    private void initJsonData() {//解析数据

        String JsonData = MiscUtilTool.getJson(context, "province.json");//获取assets目录下的json文件数据

        // Both fields point to the same parsed list, so setDefault searches exactly the rows the
        // picker shows.
        options1Items = jsonBean = parseData(JsonData);

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）


            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }

        //发送数据已完成的消息
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    public static ArrayList<CityJsonBean> parseData(String result) {
        return (ArrayList<CityJsonBean>) JSONObject.parseArray(result, CityJsonBean.class);
    }

    /**
     * Removes queued messages, so a pending MSG_LOAD_SUCCESS no longer builds the picker; it does
     * not stop a parse already running.
     */
    public void destory() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Matches names level by level and keeps 0 for any level that is not found. For example, if
     * the province matches at 3 and the city is not found, the selection is (3, 0, 0). The loops
     * do not break, so with duplicate names the last match wins.
     */
    public void setDefault(String provinceName, String cityName, String areaName) {
        if (pvOptions != null) {
            int[] defaultOption = new int[]{0, 0, 0};
            int size = jsonBean.size();
            for (int i = 0; i < size; i++) {
                // This local shadows the field; this.jsonBean is the full province list.
                CityJsonBean jsonBean = this.jsonBean.get(i);
                if (TextUtils.equals(jsonBean.getName(), provinceName)) {
                    defaultOption[0] = i;

                    ArrayList<CityJsonBean.CityBean> cityList = jsonBean.getCityList();
                    int length = cityList.size();
                    for (int j = 0; j < length; j++) {
                        CityJsonBean.CityBean cityBean = cityList.get(j);
                        if (TextUtils.equals(cityBean.getName(), cityName)) {
                            defaultOption[1] = j;

                            ArrayList<String> area = cityBean.getArea();
                            int len = area.size();
                            for (int k = 0; k < len; k++) {
                                String areaItem = area.get(k);
                                if (TextUtils.equals(areaName, areaItem)) {
                                    defaultOption[2] = k;
                                }
                            }

                        }
                    }
                }
            }

            // Reached only when pvOptions exists, so a default set before loading finishes is
            // lost.
            pvOptions.setSelectOptions(defaultOption[0], defaultOption[1], defaultOption[2]);
        }
    }
}
