// Stand-in for CityPicker (com.zaaach.citypicker): a dialog listing the located city and the hot cities.
// Row 0 is the located city (tap to locate, or to pick it once located); rows 1..n are the hot cities.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {

    private final Fragment fragment;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private LocatedCity locatedCity;
    private int locateState = LocateState.FAILURE;
    private Dialog dialog;
    private TextView locateRow;

    private CityPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static CityPicker from(Fragment fragment) {
        return new CityPicker(fragment);
    }

    /** The dialog is shown without animation either way. */
    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike the real CityPicker, whose dialog also lists every city from its built-in data with a
     * search box and a letter index, this stub offers only the located city and the hot cities.
     */
    public void show() {
        Context context = fragment.requireActivity();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        list.addView(row(context, "当前定位", false));
        locateRow = row(context, "", true);
        locateRow.setOnClickListener(v -> {
            if (locateState == LocateState.SUCCESS) {
                pick(0, locatedCity);
            } else {
                locateComplete(locatedCity, LocateState.LOCATING);
                listener.onLocate();
            }
        });
        list.addView(locateRow);
        showLocateState();

        list.addView(row(context, "热门城市", false));
        for (int i = 0; i < hotCities.size(); i++) {
            final int position = i + 1;
            final HotCity city = hotCities.get(i);
            TextView cityRow = row(context, city.getName(), true);
            cityRow.setOnClickListener(v -> pick(position, city));
            list.addView(cityRow);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dialog = new Dialog(context);
        dialog.setTitle("选择城市");
        dialog.setContentView(scroll);
        dialog.setOnCancelListener(d -> listener.onCancel());
        dialog.show();
    }

    /** Sets the located city and the state of its row (LocateState.SUCCESS makes it pickable). */
    public void locateComplete(LocatedCity city, int state) {
        locatedCity = city;
        locateState = state;
        showLocateState();
    }

    private void showLocateState() {
        if (locateRow == null) return;
        if (locateState == LocateState.SUCCESS) locateRow.setText(locatedCity.getName());
        else if (locateState == LocateState.LOCATING) locateRow.setText("正在定位…");
        else locateRow.setText("点击定位");
    }

    private void pick(int position, City city) {
        dialog.dismiss();
        listener.onPick(position, city);
    }

    private static TextView row(Context context, String text, boolean clickable) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setClickable(clickable);
        return view;
    }
}
