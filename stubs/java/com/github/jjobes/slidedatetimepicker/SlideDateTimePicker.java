// Stands in for slidedatetimepicker's com.github.jjobes.slidedatetimepicker.SlideDateTimePicker: a dialog with a
// date and a time picker that calls the listener back with the chosen date, or with a cancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final Builder builder;

    private SlideDateTimePicker(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.listener = builder.listener;
        dialog.initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        dialog.show(builder.fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialog extends DialogFragment {
        SlideDateTimeListener listener;
        Date initialDate = new Date();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            final Calendar cal = Calendar.getInstance();
            cal.setTime(initialDate);
            final DatePicker date = new DatePicker(context);
            date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            final TimePicker time = new TimePicker(context);
            time.setIs24HourView(true);
            time.setHour(cal.get(Calendar.HOUR_OF_DAY));
            time.setMinute(cal.get(Calendar.MINUTE));
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(date);
            layout.addView(time);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(layout);
            // The date and time pickers are stacked in one scrolling dialog here, while the
            // library shows them on two sliding tabs.
            return new AlertDialog.Builder(context).setView(scroll)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
                            if (listener != null) listener.onDateTimeSet(cal.getTime());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) listener.onDateTimeCancel();
                        }
                    }).create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) listener.onDateTimeCancel();
        }
    }
}
