package com.lanriren.bandapi;

import android.app.Application;
import android.os.Looper;

import com.lanriren.band.service.MyConnModel;
import com.lanriren.bandapi.req.BaseReqCmd;
import com.lanriren.bandapi.rsp.BaseRspCmd;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test base: the band is in range and the app is connected to it the way the app connects
 * (MyConnModel, BleOperateManager, OdmHandle listening).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConnectedBandTest {

    protected Application app;
    protected BandPeer band;
    protected BleOperateManager manager;
    protected OdmHandle odm;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        OdmHandle.reset();
        band = BandPeer.install();
        manager = BleOperateManager.getInstance(app);
        odm = OdmHandle.getInstance(app);
        manager.setConnModel(new MyConnModel(null, null, false));
        manager.connectDirectly(band.getAddress());
        idle();
        assertTrue(manager.isConnected());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected <G extends Got<?>> G call(BaseReqCmd req, G got) {
        odm.executeReqCmd(req, (IOdmOpResponse) got);
        idle();
        return got;
    }

    /**
     * Records what OdmHandle hands to a callback. OdmHandle reads the response type from the
     * callback's own interface, so each type gets a one-line subclass that implements
     * IOdmOpResponse itself.
     */
    public static class Got<T extends BaseRspCmd> {
        public final List<Integer> results = new ArrayList<>();
        public final List<T> all = new ArrayList<>();
        public T rsp;

        public void onActionResult(int resultCode) {
            results.add(resultCode);
        }

        public void onDataResponse(T resultEntity) {
            rsp = resultEntity;
            all.add(resultEntity);
        }
    }
}
