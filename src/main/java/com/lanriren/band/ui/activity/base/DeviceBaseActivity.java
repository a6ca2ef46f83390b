package com.lanriren.band.ui.activity.base;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.lanriren.band.utils.TimeUtils;

/**
 * Base of the band's settings screens: HomeBaseActivity plus the time picking of their time rows.
 * showDatePick opens a time picker on the given hour and minute; the picked time, kept within the
 * given bounds, reaches processDatePickClick as "HH:mm".
 */
public abstract class DeviceBaseActivity extends HomeBaseActivity {

    /**
     * A 0:00 upper bound means no upper bound, so (0, 0, 0, 0) allows the whole day. For example
     * (8, 0, 22, 30) keeps a picked 23:10 at 22:30.
     */
    protected void showDatePick(String hour, String minute, final int minHour, final int minMinute,
                                final int maxHour, final int maxMinute) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                int time = hourOfDay * 60 + min;
                int max = maxHour == 0 && maxMinute == 0 ? 23 * 60 + 59 : maxHour * 60 + maxMinute;
                time = Math.max(minHour * 60 + minMinute, Math.min(max, time));
                processDatePickClick(TimeUtils.getTimeFormat(time / 60, time % 60));
            }
        }, Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), true).show();
    }

    /**
     * Receives the time picked in showDatePick.
     */
    protected void processDatePickClick(String data) {
    }
}
