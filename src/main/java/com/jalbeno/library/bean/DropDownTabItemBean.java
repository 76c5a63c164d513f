/*
 * Stores one drop-down tab's data in a string-keyed map, with the static names as its standard
 * keys.
 */
package com.jalbeno.library.bean;

import java.util.HashMap;

public class DropDownTabItemBean {

    public static String KEY = "tab_key";

    public static String LABEL = "tab_label";

    public static String VALUE = "tab_value";

    public static String HAS_POPUP = "tab_has_popupView";

    public static String IS_ACTIVE = "is_active";

    HashMap<String, Object> item;

    /**
     * Key, label, value and the two flags go under the standard keys; the booleans are stored
     * boxed.
     */
    public DropDownTabItemBean(String k, String l, Object v, boolean hasPopup, boolean isActive)
    {
        item = new HashMap<>();

        item.put(KEY, k);

        item.put(LABEL, l);

        item.put(VALUE, v);

        item.put(HAS_POPUP, hasPopup);

        item.put(IS_ACTIVE, isActive);
    }

    /**
     * Returns null for a key that was never stored.
     */
    public Object getItemValue(String k)
    {
        return item.get(k);
    }

    /**
     * Accepts any key, not just the five standard ones, and overwrites an existing entry.
     */
    public void setItemValue(String k, Object v)
    {
        item.put(k, v);
    }
}
