/*
 * Drives BleOperateManager under Robolectric against the BandPeer that install() returns, which
 * the tests steer as the remote band by refusing connections, setting its RSSI or dropping the
 * link. Time only moves when the main looper is idled, so each scan timeout and delayed callback
 * fires at a known point. setUp adds a listener that records every connection callback as a
 * string, so the tests compare the exact order of connecting, connected, disconnected and failure
 * codes. The tests cover a scan that finds the band, three ways a connection fails, and an RSSI
 * read that succeeds while connected and fails with ERR_NOT_CONNECTED afterwards.
 */
package com.lanriren.nble.base;

import android.app.Application;
import android.os.Looper;

import com.lanriren.band.service.MyConnModel;
import com.lanriren.nble.base.request.ReadRssiRequest;
import com.lanriren.nble.ble_base_srv.IOpResponse;
import com.lanriren.nble.ble_base_srv.SimpleIntegerDataParser;
import com.lanriren.peers.BandPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleOperateManagerTest {

    private BandPeer band;
    private BleOperateManager manager;
    /**
     * Connection callbacks in arrival order, as "connecting", "connected", "disconnected" or
     * "failed <code>".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        band = BandPeer.install();
        // getInstance gives a manager shared per application, so the model is set again before
        // each test, because connectionFailuresReachTheListeners switches it to one that asks for
        // a random service UUID.
        manager = BleOperateManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setConnModel(new MyConnModel(null, null, false));
        manager.addOnConnectionChangeListener(new SimpleConnectionChangeListener() {
            @Override
            public void onConnecting() {
                events.add("connecting");
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onConnectedFailed(int errorCode) {
                events.add("failed " + errorCode);
            }
        });
    }

    /**
     * Runs the main-looper tasks due within the next millis of simulated time, so timeouts and
     * delayed callbacks fire without waiting for real time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scanFindsTheBandAndConnectWithScanConnects() {
        final List<String> found = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        // Each batch of results is recorded as "name address"; any scan failure code is recorded
        // separately.
        BleScannerHelper.getScannerInstance().scanDevice(null, new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    found.add(result.getDevice().getName() + " " + result.getDevice().getAddress());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                failures.add(errorCode);
            }
        });
        // Idling one full SCAN_PERIOD lets the scan end on its own, and exactly one entry,
        // BandPeer's name and address, is expected.
        idleFor(BleScannerHelper.SCAN_PERIOD);
        assertEquals(Arrays.asList(BandPeer.NAME + " " + BandPeer.ADDRESS), found);
        // the scan ends by itself with code 0
        assertEquals(Arrays.asList(0), failures);

        // connectWithScan looks for the address before connecting; within 1500 ms the test expects
        // exactly connecting and then connected.
        manager.connectWithScan(band.getAddress());
        idleFor(1500);
        assertEquals(Arrays.asList("connecting", "connected"), events);
        assertTrue(manager.isConnected() && band.isConnected());

        // No idle comes before the check, so disconnect() must report to the listeners
        // synchronously, as the third event.
        manager.disconnect();
        assertEquals("disconnected", events.get(2));
        // Both sides must agree that the link is down.
        assertFalse(manager.isConnected() || band.isConnected());
    }

    @Test
    public void connectionFailuresReachTheListeners() {
        // no device with this address in range: the scan ends without one
        manager.connectWithScan("C4:7C:8D:6A:10:99");
        // One second of slack past SCAN_PERIOD lets the scan time out and the manager report
        // ERR_NOT_FOUND after connecting.
        idleFor(BleScannerHelper.SCAN_PERIOD + 1000);
        assertEquals(Arrays.asList("connecting", "failed " + BleOperateManager.ERR_NOT_FOUND), events);

        // the band refuses the connection
        events.clear();
        // A direct connect skips the scan; the refusal must reach the listeners with code 133
        // unchanged.
        band.refuseConnection(true);
        manager.connectDirectly(band.getAddress());
        idleFor(100);
        assertEquals(Arrays.asList("connecting", "failed 133"), events);

        // a device without the service the connection model asks for is left again
        events.clear();
        // Refusal is switched off so that the only cause left is the model's random service UUID,
        // which the band does not offer.
        band.refuseConnection(false);
        manager.setConnModel(new MyConnModel(UUID.randomUUID(), null, false));
        manager.connectDirectly(band.getAddress());
        idleFor(100);
        assertEquals(Arrays.asList("connecting", "failed " + BleOperateManager.ERR_NO_CHARACTER), events);
        // The rejected device must be left again, not held open.
        assertFalse(manager.isConnected() || band.isConnected());
    }

    @Test
    public void readsRssiWhileConnectedAndFailsRequestsOtherwise() {
        final List<String> got = new ArrayList<>();
        // Records data and result codes as strings so that their order can be checked.
        IOpResponse<SimpleIntegerDataParser, Integer> response = new IOpResponse<SimpleIntegerDataParser, Integer>() {
            @Override
            public void onReceivedData(Integer data) {
                got.add("rssi " + data);
            }

            @Override
            public void onOpResult(int code) {
                got.add("code " + code);
            }
        };
        // The read is expected to succeed only on an open link, so connect first.
        manager.connectDirectly(band.getAddress());
        idleFor(100);
        // The value set on the band must come back through onReceivedData before onOpResult
        // reports 0.
        band.setRssi(-47);
        manager.execute(ReadRssiRequest.getInstance(), response);
        idleFor(100);
        assertEquals(Arrays.asList("rssi -47", "code 0"), got);

        got.clear();
        // The link is dropped from the band's side; the idle lets the manager notice before the
        // next request.
        band.disconnect();
        idleFor(100);
        manager.execute(ReadRssiRequest.getInstance(), response);
        idleFor(100);
        // Without a link the request gives only the code ERR_NOT_CONNECTED and no data.
        assertEquals(Arrays.asList("code " + BleOperateManager.ERR_NOT_CONNECTED), got);
        // The band-side disconnect also reached the connection listeners.
        assertEquals("disconnected", events.get(events.size() - 1));
    }
}
