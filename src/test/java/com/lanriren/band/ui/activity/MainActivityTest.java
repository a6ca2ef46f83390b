package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanriren.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity opens on the page its intent names, or on the home page when that index has no
 * page (the launcher's start: AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void anIndexWithoutAPageOpensTheHomePage() {
        Intent doctor = MainActivity.getMainActivityIntent(RuntimeEnvironment.getApplication(), 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, doctor).setup().get();
        assertTrue(activity.findViewById(R.id.main_tab_hey).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_device).isSelected());
    }
}
