package com.lanriren.bandvt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanriren.band.R;
import com.lanriren.band.event.DeviceLessEvent;
import com.lanriren.band.event.HasHeartRateDataEvent;
import com.lanriren.band.event.SportDataEvent;
import com.lanriren.band.ui.activity.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/**
 * bandvt's home page, another version of band's that no screen of the app opens: hosted in a plain
 * activity, its tabs show band's step, sleep and health pages, and the sport and rate pages once
 * there are sport records and timed heart rates, and the health rate page on a reduced device.
 */
public class MainHeyFragmentTest extends SignedInTest {

    private MainHeyFragment mHome;

    private View view(int id) {
        return mHome.getView().findViewById(id);
    }

    /**
     * The page is the one the pager is on.
     */
    private boolean onScreen(String page) {
        Fragment fragment = mHome.getChildFragmentManager().findFragmentByTag(page);
        ViewPager pager = (ViewPager) view(R.id.fragment_container);
        return fragment.isVisible() && pager.getAdapter().getItemPosition(fragment) == pager.getCurrentItem();
    }

    private boolean shownOnClick(int tab, String page) {
        view(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return onScreen(page);
    }

    @Test
    public void tabsShowTheirPagesAndTheOptionalOnesOnceThereIsData() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        mHome = new MainHeyFragment();
        mHome.setInitListener(0, null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mHome).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen("hey_step_fragment_tag"));
        assertEquals(View.GONE, view(R.id.tab_rate).getVisibility());
        assertEquals(View.GONE, view(R.id.tab_sport).getVisibility());

        assertTrue(shownOnClick(R.id.tab_sleep, "hey_sleep_fragment_tag"));
        assertFalse(onScreen("hey_step_fragment_tag"));
        assertTrue(shownOnClick(R.id.tab_health, "hey_health_fragment_tag"));

        // the first optional page takes the first plus tab, the next one the second
        EventBus.getDefault().post(new SportDataEvent(true));
        assertEquals(View.VISIBLE, view(R.id.tab_rate).getVisibility());
        assertTrue(shownOnClick(R.id.tab_rate, "hey_sport_fragment_tag"));
        assertEquals(View.GONE, view(R.id.view_history).getVisibility());
        EventBus.getDefault().post(new HasHeartRateDataEvent(true));
        assertEquals(View.VISIBLE, view(R.id.tab_sport).getVisibility());
        assertTrue(shownOnClick(R.id.tab_sport, "hey_rate_plus_fragment_tag"));

        // when the first one goes, the second one's page and tab move down to the first plus tab
        EventBus.getDefault().post(new SportDataEvent(false));
        assertEquals(View.GONE, view(R.id.tab_sport).getVisibility());
        assertTrue(shownOnClick(R.id.tab_rate, "hey_rate_plus_fragment_tag"));
        EventBus.getDefault().post(new SportDataEvent(true));
        assertTrue(shownOnClick(R.id.tab_sport, "hey_sport_fragment_tag"));
        EventBus.getDefault().post(new HasHeartRateDataEvent(false));
        assertEquals(View.GONE, view(R.id.tab_sport).getVisibility());
        assertTrue(shownOnClick(R.id.tab_rate, "hey_sport_fragment_tag"));

        // a reduced device shows the health rate page in the health tab
        EventBus.getDefault().post(new DeviceLessEvent(true));
        assertTrue(shownOnClick(R.id.tab_health, "hey_rate_fragment_tag"));

        // leaving, the pages stop taking events
        host.pause().stop().destroy();
    }
}
