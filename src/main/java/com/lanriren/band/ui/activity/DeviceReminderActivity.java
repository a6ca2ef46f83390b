/*
 * Uses three arrays indexed by row: 0 to 2 are the alarms, 3 the drink reminders and 4 the
 * sedentary reminder. A row's index is also its index into STATES and ALARM_NAMES. initData draws
 * every row once, processClick opens the row's screen, and onActivityResult redraws only the row
 * whose request code returns with RESULT_OK. Losing the band's connection closes the screen.
 */
package com.lanriren.band.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.MyAlarmEntity;
import com.lanriren.band.cache.SedentaryEntity;
import com.lanriren.band.cache.WaterEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.TimeUtils;

/**
 * The band's reminders: a row for each of the three alarms (the name AppConfig keeps, the time and
 * on/off DeviceCache holds), the drink reminders and the sedentary reminder. Each row opens its
 * screen for a result, its index as the request code, and shows its new state on RESULT_OK.
 */
public class DeviceReminderActivity extends DeviceBaseActivity {

    /**
     * These equal the drink and sedentary positions in ROWS and STATES, and showState relies on
     * that. Reordering ROWS means changing them too.
     */
    private static final int REQUEST_DRINK = 3;
    private static final int REQUEST_SEDENTARY = 4;

    /**
     * ROWS and STATES must keep the same length and order. ALARM_NAMES covers only the first three
     * rows, and its length is what marks a row as an alarm.
     */
    private static final int[] ROWS = {R.id.reminder_alarm0, R.id.reminder_alarm1, R.id.reminder_alarm2,
            R.id.reminder_drink, R.id.reminder_sedentary};
    private static final int[] STATES = {R.id.reminder_alarm_state0, R.id.reminder_alarm_state1,
            R.id.reminder_alarm_state2, R.id.reminder_drink_state, R.id.reminder_sedentary_state};
    private static final int[] ALARM_NAMES = {R.id.reminder_alarm_name0, R.id.reminder_alarm_name1,
            R.id.reminder_alarm_name2};

    @Override
    public void initUI() {
        setContentView(R.layout.activity_device_reminder);
        mPageName = getClass().getSimpleName();
    }

    @Override
    public void initData() {
        for (int i = 0; i < ROWS.length; i++) {
            showState(i);
        }
    }

    @Override
    public void initListener() {
        for (int row : ROWS) {
            // The activity listens for every row, and each click lands in processClick.
            findViewById(row).setOnClickListener(this);
        }
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        int id = v.getId();
        if (id == R.id.reminder_drink) {
            startActivityForResult(new Intent(this, DeviceDrinkActivity.class), REQUEST_DRINK);
        } else if (id == R.id.reminder_sedentary) {
            startActivityForResult(new Intent(this, DeviceSedentaryActivity.class), REQUEST_SEDENTARY);
        } else {
            // Only the first three rows are matched here. Index i is passed twice, so alarm row 2
            // passes 2 and 2.
            for (int i = 0; i < ALARM_NAMES.length; i++) {
                if (id == ROWS[i]) {
                    DeviceAlarmActivity.showAlarmActivity(this, i, i);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the row as it was. requestCode is used directly as the row, so
        // it must lie in 0 to 4 to index STATES.
        if (resultCode == RESULT_OK) {
            showState(requestCode);
        }
    }

    /**
     * An alarm with no kept name shows as DeviceAlarmActivity names it, "alarm" and its index.
     */
    private void showState(int row) {
        String state = "";
        // Example: row 1 with no kept name shows the alarm string followed by "1".
        if (row < ALARM_NAMES.length) {
            String name = AppConfig.getAlarmName(row);
            ((TextView) findViewById(ALARM_NAMES[row])).setText(TextUtils.isEmpty(name) ? getString(R.string.alarm) + row : name);
            Object alarm = DeviceCache.getInstanse().get(DeviceCache.sAlarmArray[row]);
            if (alarm instanceof MyAlarmEntity) {
                MyAlarmEntity entity = (MyAlarmEntity) alarm;
                // The time comes first, then on/off. With nothing cached for the alarm, the state
                // stays blank.
                state = TimeUtils.getTimeFormat(entity.hour, entity.minutes) + " " + onOff(entity.enable);
            }
        } else if (row == REQUEST_DRINK) {
            // The drink state shows only once the first water slot is cached. It is then "on" if
            // any slot is enabled, so slots off, off, on give "on".
            Object first = DeviceCache.getInstanse().get(DeviceCache.sWaterArray[0]);
            if (first instanceof WaterEntity) {
                boolean on = false;
                for (int key : DeviceCache.sWaterArray) {
                    Object water = DeviceCache.getInstanse().get(key);
                    on |= water instanceof WaterEntity && ((WaterEntity) water).enable;
                }
                state = onOff(on);
            }
        } else {
            // The sedentary reminder is read from cache slot 9.
            Object sit = DeviceCache.getInstanse().get(9);
            if (sit instanceof SedentaryEntity) {
                state = onOff(((SedentaryEntity) sit).enable);
            }
        }
        ((TextView) findViewById(STATES[row])).setText(state);
    }

    private String onOff(boolean on) {
        return getString(on ? R.string.find_on : R.string.find_off);
    }

    /**
     * The reminders come from the connected band, so the screen closes when the connection drops.
     */
    @Override
    public void onDisconnectBle() {
        finish();
    }
}
