package com.lanriren.smart_assistant.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of smart_assistant's screens: a support FragmentActivity, whose fragment manager hosts
 * their pages.
 */
public class BaseActivity extends FragmentActivity {
}
