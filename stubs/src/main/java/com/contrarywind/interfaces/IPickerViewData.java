// Stand-in for Android-PickerView's IPickerViewData (not served); written from this app's callers.
package com.contrarywind.interfaces;

/**
 * A picker item that names its own label; other items are shown by toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
