package com.lanriren.band.third;

import android.app.Application;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shares of the home and run pages: steps and sleep as a share page link, a run as the
 * picture alone, with LinkedIn's own title, link and comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Test
    public void stepsSleepAndRunsReachTheShareSheet() {
        Application app = RuntimeEnvironment.getApplication();
        ShareUtil share = new ShareUtil(app);
        String pages = "http://download.vendor.example/apps/heyband/share/";

        share.shareStep("en", 1200, 900, 48, 30, "day", "2024-05-01");
        assertEquals(pages + "step.html?language=en&steps=1200&meters=900&calories=48&minutes=30&type=day"
                + "&date=2024-05-01&unit=" + (AppConfig.getSystemUnit() == 0 ? "metric" : "imperial"),
                OnekeyShare.getLastShown().getParams().getUrl());
        share.shareSleep("en", 450, 80, "day", "2024-05-01");
        assertEquals(pages + "sleep.html?language=en&total_minutes=450&quality=80&type=day&date=2024-05-01",
                OnekeyShare.getLastShown().getParams().getUrl());

        share.shareRun();
        OnekeyShare run = OnekeyShare.getLastShown();
        assertNull(run.getParams().getUrl());
        assertTrue(run.getParams().getImagePath().endsWith("lanriren_run_share.jpg"));
        Platform.ShareParams linkedIn = run.shareTo(LinkedIn.NAME);
        assertEquals(app.getString(R.string.share_text), linkedIn.getTitle());
        assertEquals(app.getString(R.string.invitor_content), linkedIn.getComment());
    }
}
