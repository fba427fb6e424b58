// Stands in for slidedatetimepicker's com.github.jjobes.slidedatetimepicker.SlideDateTimeListener.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
