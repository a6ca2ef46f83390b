package com.lanriren.band.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lanriren.band.R;
import com.lanriren.band.ui.activity.DeviceBindActivity;
import com.lanriren.band.ui.activity.DeviceCommonActivity;
import com.lanriren.band.ui.activity.DeviceDisplayActivity;
import com.lanriren.band.ui.activity.DeviceDisturbActivity;
import com.lanriren.band.ui.activity.DeviceReminderActivity;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.HelpActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.PersonalizationSettingActivity;
import com.lanriren.band.ui.activity.LoginActivity;
import com.lanriren.band.ui.activity.SetInfoActivity;
import com.lanriren.band.ui.activity.target.TargetCalorieActivity;
import com.lanriren.band.ui.activity.target.TargetDistanceActivity;
import com.lanriren.band.ui.activity.target.TargetSportActivity;
import com.lanriren.band.ui.activity.target.TargetWeightActivity;
import com.lanriren.band.ui.activity.IntelligentActivity;

/**
 * Opens the app's screens.
 */
public class UIHelper {

    /**
     * The request code of the Bluetooth request, as the screens' onActivityResult reads it.
     */
    private static final int REQUEST_ENABLE_BLE = 1;

    /**
     * Tells the user that Bluetooth is off and asks the system to turn it on; the answer comes
     * back to the activity's onActivityResult.
     */
    public static void enableByTip(Activity activity) {
        Toast.makeText(activity, R.string.ble_enable_tip, Toast.LENGTH_SHORT).show();
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLE);
    }

    /**
     * The band list: type 0 opens it from the device page; another type opens it in the first-run
     * flow, with skip instead of back.
     */
    public static void showDeviceList(Context context, int type) {
        DeviceBindActivity.showDeviceBindActivity(context, type != 0);
    }

    /**
     * The first-run introduction after the band is bound: the help page, which has one page
     * (index 0).
     */
    public static void showIntroduction(Activity activity, int index) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    /**
     * The band's reminders: its three alarms, the drink reminders and the sedentary reminder.
     */
    public static void showAlarmClock(Context context) {
        context.startActivity(new Intent(context, DeviceReminderActivity.class));
    }

    /**
     * The band's do-not-disturb period.
     */
    public static void showMute(Context context) {
        context.startActivity(new Intent(context, DeviceDisturbActivity.class));
    }

    /**
     * The band's display: raise-to-wake, orientation and style.
     */
    public static void showOrientation(Context context) {
        context.startActivity(new Intent(context, DeviceDisplayActivity.class));
    }

    public static void showCommonSettings(Context context) {
        context.startActivity(new Intent(context, DeviceCommonActivity.class));
    }

    /**
     * The heart rates the band measures by itself at set times: the home page's rate tab (4).
     */
    public static void showHrTimingMonitor(Context context) {
        MainActivity.showHeyFragment(context, 4);
    }

    /**
     * The blood pressures the band measures by itself at set times: the health screen's pressure
     * page (2).
     */
    public static void showBpTimingMonitor(Context context) {
        context.startActivity(HealthHomeActivity.getHealthActivityIntent(context, 2));
    }

    /**
     * The band's power-on, power-off and watch-face words or pictures.
     */
    public static void showPersonalizationPage(Context context) {
        context.startActivity(new Intent(context, PersonalizationSettingActivity.class));
    }

    /**
     * The sign-in screen.
     */
    public static void showLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * The profile's phone number, email and blood-pressure reference are edited on SetInfoActivity.
     */
    public static void showUpdatePhoneDialog(Context context) {
        SetInfoActivity.showSetInfoActivity(context, SetInfoActivity.PHONE);
    }

    public static void showUpdateEmailDialog(Context context) {
        SetInfoActivity.showSetInfoActivity(context, SetInfoActivity.EMAIL);
    }

    public static void showSetPressure(Context context) {
        SetInfoActivity.showSetInfoActivity(context, SetInfoActivity.PRESSURE);
    }

    /**
     * Shows the kept phone number (or email), with a button that changes it.
     */
    public static void showCurrentPhone(Context context) {
        showCurrent(context, R.string.profile_phone, AppConfig.getUserInfo().getMobile(), SetInfoActivity.PHONE);
    }

    public static void showCurrentEmail(Context context) {
        showCurrent(context, R.string.profile_email, AppConfig.getUserInfo().getEmail(), SetInfoActivity.EMAIL);
    }

    private static void showCurrent(final Context context, int title, String value, final int index) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(value)
                .setPositiveButton(R.string.set_info_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SetInfoActivity.showSetInfoActivity(context, index);
                    }
                })
                .setNegativeButton(R.string.setting_cancel, null).show();
    }

    /**
     * The step target; from is where it is opened (1 the target overview).
     */
    public static void showSportTarget(Context context, int from) {
        context.startActivity(new Intent(context, TargetSportActivity.class));
    }

    public static void showWeightTarget(Context context) {
        context.startActivity(new Intent(context, TargetWeightActivity.class));
    }

    public static void showCalorieTarget(Context context) {
        context.startActivity(new Intent(context, TargetCalorieActivity.class));
    }

    public static void showDistanceTarget(Context context) {
        context.startActivity(new Intent(context, TargetDistanceActivity.class));
    }

    public static void showIntelligent(Context context) {
        context.startActivity(new Intent(context, IntelligentActivity.class));
    }
}
