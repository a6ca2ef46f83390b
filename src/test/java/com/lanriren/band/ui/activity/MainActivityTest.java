package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lanriren.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher opens MainActivity, which opens on the page its intent names, or on the home page
 * when that index has no page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest extends SignedInTest {

    @Test
    public void launcherOpensMainActivityOnTheHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.main_tab_hey).isSelected());
    }

    @Test
    public void anIndexWithoutAPageOpensTheHomePage() {
        Intent doctor = MainActivity.getMainActivityIntent(RuntimeEnvironment.getApplication(), 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, doctor).setup().get();
        assertTrue(activity.findViewById(R.id.main_tab_hey).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_device).isSelected());
    }
}
