// Stand-in for Android-PickerView's IPickerViewData (not served): the text an item shows in the picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
