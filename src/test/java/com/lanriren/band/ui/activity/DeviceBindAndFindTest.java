/*
 * Uses DeviceScreenTest's helpers (open, idle, idleFor, click, connect) and its band to test
 * binding and finding the band. The bind test logs in to a ServerPeer and registers an older
 * device. It then scans for a fifth of the scan period and picks the listed band. It polls the
 * account until the new address has replaced the old one, then unbinds through the confirm dialog.
 * The find test connects first, then checks the signal text, the ring command and the ring
 * indicator's timeout.
 */
package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.http.Calls;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.URLs;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.BleScannerHelper;
import com.lanriren.peers.BandPeer;
import com.lanriren.peers.ServerPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Binding the band (scan, list, connect, register on the server, unbind) and finding it.
 */
public class DeviceBindAndFindTest extends DeviceScreenTest {

    @Test
    public void bindFindsTheBandConnectsAndRegistersItOnTheServerThenUnbinds() throws Exception {
        // Started inside the test and stopped in the finally block, so a failed assertion still
        // shuts it down.
        ServerPeer server = ServerPeer.start();
        try {
            Calls login = new Calls();
            OkHttpUtils.post(URLs.ROOT_URL + "login", "{\"account\":\"amy\",\"password\":\"pw\"}", login);
            // The login has to succeed, since the device list checked below is read from this
            // account.
            assertEquals(200, login.await().code);
            // a band bound before, which the new one replaces on the server
            OkHttpUtils.addDevice("Hey_BAND", "Old", "AA:BB:CC:DD:EE:FF", "", new Calls());

            DeviceBindActivity bind = open(DeviceBindActivity.class);
            // A fifth of the scan period is enough for the band to be listed, and the list is read
            // before the scan ends.
            idleFor(BleScannerHelper.SCAN_PERIOD / 5);
            ListView list = (ListView) bind.findViewById(R.id.found_devices_list);
            // the header row, then the band with the "O_" of its name taken off
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Band", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

            // Position 1 is the band; position 0 is the header row.
            list.performItemClick(row, 1, 1);
            idle();
            assertTrue(BleOperateManager.getInstance(app).isConnected());
            assertTrue(bind.isFinishing());
            assertEquals(band.getAddress(), AppConfig.getDeviceMacAddress());
            assertEquals(1, band.vibrations());
            List<JSONObject> devices = server.account("amy").devices;
            // The account's list may still change after idle() returns, so this waits up to 500 ×
            // 20 ms = 10 s. It stops once the list holds just the new band, and the asserts after
            // it report a timeout.
            for (int i = 0; i < 500 && !(devices.size() == 1 && band.getAddress().equals(devices.get(0).optString("device-id"))); i++) {
                Thread.sleep(20);
            }
            assertEquals(1, devices.size());
            assertEquals(band.getAddress(), devices.get(0).optString("device-id"));

            // Opened again once bound, the screen shows the bound band's name and the unbind
            // control.
            DeviceBindActivity again = open(DeviceBindActivity.class);
            assertEquals("Band", ((TextView) again.findViewById(R.id.device_name)).getText().toString());
            again.findViewById(R.id.unbind_device).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.confirm_ok).performClick();
            idle();
            assertFalse(BleOperateManager.getInstance(app).isConnected());
            // Unbinding disconnects, stores an empty address and shows the search layout again.
            assertEquals("", AppConfig.getDeviceMacAddress());
            assertEquals(View.VISIBLE, again.findViewById(R.id.search_device_layout).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void findRingsTheBandAndShowsItsSignal() {
        connect();
        AppConfig.setDeviceName(BandPeer.NAME);
        DeviceLocationActivity find = open(DeviceLocationActivity.class);
        TextView state = (TextView) find.findViewById(R.id.tv_connect_state);
        // the band's -60 dBm shows as 40
        assertEquals(app.getString(R.string.device_connect_true) + "40", state.getText().toString());

        click(find, R.id.rel_antilost_ring);
        assertEquals(1, band.vibrations());
        assertEquals(0x05, band.received().get(band.received().size() - 1)[0]);
        assertEquals(View.VISIBLE, find.findViewById(R.id.rel_find_ring).getVisibility());
        // Advances the clock 3 s, after which the ring indicator is hidden again.
        idleFor(3000);
        assertEquals(View.INVISIBLE, find.findViewById(R.id.rel_find_ring).getVisibility());
    }
}
