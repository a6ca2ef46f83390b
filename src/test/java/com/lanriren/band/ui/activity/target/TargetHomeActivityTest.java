/*
 * Drives the target overview through each target's picker screen and checks where every new value
 * lands: in the overview's texts, in AppConfig, in the signed-in account's profile on the test
 * server and, when a band is connected, in what the band keeps. The helpers work as a chain: open
 * the overview, click a row to open one target screen, drag its picker by rows and press set;
 * setAndWait then waits for that screen to finish and pauses and resumes the overview before its
 * texts are read. Two tests cut the network or make the server refuse, and check that the value
 * stays local.
 */
package com.lanriren.band.ui.activity.target;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.service.MyConnModel;
import com.lanriren.band.ui.activity.SignedInTest;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The targets, set on their screens from the overview and read back there, in AppConfig, on the
 * server and on the band.
 */
public class TargetHomeActivityTest extends SignedInTest {

    /**
     * Kept so that setAndWait can pause and resume the same overview that openTargets built.
     */
    private ActivityController<TargetHomeActivity> mController;

    private TargetHomeActivity openTargets() throws InterruptedException {
        // Signs in before the overview is built, so each target update has an account on the
        // server to go to.
        signedIn();
        mController = Robolectric.buildActivity(TargetHomeActivity.class).setup();
        return mController.get();
    }

    private JSONObject profile() {
        return server.account("amy").profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a target's screen from its row, drags the picker by rows and sets it.
     */
    private Activity setTarget(TargetHomeActivity home, int row, Class<? extends Activity> screen, int rows) {
        home.findViewById(row).performClick();
        Activity target = opened(home, screen);
        // A positive row count raises the value and a negative one lowers it. In the first test, 2
        // rows lift 10000 steps to 12000 and -5 rows lower 60.0 kg to 55.0 kg.
        drag(target.findViewById(R.id.pick_view), rows);
        target.findViewById(R.id.setting).performClick();
        // lets ButterKnife's debouncing take clicks again (its flag is static)
        shadowOf(Looper.getMainLooper()).idle();
        return target;
    }

    private void setAndWait(TargetHomeActivity home, int row, Class<? extends Activity> screen, int rows) throws InterruptedException {
        final Activity target = setTarget(home, row, screen, rows);
        // Waiting for the target screen to finish keeps each update done before the next row is
        // clicked.
        waitFor(target::isFinishing);
        // Pausing and resuming the overview stands for the return from the target screen, after
        // which the callers read the overview's texts.
        mController.pause().resume();
    }

    @Test
    public void eachTargetIsSetSentAndShownOnTheOverview() throws Exception {
        // static singletons outlive each test's app: the band's handle is made for this app's manager
        OdmHandle.reset();
        BandPeer band = BandPeer.install();
        BleOperateManager manager = BleOperateManager.getInstance(app);
        OdmHandle.getInstance(app);
        manager.setConnModel(new MyConnModel(null, null, false));
        manager.connectDirectly(band.getAddress());
        // Connects before the overview opens, because the last assertion expects the band itself
        // to have kept the new targets.
        waitFor(manager::isConnected);
        TargetHomeActivity home = openTargets();
        assertEquals("10000 steps", text(home, R.id.target_sport));
        assertEquals("60.0kg", text(home, R.id.target_weight));
        assertEquals("500 kcal", text(home, R.id.target_calorie));
        assertEquals("5 km", text(home, R.id.target_distance));

        // Each row step moves steps by 1000, weight by 1 kg, calories by 100 and distance by 1 km,
        // as the before and after texts show.
        setAndWait(home, R.id.sport, TargetSportActivity.class, 2);
        setAndWait(home, R.id.weight, TargetWeightActivity.class, -5);
        setAndWait(home, R.id.calorie, TargetCalorieActivity.class, 3);
        setAndWait(home, R.id.distance, TargetDistanceActivity.class, 1);

        assertEquals("12000 steps", text(home, R.id.target_sport));
        assertEquals("55.0kg", text(home, R.id.target_weight));
        assertEquals("800 kcal", text(home, R.id.target_calorie));
        assertEquals("6 km", text(home, R.id.target_distance));
        assertEquals(12000, AppConfig.getSportTarget());
        // Weight is kept as a string of grams, so 55.0 kg is "55000".
        assertEquals("55000", AppConfig.getWeightTarget());
        assertEquals(12000, profile().getInt("step-target"));
        assertEquals("55000", profile().getString("weight-target"));
        assertEquals(800, profile().getInt("calorie-target"));
        assertEquals(6, profile().getInt("distance-target"));
        // steps 12000 = 0x002EE0, 800 kcal, 6 km
        assertArrayEquals(new int[]{0xE0, 0x2E, 0, 0x20, 0x03, 6, 0}, band.kept("target"));
    }

    @Test
    public void imperialTargetsArePickedInMilesAndPoundsAndKeptInKmAndGrams() throws Exception {
        // Unit 1 shows miles and pounds, so the defaults of 5 km and 60 kg read as 3 mi and 132.3
        // lb.
        setSystemUnit(1);
        TargetHomeActivity home = openTargets();
        assertEquals("3 mi", text(home, R.id.target_distance));
        assertEquals("132.3lb", text(home, R.id.target_weight));

        // Two rows up from 3 mi give 5 mi, which is stored as 8 km. Eight rows up from 132.3 lb
        // give 140.0 lb, which is stored as 63503 grams.
        setAndWait(home, R.id.distance, TargetDistanceActivity.class, 2);
        setAndWait(home, R.id.weight, TargetWeightActivity.class, 8);

        assertEquals(8, AppConfig.getDistanceTarget());
        assertEquals("5 mi", text(home, R.id.target_distance));
        assertEquals("63503", AppConfig.getWeightTarget());
        assertEquals("140.0lb", text(home, R.id.target_weight));
    }

    @Test
    public void offlineTheTargetIsKeptAndTheScreenStays() throws Exception {
        TargetHomeActivity home = openTargets();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, setting the target only shows a toast, and the screen stays
        // open.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity calorie = setTarget(home, R.id.calorie, TargetCalorieActivity.class, 1);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(calorie.isFinishing());
        // The picked value is still kept in AppConfig (500 kcal plus one row of 100 is 600), but
        // the server never receives it.
        assertEquals(600, AppConfig.getCalorieTarget());
        assertFalse(profile().has("calorie-target"));
    }

    @Test
    public void aRefusedUpdateShowsTheServersMessageAndKeepsTheTarget() throws Exception {
        TargetHomeActivity home = openTargets();
        // Every request to /user now fails with status 500, and the toast shows that reply's
        // message.
        server.failPath("/user", 500);
        final Activity distance = setTarget(home, R.id.distance, TargetDistanceActivity.class, 3);
        waitFor(distance::isFinishing);
        assertEquals("injected failure", ShadowToast.getTextOfLatestToast());
        // 5 km plus three rows is 8, which stays in AppConfig even though the server refused it.
        assertEquals(8, AppConfig.getDistanceTarget());
        assertFalse(profile().has("distance-target"));
    }
}
