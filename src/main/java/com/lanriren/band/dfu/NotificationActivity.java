package com.lanriren.band.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanriren.band.ui.activity.MainActivity;

/**
 * Opened by a tap on DfuService's notification: brings the app to the front, opening MainActivity
 * when no screen of the app is open.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
