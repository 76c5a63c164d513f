/*
 * Hosts a city picker in its own activity and hands the chosen city name back as an activity
 * result. onBindView builds the picker with four fixed hot cities and a listener, and
 * onLazyInitView then shows it. Picking a city sets RESULT_CODE with the name under the "city"
 * extra and finishes the activity; cancelling just finishes it. Asking for the current location
 * runs getLocation, a one-shot AMap location whose province and city are fed back into the picker.
 */
package com.jalbeno.aigene.modules.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UIToast;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickerPage extends CommonDelegate {

    public static final int REQUEST_CODE = 99;
    /**
     * Result code set together with the "city" extra when a city is picked.
     */
    public static final int RESULT_CODE = 999;

    private CityPicker cityPicker;

    /**
     * Replaced by a new client on every getLocation call; the listener reads this field to stop
     * the client once a fix arrives.
     */
    public static AMapLocationClient mLocationClient = null;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the page also finishes the activity that hosts it.
        this.getSupportActivity().finish();
    }

    @Override
    public Object setLayout() {
        return R.layout.city_picker;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        // Each hot city gets a name, a province and an empty third field.
        List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("宁波", "浙江", ""));
        hotCities.add(new HotCity("北京", "北京", ""));
        hotCities.add(new HotCity("上海", "上海", ""));
        hotCities.add(new HotCity("杭州", "直降", ""));

        cityPicker = CityPicker.from(this)
                .enableAnimation(false)
                .setHotCities(hotCities)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        String cityName = data.getName();

                        Intent intent = new Intent();
                        intent.putExtra("city", cityName);
                        getActivity().setResult(RESULT_CODE, intent);
                        getSupportActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                        getSupportActivity().finish();
                    }

                    @Override
                    public void onLocate() {
                        CityPickerPage.getLocation(getContext(), new LocationCallback() {
                            @Override
                            public void onSuccess(String province, String city) {
                                // Falls back to the province when the city is empty: with city ""
                                // and province P, the located city is named P.
                                String cityName = TextUtils.equals(city, "") ? province : city;

                                cityPicker.locateComplete(new LocatedCity(cityName, province, ""), LocateState.SUCCESS);
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }
                });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Runs after onBindView, so cityPicker is already built here.
        cityPicker.show();
    }

    /**
     * Starts one asynchronous location request. Results arrive later on the listener, not before
     * this method returns. On success the callback gets province and city; on an error it gets
     * onFail after a toast shows the error text.
     */
    public static void getLocation(Context context, final LocationCallback callback) {
        final UIToast toast = BaseConfig.getToast();

        mLocationClient = new AMapLocationClient(context);
        //异步获取定位结果
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result triggers neither callback.
                if (amapLocation != null) {
                    // Error code 0 marks a valid fix.
                    if (amapLocation.getErrorCode() == 0) {
                        // Stops the client before reporting, so no further updates follow.
                        mLocationClient.stopLocation();

                        callback.onSuccess(amapLocation.getProvince(), amapLocation.getCity());
                    } else {
                        //定位失败时，显示错误信息
                        toast.setMessage(amapLocation.getErrorInfo());
                        toast.show();

                        callback.onFail();
                    }
                }
            }
        };
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Receives the outcome of getLocation; one method is called for each non-null result.
     */
    public interface LocationCallback {
        void onSuccess(String province, String city);

        void onFail();
    }
}
