package com.lanriren.band.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanriren.band.R;
import com.lanriren.band.ui.activity.PersonalizationSettingActivity;
import com.lanriren.band.ui.activity.LoginActivity;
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

    public static void showIntelligent(Context context) {
        context.startActivity(new Intent(context, IntelligentActivity.class));
    }
}
