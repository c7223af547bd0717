// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): a date and time picker
// dialog with a wheel for each field its type array shows (year, month, day, hour, minute,
// second); it starts at the current time, fields not shown keep it, 确定 reports the date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final OnTimeSelectListener timeSelectListener;
    private final OnTimeSelectChangeListener timeSelectChangeListener;

    public TimePickerView(Context context, OnTimeSelectListener listener, View.OnClickListener cancelListener,
                          boolean[] type, OnTimeSelectChangeListener changeListener) {
        super(context, cancelListener);
        this.timeSelectListener = listener;
        this.timeSelectChangeListener = changeListener;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(field == Calendar.DAY_OF_MONTH ? calendar.getActualMaximum(field) : MAX[i]);
            picker.setValue(calendar.get(field) + (field == Calendar.MONTH ? 1 : 0));
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheel(field, newVal));
            pickers[i] = picker;
            if (type[i]) {
                wheels.addView(picker, new LinearLayout.LayoutParams(0, -2, 1));
            }
        }
    }

    private void onWheel(int field, int value) {
        if (field == Calendar.DAY_OF_MONTH) {
            calendar.set(field, value);
        } else {
            // The day is clamped to the length of the month chosen.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(field, field == Calendar.MONTH ? value - 1 : value);
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, days));
            pickers[2].setMaxValue(days);
            pickers[2].setValue(calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (timeSelectChangeListener != null) {
            timeSelectChangeListener.onTimeSelectChanged(calendar.getTime());
        }
    }

    @Override
    protected void returnData() {
        if (timeSelectListener != null) {
            // The date keeps the milliseconds of the moment the view was built; the library parses
            // the wheels' text into a date, so its milliseconds are zero.
            timeSelectListener.onTimeSelect(calendar.getTime(), null);
        }
    }
}
