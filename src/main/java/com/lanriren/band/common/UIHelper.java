package com.lanriren.band.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanriren.band.R;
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

    public static void showIntelligent(Context context) {
        context.startActivity(new Intent(context, IntelligentActivity.class));
    }
}
