// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): a one-wheel options picker
// dialog; 确定 reports the chosen position.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener optionsSelectListener;
    private final NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, View.OnClickListener cancelListener) {
        super(context, cancelListener);
        this.optionsSelectListener = listener;
        wheel = new NumberPicker(context);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, -2, 1));
    }

    /**
     * Each item is shown by String.valueOf, that is its toString; the library shows an
     * IPickerViewData item by its getPickerViewText instead.
     */
    public void setPicker(List<T> optionsItems) {
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(optionsItems.get(i));
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(false);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    @Override
    protected void returnData() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
