/*
 * Checks how OdmHandle moves requests, answers and notifies between the app and the connected
 * band. A request's callback gets a result code through onActionResult and the parsed answer
 * through onDataResponse. An error answer, a bad checksum, a multi-frame answer, a disconnect and
 * a failed write each have a test showing what the callback then receives. Band notifies are
 * turned into broadcasts or log entries unless a listener is registered for their command. Long
 * text is sent as numbered 11-byte frames and cut to 64 characters.
 */
package com.lanriren.bandapi;

import android.content.Intent;

import com.lanriren.bandapi.req.ReadHeartRateReq;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.rsp.BatteryRsp;
import com.lanriren.bandapi.rsp.CameraNotifyRsp;
import com.lanriren.bandapi.rsp.ReadHeartRateRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the connection set up by the base class, including the time sync OdmHandle
 * sends on connect.
 */
public class OdmHandleTest extends ConnectedBandTest {

    /**
     * Recorders for the response types these tests read.
     */
    static class BatteryGot extends Got<BatteryRsp> implements IOdmOpResponse<BatteryRsp> {}
    static class StatusGot extends Got<SimpleStatusRsp> implements IOdmOpResponse<SimpleStatusRsp> {}
    static class CameraGot extends Got<CameraNotifyRsp> implements IOdmOpResponse<CameraNotifyRsp> {}
    static class HeartRateGot extends Got<ReadHeartRateRsp> implements IOdmOpResponse<ReadHeartRateRsp> {}

    @Test
    public void requestGetsTheBandsAnswerAndConnectSyncsTheTime() {
        // Key 3 is answered as BatteryRsp: result code 0, status 0 and the band's own battery
        // value.
        BatteryGot got = call(new SimpleKeyReq((byte) 3), new BatteryGot());
        assertEquals(Arrays.asList(0), got.results);
        assertEquals(0, got.rsp.getStatus());
        assertEquals(band.battery(), got.rsp.getBatteryValue());

        // on connect OdmHandle sent SetTimeReq: today's date, language 1 for a non-Chinese locale
        Calendar now = Calendar.getInstance();
        // The kept time starts with the year minus 2000, then a 1-based month, then the day; entry
        // 6 is the language.
        int[] time = band.kept("time");
        assertArrayEquals(new int[]{now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)},
                Arrays.copyOf(time, 3));
        assertEquals(1, time[6]);

