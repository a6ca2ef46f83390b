/*
 * Each test starts a screen the way the app would, then opens it from the intent that step
 * started. It presses the screen's controls and lets the looper and background work settle through
 * idle and until. Then it inspects what the connected band peer received and kept, plus the
 * toasts, settings and started services. setUp starts a fresh ServerPeer, stopped in tearDown, and
 * fixes the band's page at 80×160, which every picture size below depends on. Pictures are
 * solid-colour PNGs, so the first bytes of a converted file show the pixel layout. The failure
 * tests check what stays absent when the band or the server refuses.
 */
package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jxr202.image_crop.ImageCropActivity;
import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.db.bean.DfuInfo;
import com.lanriren.band.dfu.DfuService;
import com.lanriren.band.dfu.StartDfuService;
import com.lanriren.band.mvp.presenter.DeviceUpdateLitePresenter;
import com.lanriren.band.mvp.presenter.DeviceUpdatePresenter;
import com.lanriren.band.ui.activity.common.CommonAGPSActivity;
import com.lanriren.band.ui.activity.common.CommonTimeViewActivity;
import com.lanriren.band.ui.activity.device.BandFileUpdateActivity;
import com.lanriren.bandapi.ConnectedBandTest;
import com.lanriren.peers.ServerPeer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Files sent to the band from their screens (jobs 13 to 16): personalization words and pictures,
 * the watch-face picture, the AGPS file, band files and firmware; the band and server stand-ins.
 * Pictures are converted from their pixels, which Robolectric's native graphics hold.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandFilesTest extends ConnectedBandTest {

    /**
     * A fresh server for each test, started in setUp; tests change what it serves or stop it.
     */
    private ServerPeer server;
    /** The screen the tested screens are opened from (the device page in the app). */
    private Activity host;

    /**
     * Runs before every test, so each starts with an empty service list, a new server and the same
     * page size.
     */
    @Before
    public void setUp() throws Exception {
        // of the services the app asked to start, the tests run only those the screens start
        shadowOf(app).clearStartedServices();
        server = ServerPeer.start();
        // A plain activity serves as the context for the app's start helpers; their intents are
        // then picked up by open.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the band's page, as DeviceFeatures keeps it from the server's "diy-personalized-page"
        AppConfig.setDiyPersonalizedPageOptions(new JSONObject().put("width", 80).put("height", 160));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void personalizationWordsAndALargerPictureReachTheBandReadBackAndAreDeleted() throws Exception {
        // The helper starts the screen from the host, and open then builds it from that intent.
        UIHelper.showPersonalizationPage(host);
        PersonalizationSettingActivity screen = open(PersonalizationSettingActivity.class);

        screen.findViewById(R.id.power_on_word).performClick();
        Dialog words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.word)).setText("Hi band");
        words.findViewById(R.id.word_ok).performClick();
        idle();
        assertEquals(app.getString(R.string.personalization_tip_completed), ShadowToast.getTextOfLatestToast());
        // After the slot number 2 comes 7, the length of "Hi band", as a low-byte-first 16-bit
        // value, then the text itself.
        assertArrayEquals(new byte[]{2, 0, 7, 0, 'H', 'i', ' ', 'b', 'a', 'n', 'd'}, band.file("personal2"));

        // a picture twice the band's page is scaled to it and sent as RGB565, low byte first (green:
        // the host's bitmaps may hold their bytes in another red/blue order than Android's)
        screen.findViewById(R.id.clock_picture).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop request asks for the page width of 80 set in setUp.
        assertEquals(80, crop.intent.getBundleExtra("bundle").getInt("outputX"));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("crop_image_path", picture(160, 320, Color.GREEN).getPath()));
        idle();
        byte[] sent = band.file("personal1");
        // An RGB565 picture takes two bytes per pixel, so 80 × 160 × 2 = 25600, plus a 6-byte
        // header. The header holds 1, 80 and 160, each low byte first. The first pixel, 0x07E0, is
        // pure green in RGB565 with all six middle bits set.
        assertEquals(80 * 160 * 2 + 6, sent.length);
        assertArrayEquals(new byte[]{1, 0, 80, 0, (byte) 160, 0, (byte) 0xE0, 0x07}, Arrays.copyOf(sent, 8));

        // a new visit reads the band's setting (ReadPersonalizationSettingReq) and frames the choices
        PersonalizationSettingActivity again = open(PersonalizationSettingActivity.class);
        // Each choice made above is read back from the band and shown with the selected frame.
        assertFramed(again, R.id.clock_picture);
        assertFramed(again, R.id.power_on_word);
        assertFramed(again, R.id.power_off_default);

        // Going back to the default power-on choice removes the words file from the band.
        again.findViewById(R.id.power_on_default).performClick();
        idle();
        assertNull(band.file("personal2"));
        assertArrayEquals(new int[]{1, 0, 0}, band.kept("personal"));
    }

    /**
     * Checks that a transfer the band refuses leaves no file and no setting behind.
     */
    @Test
    public void aTransferTheBandRefusesShowsTheFailureAndKeepsNothing() {
        PersonalizationSettingActivity screen = open(PersonalizationSettingActivity.class);
        // The band refuses the next transfer with this code.
        band.failNext(0x21);
        screen.findViewById(R.id.power_off_word).performClick();
        Dialog words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.word)).setText("Bye");
        words.findViewById(R.id.word_ok).performClick();
        idle();
        assertEquals(app.getString(R.string.personalization_tip_failure), ShadowToast.getTextOfLatestToast());
        // Neither the file nor the kept setting's slot 2 changes when the band refuses.
        assertNull(band.file("personal3"));
        assertEquals(0, band.kept("personal")[2]);
    }

    @Test
    public void watchFacePictureIsCroppedSentReadBackAndDeleted() throws Exception {
        // Goes through the real crop screen rather than a faked result, so the crop to the page
        // shape is tested too.
        CommonTimeViewActivity screen = open(CommonTimeViewActivity.class);
        screen.findViewById(R.id.picture).performClick();

        // the crop screen takes the picked picture, crops its middle to the page's shape and size
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The real crop screen runs on the intent the time screen started; it opens a picker,
        // which gets a 300×300 blue PNG.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 300, Color.BLUE))));
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // Passes the cropper's result back to the time screen, as the system would on finish.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        byte[] face = band.file("time2_bg_img.ui");
        // The face file has no header: exactly 80 × 160 pixels at two bytes each.
        assertEquals(80 * 160 * 2, face.length);
        // Pure blue in RGB565 is 0x001F, sent low byte first as 0x1F, 0.
        assertArrayEquals(new byte[]{0x1F, 0, 0x1F, 0}, Arrays.copyOf(face, 4));

        screen.findViewById(R.id.weather).performClick();
        idle();
        assertEquals(3, band.kept("timeView")[1]);

        // read back with DisplayTimeReq on the next visit
        CommonTimeViewActivity again = open(CommonTimeViewActivity.class);
        assertFramed(again, R.id.picture);
        assertFramed(again, R.id.weather);

        // Picking the normal face deletes the background picture from the band.
        again.findViewById(R.id.normal).performClick();
        idle();
        assertNull(band.file("time2_bg_img.ui"));
    }

    @Test
    public void agpsSwitchedOnFetchesTheFileAndSendsItToTheBand() throws Exception {
        // Seeded random bytes give the same 5000-byte file on every run.
        byte[] agps = bytes(5000);
        server.setAgps(agps);
        // The band reports that it needs this file, which makes switching AGPS on lead to a
        // transfer.
        band.needFiles("AGPS.bin");
        CommonAGPSActivity screen = open(CommonAGPSActivity.class);
        ViewGroup row = screen.findViewById(R.id.agps_state);
        // The row's third child is the switch.
        row.getChildAt(2).performClick();
        idle();
        assertEquals(1, band.kept("agps")[0]);

        // Waits until the app has started the transfer screen, so open can build it from that
        // intent.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        BandFileUpdateActivity transfer = open(BandFileUpdateActivity.class);
        assertArrayEquals(agps, band.file("AGPS.bin"));
        assertEquals(app.getString(R.string.band_file_completed), text(transfer, R.id.file_state));
        // A completed AGPS send records its time; the failing test below expects 0.
        assertTrue(AppConfig.getAGPSUpdateTime() > 0);
    }

    @Test
    public void anAgpsDownloadThatFailsSendsNothing() throws Exception {
        band.needFiles("AGPS.bin");
        CommonAGPSActivity screen = open(CommonAGPSActivity.class);
        ((ViewGroup) screen.findViewById(R.id.agps_state)).getChildAt(2).performClick();
        idle();
        // Never true, so this always runs the full 100 rounds, about 2 s. That leaves a late
        // download failure time to show before the checks that nothing was started or sent.
        until(() -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(band.file("AGPS.bin"));
        assertEquals(0, AppConfig.getAGPSUpdateTime());
    }

    @Test
    public void bandFilesListedByTheServerReachTheBandWithTheirProgress() throws Exception {
        byte[] font = bytes(2500);
        server.putFile("font.bin", font);
        band.needFiles("font.bin");
        // This feature flag turns on the device-file path the presenter takes.
        AppConfig.setDeviceFeatures(new HashSet<>(Collections.singletonList("device-file-update")));
        // what the device page does with DeviceUpdateLitePresenter (MainDeviceFragment)
        new DeviceUpdateLitePresenter(new DeviceUpdateLitePresenter.DeviceUpdateLite() {
            public android.content.Context getContext() {
                return app;
            }

            public void onDeviceNeedFile(boolean isNeedFile) {
            }

            public void onLoadAGPSFileComplete(ArrayList<DeviceFile> deviceFiles) {
            }

            public void onLoadDeviceFileComplete(ArrayList<DeviceFile> deviceFiles) {
                BandFileUpdateActivity.start(host, deviceFiles);
            }

            public void onLoadDeviceFileFailure() {
            }
        }).start();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // what the screen shows, from its creation on, while the packets go
        final List<String> shown = new ArrayList<>();
        // Registered before the screen is built, so the watcher is attached right after creation
        // and records every text change, including those made during setup.
        app.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                ((TextView) activity.findViewById(R.id.file_state)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        shown.add(s.toString());
                    }
                });
            }
        });
        open(BandFileUpdateActivity.class);
        assertArrayEquals(font, band.file("font.bin"));
        // The list must match exactly, so an extra, missing or out-of-order progress line fails
        // the test.
        assertEquals(Arrays.asList(app.getString(R.string.band_file_progress, 1, 1, 40),
                app.getString(R.string.band_file_progress, 1, 1, 81), app.getString(R.string.band_file_progress, 1, 1, 100),
                app.getString(R.string.band_file_completed)), shown);
    }

    @Test
    public void aFileListTheServerFailsToGiveReachesTheViewAsAFailure() throws Exception {
        band.needFiles("font.bin");
        // A one-element array lets the anonymous callbacks count failures, since they can't assign
        // a local variable.
        final int[] failures = new int[1];
        DeviceUpdateLitePresenter.DeviceUpdateLite lite = new DeviceUpdateLitePresenter.DeviceUpdateLite() {
            public android.content.Context getContext() {
                return app;
            }

            public void onDeviceNeedFile(boolean isNeedFile) {
            }

            public void onLoadAGPSFileComplete(ArrayList<DeviceFile> deviceFiles) {
            }

            public void onLoadDeviceFileComplete(ArrayList<DeviceFile> deviceFiles) {
            }

            public void onLoadDeviceFileFailure() {
                failures[0]++;
            }
        };
        // the device page's presenter: an error answer, then no server at all
        server.failPath("/device-files", 500);
        DeviceUpdateLitePresenter answered = new DeviceUpdateLitePresenter(lite);
        answered.start();
        until(() -> failures[0] == 1);
        // Each presenter is cleared before the next starts, so a late callback from it can't be
        // counted twice.
        answered.clear();
        // Second case: with the server stopped, the same query can't connect at all, and the count
        // must reach 2.
        server.stop();
        DeviceUpdateLitePresenter unreachable = new DeviceUpdateLitePresenter(lite);
        unreachable.start();
        until(() -> failures[0] == 2);
        unreachable.clear();
        // the transfer screen's presenter, which queries the same list
        new DeviceUpdatePresenter(new DeviceUpdatePresenter.DeviceUpdateView() {
            public android.content.Context getContext() {
                return app;
            }

            public void onLoadDeviceFileStart(boolean isAGps) {
            }

            public void onLoadDeviceFileFailure() {
                failures[0]++;
            }

            public void onLoadDeviceFileComplete(List<DeviceFile> deviceFiles) {
            }

            public void onSendFileProgress(int index, int total, int percent) {
            }

            public void onSendFileComplete() {
            }
        }).start();
        until(() -> failures[0] == 3);
        assertEquals(3, failures[0]);
    }

    @Test
    public void aFirmwareDownloadThatFailsStartsNoUpdateAndLetsTheUserRetry() throws Exception {
        // The stored address is the one the DFU start is aimed at.
        AppConfig.setDeviceMacAddress(band.getAddress());
        DfuInfo info = new DfuInfo();
        info.setVersion("V1_2");
        // The server holds no firmware in this test, so this download fails.
        info.setDownloadUrl(ServerPeer.ROOT + "files/firmware-H1-V1_2.zip");
        FirmwareOtaUpdateActivity.start(host, info, false);
        FirmwareOtaUpdateActivity screen = open(FirmwareOtaUpdateActivity.class);
        screen.findViewById(R.id.ota_update).performClick();
        // Runs the download service's work on the test thread, using the intent the button
        // started.
        Robolectric.buildIntentService(StartDfuService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // The button is enabled again once the failure is reported, which lets the user retry.
        until(() -> screen.findViewById(R.id.ota_update).isEnabled());
        // After the failed download no DfuService start is queued.
        assertNull(shadowOf(app).getNextStartedService());
        // Formatting the failure text with an empty reason gives its fixed prefix; startsWith
        // allows any reason after it.
        assertTrue(text(screen, R.id.ota_state).startsWith(app.getString(R.string.firmware_ota_failure, "")));
    }

    @Test
    public void firmwareIsDownloadedAndHandedToNordicDfuServiceWhoseProgressIsShown() throws Exception {
        byte[] zip = bytes(4000);
        server.setFirmware("H1", "V1_2", "", "Faster sync", zip);
        AppConfig.setDeviceMacAddress(band.getAddress());
        DfuInfo info = new DfuInfo();
        info.setVersion("V1_2");
        info.setDesc("Faster sync");
        info.setDownloadUrl(ServerPeer.ROOT + "files/firmware-H1-V1_2.zip");
        FirmwareOtaUpdateActivity.start(host, info, false);
        FirmwareOtaUpdateActivity screen = open(FirmwareOtaUpdateActivity.class);
        assertEquals(app.getString(R.string.firmware_ota_version, "V1_2"), text(screen, R.id.ota_version));

        screen.findViewById(R.id.ota_update).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(StartDfuService.class.getName(), download.getComponent().getClassName());
        // The download runs here; the DfuService start it leads to is polled for next.
        Robolectric.buildIntentService(StartDfuService.class, download).create().handleIntent();
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(band.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to DFU holds exactly the bytes the server served.
        assertArrayEquals(zip, Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));

        // DfuService reports to the screen through Nordic's listener helper
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Sends a progress broadcast as DfuService would, with the band's address, so the screen's
        // listener accepts it and shows 42.
        broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, band.getAddress()).putExtra(DfuBaseService.EXTRA_DATA, 42));
        idle();
        assertEquals(app.getString(R.string.firmware_ota_progress, 42), text(screen, R.id.ota_state));
        broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, band.getAddress())
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        idle();
        assertEquals(app.getString(R.string.firmware_ota_completed), text(screen, R.id.ota_state));
    }

    /**
     * Empty bodies, so a test overrides only the callback it needs.
     */
    private abstract static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Opens the screen started last (or a new one), as the system would, and lets it read the band. */
    private <A extends Activity> A open(Class<A> type) {
        // Takes the queued start intent, so the next open doesn't see it again; with none queued,
        // a plain intent for the type is used.
        Intent intent = shadowOf(app).getNextStartedActivity();
        A activity = Robolectric.buildActivity(type, intent != null ? intent : new Intent(app, type)).setup().get();
        idle();
        return activity;
    }

    /**
     * Gives the work up to 100 rounds of idle plus a 20 ms sleep, about 2 s, then idles once more.
     * It never fails by itself; the caller's asserts report a timeout.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * Writes a solid-colour ARGB_8888 bitmap as a PNG, which is lossless, into a temp file whose
     * path or URI the screens are given.
     */
    private File picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Seeding with the size makes the bytes repeat across runs, so a failure can be reproduced.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * getDrawable returns a new drawable on each call, so the check compares constant states,
     * which match when both come from the same selected-frame resource.
     */
    private void assertFramed(Activity screen, int id) {
        assertEquals(app.getDrawable(R.drawable.dr_style_select_on).getConstantState(),
                screen.findViewById(id).getBackground().getConstantState());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
