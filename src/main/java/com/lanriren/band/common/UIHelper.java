package com.lanriren.band.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lanriren.band.R;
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
