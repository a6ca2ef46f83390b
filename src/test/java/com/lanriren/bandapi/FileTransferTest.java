/*
 * Checks that files and pictures are sent to the band over the serial port, and what the band and
 * the callbacks see. FileHandle first asks the band which file names it needs through start. It
 * takes data with checkFile or checkData, then sends it under a name with cmdFileInit, reporting
 * progress and completion through one shared callback. PersonalizationSettingHandle is driven step
 * by step from its result callback: each step's success status triggers the next call. Events and
 * progress values go into per-test lists, so the tests compare exact sequences.
 */
package com.lanriren.bandapi;

import com.lanriren.bandapi.file.FileHandle;
import com.lanriren.bandapi.req.DisplayTimeReq;
import com.lanriren.bandapi.req.ReadPersonalizationSettingReq;
import com.lanriren.bandapi.rsp.DisplayTimeRsp;
import com.lanriren.bandapi.rsp.ReadPersonalizationSettingRsp;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Files and pictures to the band over the serial port, as the update presenters,
 * CommonTimeViewPresenter and PersonalizationSettingActivity send them.
 */
public class FileTransferTest extends ConnectedBandTest {

    /**
     * Recorders for the setting reads that confirm a transfer's effect on the band.
     */
    static class TimeViewGot extends Got<DisplayTimeRsp> implements IOdmOpResponse<DisplayTimeRsp> {}
    static class PersonalGot extends Got<ReadPersonalizationSettingRsp> implements IOdmOpResponse<ReadPersonalizationSettingRsp> {}

    /**
     * Every FileHandle or picture callback event as a string, in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each progress percentage in arrival order, kept apart so event lists stay short.
     */
    private final List<Integer> progress = new ArrayList<>();

    /**
     * Shared by both FileHandle tests; each test's events start empty because JUnit makes a new
     * instance per test.
     */
    private final FileHandle.HandlerCallback fileCallback = new FileHandle.HandlerCallback() {
        @Override
        public void onFileNames(List<String> fileNames) {
            events.add("names " + fileNames);
        }

        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onActionResult(int type, int status) {
            events.add("result " + type + " " + status);
        }
    };

    @Test
    public void fileHandleSendsTheFileTheBandNeedsWhole() throws IOException {
        // The band reports AGPS.bin as needed, so start yields that one name.
        band.needFiles("AGPS.bin");
        FileHandle fileHandle = new FileHandle(manager);
        fileHandle.init(fileCallback);
        fileHandle.start();
        idle();
        assertEquals(Arrays.asList("names [AGPS.bin]"), events);

        // 3000 random bytes with a fixed seed, written to a temporary file that checkFile can
        // load.
        byte[] data = new byte[3000];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("agps", ".bin");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
        }
        // checkFile returns false for a path that does not exist and true for the real file.
        assertFalse(fileHandle.checkFile(file.getPath() + ".missing"));
        assertTrue(fileHandle.checkFile(file.getPath()));
        // Sending yields "complete" after the names event, with progress reported three times,
        // ending at 100. The band then holds exactly the 3000 bytes.
        fileHandle.cmdFileInit("AGPS.bin");
        idle();
        assertEquals("complete", events.get(1));
        assertEquals(Arrays.asList(34, 68, 100), progress);
        assertArrayEquals(data, band.file("AGPS.bin"));
        // Once the file is on the band, a new start lists no needed names.
        fileHandle.start();
        idle();
        assertEquals("names []", events.get(2));

        // the band refuses the file: reported with the command and status, no completion
        band.failNext(0x32);
        // checkData takes the bytes directly, with no file. The refusal arrives as one "result"
        // event with type 50, which is 0x32, and status 1. No "complete" follows, and the band
        // keeps nothing under AGPS2.bin.
        fileHandle.checkData(data);
        fileHandle.cmdFileInit("AGPS2.bin");
        idle();
        assertEquals(Arrays.asList("result 50 1"), events.subList(3, events.size()));
        assertNull(band.file("AGPS2.bin"));
        fileHandle.endAndRelease();
    }

    @Test
    public void timeViewBackgroundIsSentThenDeleted() {
        // No start call is needed to send a named file; checkData then cmdFileInit is enough.
        FileHandle fileHandle = new FileHandle(manager);
        fileHandle.init(fileCallback);
        fileHandle.checkData(new byte[]{1, 2, 3, 4, 5});
        fileHandle.cmdFileInit("time2_bg_img.ui");
        idle();
        assertEquals(Arrays.asList("complete"), events);
        // After the background image is sent, the display-time read reports a custom view. The
        // delete answer reports none and removes the file from the band.
        assertTrue(call(DisplayTimeReq.getReadInstance(), new TimeViewGot()).rsp.isCustom());
        assertFalse(call(DisplayTimeReq.getDeleteInstance(), new TimeViewGot()).rsp.isCustom());
        assertNull(band.file("time2_bg_img.ui"));
    }

    @Test
    public void personalizationPictureIsSentCompressedReadBackAndDeleted() {
        // The band asks for the picture compressed; what it stores is still compared with the
        // uncompressed bytes.
        band.setNeedCompression(true);
        // Final so the anonymous callback below can call back into the handle.
        final PersonalizationSettingHandle handle = new PersonalizationSettingHandle(manager);
        // drives the steps the way PersonalizationSettingActivity does
        PersonalizationSettingHandle.IOpResult result = new PersonalizationSettingHandle.IOpResult() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onActionResult(int type, int status) {
                events.add(type + " " + status);
                // Type 33 success leads to sendPacket and type 34 success to check. Anything else
                // ends the session: the final type 35 success, any failure, and a later 36.
                if (status == 0 && type == 33) {
                    handle.sendPacket();
                } else if (status == 0 && type == 34) {
                    handle.check();
                } else {
                    handle.endAndRelease();
                }
            }
        };
        // an RGB565 picture with runs of one colour, 2506 bytes with its header
        byte[] picture = new byte[2506];
        // Bytes from index 6 hold i / 300, giving runs of 300 equal bytes with values 0 to 8,
        // since 2505 / 300 = 8. Bytes 0 to 5 are the header, and the first is set to 1.
        for (int i = 6; i < picture.length; i++) {
            picture[i] = (byte) (i / 300);
        }
        picture[0] = 1;
        // checkInputData must accept the picture before start and init begin the exchange.
        assertTrue(handle.checkInputData(picture));
        handle.start(result);
        handle.init(1, 2, true);
        idle();
        // The three steps succeed in order and the last progress value is 100. The band holds the
        // picture byte for byte under personal2 and reports power-on setting 1.
        assertEquals(Arrays.asList("33 0", "34 0", "35 0"), events);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(picture, band.file("personal2"));
        ReadPersonalizationSettingRsp setting = call(ReadPersonalizationSettingReq.getReadInstance(), new PersonalGot()).rsp;
        assertEquals(1, setting.getPowerOnSetting());
        assertEquals(0, setting.getClockSetting());

        events.clear();
        // A second start on the same handle begins a new session for the delete, and produces no
        // event by itself.
        handle.start(result);
        idle();
        // a frame with no status byte is dropped
        band.sendSerial(new byte[]{(byte) 0xBC, 0x22, 0, 0, (byte) 0xFF, (byte) 0xFF});
        idle();
        // Only the delete's own "36 0" is recorded, and the power-on setting reads 0 again.
        handle.delete(new byte[]{(byte) 255, 2});
        idle();
        assertEquals(Arrays.asList("36 0"), events);
        assertEquals(0, call(ReadPersonalizationSettingReq.getReadInstance(), new PersonalGot()).rsp.getPowerOnSetting());
    }
}
