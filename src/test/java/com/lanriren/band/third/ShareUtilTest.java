/*
 * Drives the step history, sleep history and running screens against rows saved through the DALs,
 * and checks what each one hands to OnekeyShare. The history screens are judged by the share-page
 * URL they build from the newest row. The running screen is judged, once a stop event arrives over
 * EventBus, by a saved JPEG path with no URL and by the params it gives LinkedIn. A last click
 * with the active network cleared checks the toast path.
 */
package com.lanriren.band.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.db.sqlitedal.SleepDetailsDAL;
import com.lanriren.band.db.sqlitedal.StepDetailsDAL;
import com.lanriren.band.event.RunEvent;
import com.lanriren.band.ui.activity.RunningActivity;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shares of the history and run screens: the newest step day and sleep night as a share page
 * link, a stopped run as the screen's picture alone, with LinkedIn's own title, link and comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /**
     * Sets the screen up through create, start and resume, taps child index 3 of its history_title
     * bar, and returns the URL of the last sheet OnekeyShare showed; this relies on that child
     * being the share control.
     */
    private static String shareFrom(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((ViewGroup) activity.findViewById(R.id.history_title)).getChildAt(3).performClick();
        return OnekeyShare.getLastShown().getParams().getUrl();
    }

    @Test
    public void theNewestStepDaySleepNightAndAStoppedRunAreShared() {
        Application app = RuntimeEnvironment.getApplication();
        String pages = "http://download.vendor.example/apps/heyband/share/";
        StepDetailsDAL steps = new StepDetailsDAL();
        // Two step days are saved, and the expected link carries only the 2024-03-02 row's totals:
        // 1000 steps, 700 meters, 40 calories. So the newer date wins even though the older one
        // was inserted first.
        steps.insertOrUpdate(new StepDetails(null, "Hey_BAND", "C4", "2024-03-01", 15, 30, "28,29", "100,200", "70,140", "4,8", false));
        steps.insertOrUpdate(new StepDetails(null, "Hey_BAND", "C4", "2024-03-02", 15, 15, "40", "1000", "700", "40", false));
        assertEquals(pages + "step.html?language=en&steps=1000&meters=700&calories=40&minutes=15&type=day"
                + "&date=2024-03-02&unit=metric", shareFrom(StepHistoryActivity.class));
        // As with steps, an older night is saved first so the check proves the newest one is
        // picked.
        SleepDetailsDAL sleeps = new SleepDetailsDAL();
        sleeps.insertOrUpdate(new SleepDetails(null, "Hey_BAND", "C4", "2024-03-01", 15, "10", "30", false));
        // 2h asleep, 30m of it deep
        sleeps.insertOrUpdate(new SleepDetails(null, "Hey_BAND", "C4", "2024-03-02", 15, "0,1,2,3", "30,60,30,60", false));
        // The quality of 25 matches 30 deep minutes out of 120 asleep, as a percentage: 30 / 120 =
        // 0.25.
        assertEquals(pages + "sleep.html?language=en&total_minutes=120&quality=25&type=day&date=2024-03-02",
                shareFrom(SleepHistoryActivity.class));

        // The saved row gets the id that the RunEvent below carries, so the screen can find this
        // stopped run.
        RunDisplay stopped = new RunDisplay();
        stopped.setState(RunDisplay.STOP);
        stopped.setDistance(1200.0);
        new RunDisplayDAL().insertOrUpdate(stopped);
        RunningActivity screen = Robolectric.buildActivity(RunningActivity.class,
                RunningActivity.getRunningActivityIntent(app, 2, true)).setup().get();
        // as the run's service posts it once the stopped run is saved
        EventBus.getDefault().post(new RunEvent(stopped.getId(), RunDisplay.STOP));
        // Runs the main looper so the posted event is handled before the share button's visibility
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.running_share).getVisibility());
        File picture = new File(Constant.APP_SHARE + "lanriren_run_share.jpg");
        // Deleting the old picture first means the length check proves this click wrote a new
        // file.
        picture.delete();
        screen.findViewById(R.id.running_share).performClick();
        assertTrue(picture.length() > 0);
        OnekeyShare run = OnekeyShare.getLastShown();
        // A run is shared as the picture alone, so the sheet's generic params hold no link.
        assertNull(run.getParams().getUrl());
        assertEquals(picture.getPath(), run.getParams().getImagePath());
        // shareTo gives the params as adjusted for one platform; LinkedIn gets its own title,
        // title link and comment on top of the picture.
        Platform.ShareParams linkedIn = run.shareTo(LinkedIn.NAME);
        assertEquals(app.getString(R.string.share_text), linkedIn.getTitle());
        assertEquals("http://download.vendor.example/redirect.php?type=heyband-1", linkedIn.getTitleUrl());
        assertEquals(app.getString(R.string.invitor_content), linkedIn.getComment());

        // no network: the toast, and no sheet
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.running_share).performClick();
        assertEquals(app.getString(R.string.net_timeout_toast), ShadowToast.getTextOfLatestToast());
        // The same sheet object is still the last one shown, so the offline click opened no new
        // share.
        assertSame(run, OnekeyShare.getLastShown());
    }
}
