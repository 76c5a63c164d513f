// Stand-in for Android-PickerView view.OptionsPickerView (not served); written from this app's callers.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One to three linked wheels (NumberPicker): level 2 lists options2[level1], level 3 lists
 * options3[level1][level2]. Levels without items are hidden and report index 0.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private int option1, option2, option3;
    private NumberPicker picker1, picker2, picker3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String cancelText,
                             String submitText, int cancelColor, int submitColor) {
        super(context, cancelText, submitText, cancelColor, submitColor);
        this.listener = listener;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    /**
     * Each call builds three new NumberPickers and a new AlertDialog, so the wheels last only as
     * long as that dialog. The library instead slides its own wheel view up from the bottom of the
     * window.
     */
    public void show() {
        LinearLayout row = new LinearLayout(context);
        picker1 = addPicker(row);
        picker2 = addPicker(row);
        picker3 = addPicker(row);
        fill(picker1, options1, option1);
        fill(picker2, level2(), option2);
        fill(picker3, level3(), option3);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(picker2, level2(), 0);
                fill(picker3, level3(), 0);
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(picker3, level3(), 0);
            }
        });
        showDialog(row);
    }

    @Override
    protected void onSubmit(View v) {
        option1 = picker1.getValue();
        option2 = picker2.getValue();
        option3 = picker3.getValue();
        listener.onOptionsSelect(option1, option2, option3, v);
    }

    private NumberPicker addPicker(LinearLayout row) {
        NumberPicker picker = new NumberPicker(context);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private List<?> level2() {
        int i = picker1.getValue();
        return options2 != null && i < options2.size() ? options2.get(i) : null;
    }

    private List<?> level3() {
        int i = picker1.getValue();
        int j = picker2.getValue();
        if (options3 == null || i >= options3.size() || j >= options3.get(i).size()) {
            return null;
        }
        return options3.get(i).get(j);
    }

    private void fill(NumberPicker picker, List<?> items, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (items == null || items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setVisibility(View.GONE);
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            Object item = items.get(i);
            names[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // Once a level has three or more items, NumberPicker wraps from the last item back to the
        // first. The library's wheels do not cycle unless asked to.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(Math.min(selected, names.length - 1));
        picker.setVisibility(View.VISIBLE);
    }
}
