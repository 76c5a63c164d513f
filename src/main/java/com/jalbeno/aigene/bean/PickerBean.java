/*
 * Wraps one label/value pair as a picker entry: the label is the text the picker shows, and
 * getValue(PickerBean.VALUE) returns the attached value.
 */
package com.jalbeno.aigene.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.HashMap;

public class PickerBean implements IPickerViewData {
    public static String LABEL = "picker_key";
    public static String VALUE = "picker_value";

    HashMap<String, Object> item;

    public PickerBean(String key, Object value) {
        this.item = new HashMap<String, Object>();

        this.item.put(LABEL, key);
        this.item.put(VALUE, value);
    }

    /**
     * Any key other than LABEL or VALUE returns null, because the constructor stores only those
     * two entries.
     */
    public Object getValue(String key) {
        return this.item.get(key);
    }

    @Override
    public String getPickerViewText() {
        return (String) this.item.get(LABEL);
    }
}