        // an error answer (FLAG_MASK_ERROR set) reaches the callback as a failed status
        band.failNext(3);
        got = call(new SimpleKeyReq((byte) 3), new BatteryGot());
        assertNotEquals(0, got.rsp.getStatus());
    }

    @Test
    public void multiFrameAnswersAreAssembledAndBadChecksumsDropped() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, -1);
        // The request starts one hour after yesterday's midnight, yet the answer is dated at
        // midnight itself. It is flagged as not the end, and 288 values come in a single response.
        HeartRateGot rates = call(new ReadHeartRateReq(midnight.getTimeInMillis() / 1000 + 3600), new HeartRateGot());
        assertFalse(rates.rsp.isEndFlag());
        assertEquals(midnight.getTimeInMillis() / 1000, rates.rsp.getmUtcTime());
        assertEquals(288, rates.rsp.getmHeartRateArray().length);
        assertEquals(1, rates.all.size());
        // a week back the band has nothing: the end flag
        midnight.add(Calendar.DAY_OF_MONTH, -7);
        assertTrue(call(new ReadHeartRateReq(midnight.getTimeInMillis() / 1000), new HeartRateGot()).rsp.isEndFlag());

        // a frame with a bad checksum ahead of the answer is dropped, not taken as the answer
        byte[] bad = new byte[Constants.CMD_DATA_LENGTH];
        bad[0] = 3;
        bad[1] = 7;
        BatteryGot battery = new BatteryGot();
        // Sent without call, so the bad frame can be pushed before the looper runs and the real
        // answer arrives.
        odm.executeReqCmd(new SimpleKeyReq((byte) 3), battery);
        band.send(bad);
        idle();
        // The callback got the real battery value, so the bad frame was not taken as the answer.
        assertEquals(band.battery(), battery.rsp.getBatteryValue());
    }

    @Test
    public void bandNotifiesReachTheListeners() {
        // Three notifies: command 2 gives the camera broadcast, 29 the music broadcast, and 17
        // only a "rejectCall" log under the OdmHandle tag.
        band.notify(2, 1);
        band.notify(29, Constants.MUSIC_NEXT);
        band.notify(17, 1);
        idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertEquals(Arrays.asList("com.odm.band.req_show_camera_view", "com.odm.band.music_command"), actions);
        // The music broadcast carries the command in the MUSIC_COMMAND extra.
        assertEquals(Constants.MUSIC_NEXT, shadowOf(app).getBroadcastIntents().get(1).getIntExtra(OdmHandle.MUSIC_COMMAND, 0));
        boolean rejected = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OdmHandle")) {
            rejected |= item.msg.equals("rejectCall");
        }
        assertTrue(rejected);

        // a listener added for the camera takes over from the broadcast
        CameraGot camera = new CameraGot();
        // With a listener on command 2, the next camera notify goes to it with action 1, and the
        // broadcast count stays at 2.
        odm.addNotifyListener(2, camera);
        band.notify(2, 1);
        idle();
        assertEquals(1, camera.rsp.getAction());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void pushMsgSendsElevenBytePackages() {
        // "Hello band, " is 12 UTF-8 bytes, the four Chinese characters 3 bytes each make 12, and
        // "!" is 1, for 25 in total.
        String message = "Hello band, 你好手环!";
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        assertEquals(25, body.length);
        int before = band.received().size();
        odm.pushMsg(3, message);
        idle();
        List<byte[]> frames = band.received().subList(before, band.received().size());
        // 25 bytes in 11-byte pieces need 3 frames: 11, 11 and 3. Each frame starts with the
        // command, the message type, the frame count and a 1-based frame number.
        assertEquals(3, frames.size());
        for (int i = 0; i < 3; i++) {
            byte[] frame = frames.get(i);
            assertArrayEquals(new byte[]{Constants.CMD_PUSH_MSG, 3, 3, (byte) (i + 1)}, Arrays.copyOf(frame, 4));
            // Arrays.copyOf pads the last 3-byte piece with zeros to 11 bytes, as the frame
            // carries it.
            byte[] expected = Arrays.copyOf(Arrays.copyOfRange(body, i * 11, Math.min(25, i * 11 + 11)), 11);
            assertArrayEquals(expected, Arrays.copyOfRange(frame, 4, 15));
        }
        // The band puts the frames back together into the full message.
        assertEquals(message, band.message(3));

        // longer messages are cut to 64 characters
        char[] longMessage = new char[70];
        Arrays.fill(longMessage, 'a');
        odm.pushMsg(5, new String(longMessage));
        idle();
        assertEquals(new String(longMessage, 0, 64), band.message(5));
    }

    @Test
    public void disconnectFailsTheWaitingRequestsWithMinus2AndAWriteThatFailsLeavesTheQueue() {
        // Two requests wait for answers when the band drops the link. Each gets result -2 and no
        // response.
        StatusGot first = new StatusGot();
        StatusGot second = new StatusGot();
        odm.executeReqCmd(new SimpleKeyReq((byte) 0x10), first);
        odm.executeReqCmd(new SimpleKeyReq((byte) 0x10), second);
        band.disconnect();
        idle();
        assertFalse(manager.isConnected());
        assertNull(first.rsp);
        assertNull(second.rsp);
        assertEquals(Arrays.asList(-2), first.results);
        assertEquals(Arrays.asList(-2), second.results);

        // a request written while disconnected fails, and the next answer of its type goes to
        // the next request
        BatteryGot failed = call(new SimpleKeyReq((byte) 3), new BatteryGot());
        // A request written while disconnected gets -1 at once.
        assertEquals(Arrays.asList(-1), failed.results);
        manager.connectDirectly(band.getAddress());
        idle();
        // After reconnecting, the battery answer goes to the new request and the failed one still
        // has no response.
        BatteryGot battery = call(new SimpleKeyReq((byte) 3), new BatteryGot());
        assertNull(failed.rsp);
        assertEquals(band.battery(), battery.rsp.getBatteryValue());
    }
}
