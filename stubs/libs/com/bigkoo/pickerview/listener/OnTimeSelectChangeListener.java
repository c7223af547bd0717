// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): called while the time
// picker's wheels turn.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
