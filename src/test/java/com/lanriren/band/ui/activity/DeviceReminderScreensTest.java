/*
 * Drives the alarm, drink and sedentary reminder screens against the simulated band from
 * DeviceScreenTest. Each test connects, opens a screen so that its reads are answered, acts
 * through clicks and time pickers, and then checks what the band kept under a slot name with
 * band.kept. Reopening a screen, or emptying entries of DeviceCache, shows whether values come
 * from the band or from the cache. band.failNext makes the band refuse one coming request, which
 * reaches the failed-read and failed-write paths.
 */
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
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.WaterEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

        // Clicking the time row opens a TimePickerDialog, which pickTime sets and confirms.
        click(alarm, R.id.rel_alarm);
        pickTime(6, 45);
        // Each weekday click toggles its day. Monday to Friday is 0x3E with bit 0 as Sunday;
        // adding Sunday (bit 0) and dropping Friday (bit 5) gives 0x1F.
        click(alarm, R.id.sunday);
        click(alarm, R.id.friday);
        click(alarm, R.id.btn_alarm_clock_confirm);
        // on, 06:45, Sunday to Thursday (bit 0 Sunday)
        assertArrayEquals(new int[]{1, 6, 45, 0x1F}, band.kept("alarm0"));
        // A successful write closes the screen.
        assertTrue(alarm.isFinishing());

        // The reopened screen shows the edited time and Sunday, so it reads back the new alarm.
        DeviceAlarmActivity again = open(DeviceAlarmActivity.class);
        assertEquals("06:45", ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sunday_image).getVisibility());
    }

    @Test
    public void anAlarmWithNoWeekDayIsNotSent() {
        connect();
        DeviceAlarmActivity alarm = open(DeviceAlarmActivity.class);
        // Counts the requests already sent, so any write caused by the confirm would show up as
        // growth.
        int sent = band.received().size();
        // Unticking the five preset days leaves no weekday selected.
        for (int day : new int[]{R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday}) {
            click(alarm, day);
        }
        click(alarm, R.id.btn_alarm_clock_confirm);
        assertEquals(app.getString(R.string.set_repeat_cycle), ShadowToast.getTextOfLatestToast());
        // A confirm with no day shows the repeat-cycle toast, sends nothing and keeps the page
        // open.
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

        // Turns slot 3 on; clicking the item itself then opens its time picker.
        click(drink, R.id.tgl_drink_setting_item3);
        drink.findViewById(R.id.custom_drink_setting_item3).performClick();
        pickTime(12, 30);
        // The weekday choice applies to every slot. Every day is 0x7F, and removing Saturday (bit
        // 6) leaves 0x3F. Both the edited slot 3 (drink2) and the untouched slot 1 (drink0) show
        // 0x3F, while slot 1 stays off at 08:00.
        click(drink, R.id.saturday);
        click(drink, R.id.btn_drink_water_setting_confirm);
        assertArrayEquals(new int[]{1, 12, 30, 0x3F}, band.kept("drink2"));
        assertArrayEquals(new int[]{0, 8, 0, 0x3F}, band.kept("drink0"));
        assertTrue(drink.isFinishing());
    }

    /**
     * Reopened with a later slot read from the band and the others cached, then with the first one.
     */
    @Test
    public void drinkRemindersMixCachedSlotsWithSlotsReadFromTheBand() {
        connect();
        // The first open reads all eight reminders and caches them.
        open(DeviceDrinkActivity.class);
        // Emptying the cache entry of the eighth slot makes the next open read only that slot from
        // the band; the other slots come from the cache.
        DeviceCache.getInstanse().put(DeviceCache.sWaterArray[7], null);
        DeviceDrinkActivity drink = open(DeviceDrinkActivity.class);
        assertEquals("22:00", middle(drink, R.id.custom_drink_setting_item8));
        // Emptying the first slot checks the same mix when the slot read from the band comes
        // before the cached ones.
        DeviceCache.getInstanse().put(DeviceCache.sWaterArray[0], null);
        drink = open(DeviceDrinkActivity.class);
        assertEquals("08:00", middle(drink, R.id.custom_drink_setting_item1));
        assertEquals("22:00", middle(drink, R.id.custom_drink_setting_item8));
    }

    /**
     * The band fails the last read: the seven loaded reminders show, take a weekday and are saved.
     */
    @Test
    public void drinkRemindersWithAFailedReadShowAndSaveTheOthers() {
        connect();
        open(DeviceDrinkActivity.class);
        DeviceCache.getInstanse().put(DeviceCache.sWaterArray[7], null);
        // Only the eighth slot is read here, so the refused request is that read.
        band.failNext(0x22);
        DeviceDrinkActivity drink = open(DeviceDrinkActivity.class);
        assertEquals("08:00", middle(drink, R.id.custom_drink_setting_item1));
        click(drink, R.id.saturday);
        click(drink, R.id.btn_drink_water_setting_confirm);
        // The seventh slot is 08:00 plus six two-hour steps, which is 20:00. It is written off,
        // with Saturday removed like on every slot.
        assertArrayEquals(new int[]{0, 20, 0, 0x3F}, band.kept("drink6"));
        assertTrue(drink.isFinishing());
    }

    /**
     * Confirm is pressed while the screen has no reminder yet (created, its reads not yet sent).
     */
    @Test
    public void drinkConfirmedBeforeTheRemindersLoadSendsNothing() {
        // The activity is only created, not connected or resumed, so no reminder is loaded and no
        // read has gone out.
        DeviceDrinkActivity drink = Robolectric.buildActivity(DeviceDrinkActivity.class).create().get();
        // Calls the screen's click handler directly with the confirm view.
        drink.onViewClicked(drink.findViewById(R.id.btn_drink_water_setting_confirm));
        assertEquals(app.getString(R.string.set_repeat_cycle), ShadowToast.getTextOfLatestToast());
        // Nothing reached the band, neither a read nor a write.
        assertTrue(band.received().isEmpty());
    }

    /**
     * The page is left and resumed after an edit; back still drops the edit.
     */
    @Test
    public void drinkBackAfterTheAppWasLeftDropsTheEdits() {
        connect();
        // setup creates, starts and resumes the screen. The controller is kept so the screen can
        // be paused and resumed later.
        ActivityController<DeviceDrinkActivity> controller = Robolectric.buildActivity(DeviceDrinkActivity.class).setup();
        idle();
        click(controller.get(), R.id.tgl_drink_setting_item3);
        // Leaving the app and coming back must not save the toggled slot.
        controller.pause().resume();
        idle();
        controller.get().onBackPressed();
        // Back drops the edit, so the cached third slot is still off, as the band reported it.
        assertFalse(((WaterEntity) DeviceCache.getInstanse().get(DeviceCache.sWaterArray[2])).enable);
    }

    @Test
    public void aWriteTheBandRefusesClosesTheDialogAndKeepsThePage() {
        connect();
        DeviceDrinkActivity drink = open(DeviceDrinkActivity.class);
        // The refusal is armed after the screen has loaded, so it falls on the write that the
        // confirm sends.
        band.failNext(0x23);
        click(drink, R.id.btn_drink_water_setting_confirm);
        // On a refused write the progress dialog is dismissed and the page stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(drink.isFinishing());
        // The same holds for the sedentary screen.
        DeviceSedentaryActivity sit = open(DeviceSedentaryActivity.class);
        band.failNext(0x25);
        click(sit, R.id.btn_sit_long_confirm);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sit.isFinishing());
    }

    @Test
    public void sedentaryWhoseReadFailedIgnoresTheTimeRowsAndClosesOnBack() {
        connect();
        // Armed before the screen opens, the refusal hits the sedentary read.
        band.failNext(0x26);
        DeviceSedentaryActivity sit = open(DeviceSedentaryActivity.class);
        // Clicking the time rows with no reminder loaded must not fail.
        click(sit, R.id.rlyt_sit_long_start_time);
        click(sit, R.id.rlyt_sit_long_end_time);
        sit.onBackPressed();
        assertTrue(sit.isFinishing());
    }

    @Test
    public void sedentaryReadsTheBandsReminderAndWritesTheEditedOne() {
        connect();
        DeviceSedentaryActivity sit = open(DeviceSedentaryActivity.class);
        assertEquals("09:00", ((TextView) sit.findViewById(R.id.tv_sit_long_start_time)).getText().toString());
        assertEquals("18:00", ((TextView) sit.findViewById(R.id.tv_sit_long_end_time)).getText().toString());
        // The band's reminder: 09:00 to 18:00, every 60 minutes.
        assertTrue(((RadioButton) sit.findViewById(R.id.rbtn_sit_long_60min)).isChecked());

        click(sit, R.id.rbtn_sit_long_90min);
        click(sit, R.id.rlyt_sit_long_end_time);
        pickTime(20, 0);
        click(sit, R.id.btn_sit_long_confirm);
        // The written reminder is on, 09:00 to 20:00, every 90 minutes, Monday to Friday (0x3E
        // with bit 0 as Sunday). The start time and the weekdays are unchanged.
        assertArrayEquals(new int[]{1, 9, 0, 20, 0, 90, 0x3E}, band.kept("sit"));
        assertTrue(sit.isFinishing());
    }

    /**
     * Returns the text of a reminder item's second child, which holds its time.
     */
    private static String middle(Activity activity, int id) {
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }
}
