package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanriren.band.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The band's alarm, drink and sedentary reminders: each screen reads the band's value when it
 * opens, and a change made on it is written to the band.
 */
public class DeviceReminderScreensTest extends DeviceScreenTest {

    @Test
    public void alarmReadsTheBandsAlarmAndWritesTheEditedOne() {
        connect();
        DeviceAlarmActivity alarm = open(DeviceAlarmActivity.class);
        // the band's first alarm: 07:00 on Monday to Friday
        assertEquals("07:00", ((TextView) alarm.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.monday_image).getVisibility());
        assertEquals(View.GONE, alarm.findViewById(R.id.sunday_image).getVisibility());

        click(alarm, R.id.rel_alarm);
        pickTime(6, 45);
        click(alarm, R.id.sunday);
        click(alarm, R.id.friday);
        click(alarm, R.id.btn_alarm_clock_confirm);
        // on, 06:45, Sunday to Thursday (bit 0 Sunday)
        assertArrayEquals(new int[]{1, 6, 45, 0x1F}, band.kept("alarm0"));
        assertTrue(alarm.isFinishing());

        DeviceAlarmActivity again = open(DeviceAlarmActivity.class);
        assertEquals("06:45", ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sunday_image).getVisibility());
    }

    @Test
    public void anAlarmWithNoWeekDayIsNotSent() {
        connect();
        DeviceAlarmActivity alarm = open(DeviceAlarmActivity.class);
        int sent = band.received().size();
        for (int day : new int[]{R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday}) {
            click(alarm, day);
        }
        click(alarm, R.id.btn_alarm_clock_confirm);
        assertEquals(app.getString(R.string.set_repeat_cycle), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, band.received().size());
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void drinkRemindersReadAllEightAndWriteTheEditedOnes() {
        connect();
        DeviceDrinkActivity drink = open(DeviceDrinkActivity.class);
        // the band's reminders: 08:00, 10:00, ... 22:00, every day, off
        assertEquals("12:00", middle(drink, R.id.custom_drink_setting_item3));
        assertEquals("22:00", middle(drink, R.id.custom_drink_setting_item8));

        click(drink, R.id.tgl_drink_setting_item3);
        drink.findViewById(R.id.custom_drink_setting_item3).performClick();
        pickTime(12, 30);
        click(drink, R.id.saturday);
        click(drink, R.id.btn_drink_water_setting_confirm);
        assertArrayEquals(new int[]{1, 12, 30, 0x3F}, band.kept("drink2"));
        assertArrayEquals(new int[]{0, 8, 0, 0x3F}, band.kept("drink0"));
        assertTrue(drink.isFinishing());
    }

    @Test
    public void sedentaryReadsTheBandsReminderAndWritesTheEditedOne() {
        connect();
        DeviceSedentaryActivity sit = open(DeviceSedentaryActivity.class);
        assertEquals("09:00", ((TextView) sit.findViewById(R.id.tv_sit_long_start_time)).getText().toString());
        assertEquals("18:00", ((TextView) sit.findViewById(R.id.tv_sit_long_end_time)).getText().toString());
        assertTrue(((RadioButton) sit.findViewById(R.id.rbtn_sit_long_60min)).isChecked());

        click(sit, R.id.rbtn_sit_long_90min);
        click(sit, R.id.rlyt_sit_long_end_time);
        pickTime(20, 0);
        click(sit, R.id.btn_sit_long_confirm);
        assertArrayEquals(new int[]{1, 9, 0, 20, 0, 90, 0x3E}, band.kept("sit"));
        assertTrue(sit.isFinishing());
    }

    private static String middle(Activity activity, int id) {
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }
}
