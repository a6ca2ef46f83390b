package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jxr202.image_crop.ImageCropActivity;
import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.service.MyConnModel;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The profile screen against the server stand-in: values edited, kept and sent; the picture cropped
 * and uploaded; logging out.
 */
public class UserInfoActivityTest extends SignedInTest {

    /**
     * Set by openProfile, so save can pause and resume the same profile screen.
     */
    private ActivityController<UserInfoActivity> mController;

    private UserInfoActivity openProfile() {
        // setup runs create, start and resume.
        mController = Robolectric.buildActivity(UserInfoActivity.class).setup();
        return mController.get();
    }

    /**
     * The profile JSON that the server holds for "amy".
     */
    private JSONObject profile() {
        return server.account("amy").profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row of the profile, sets the value screen's pickers and saves; the profile screen
     * shows again.
     */
    private SetInfoActivity edit(UserInfoActivity profile, int row, int... values) {
        // The row click starts SetInfoActivity, and opened() builds it from that intent.
        profile.findViewById(row).performClick();
        SetInfoActivity set = opened(profile, SetInfoActivity.class);
        ViewGroup pickers = (ViewGroup) set.findViewById(R.id.pickers);
        // The values go to the children of the pickers group in order, so their count and meaning
        // depend on the row.
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
        }
        return set;
    }

    private void save(SetInfoActivity set) {
        set.findViewById(R.id.btn_save).performClick();
        // Resuming the profile after the value screen closes makes it show the saved value.
        assertTrue(set.isFinishing());
        mController.pause().resume();
    }

    @Test
    public void theMainScreensPersonalTabOpensTheProfile() {
        // The tab starts the profile screen without any sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_personal).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nameAndValuesAreKeptShownAndSent() throws Exception {
        signedIn();
        UserInfoActivity profile = openProfile();
        // The edit icon shows the change panel that holds the name field.
        profile.findViewById(R.id.iv_user_name_edit).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_change_page).getVisibility());
        ((EditText) profile.findViewById(R.id.tv_user_names)).setText(" Amy ");
        // The surrounding spaces are trimmed before the name is kept and shown.
        profile.findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("Amy", AppConfig.getNickName());
        assertEquals("Amy", text(profile, R.id.tv_user_name));

        // Gender 1 is shown as Woman.
        save(edit(profile, R.id.rel_gender, 1));
        // A weight of 72 is shown as 72.0kg and sent as 72000.
        save(edit(profile, R.id.rel_weight, 72));
        // Four pickers: systolic 100 to 130 and diastolic 65 to 85.
        save(edit(profile, R.id.pressure_layout, 100, 130, 65, 85));
        SetInfoActivity birthday = edit(profile, R.id.rel_birthday);
        ((DatePicker) ((ViewGroup) birthday.findViewById(R.id.pickers)).getChildAt(0)).updateDate(1985, 5, 15);
        save(birthday);

        assertEquals("Woman", text(profile, R.id.gender_tv));
        assertEquals("72.0kg", text(profile, R.id.weight_tv));
        assertEquals("100~130/65~85mmHg", text(profile, R.id.pressure_range_value));
        assertEquals("1985 - 6", text(profile, R.id.birthday_tv));
        // the server has the values once the last sending of the profile arrives
        waitFor(() -> "1985-6-15".equals(profile().optString("birthday")) && "Amy".equals(profile().optString("nickname"))
                && profile().optInt("gender") == 1 && "72000".equals(profile().optString("weight"))
                && profile().optInt("sbp-from") == 100 && profile().optInt("dbp-to") == 85);
    }

    @Test
    public void heightIsChosenInInchesAndKeptInCentimetresInImperialUnits() throws Exception {
        // Imperial units have to be set before the profile loads.
        setSystemUnit(1);
        signedIn();
        UserInfoActivity profile = openProfile();
        assertEquals("66.9in", text(profile, R.id.height_tv));
        SetInfoActivity set = edit(profile, R.id.rel_height);
        // The picker starts at the shown height rounded to whole inches, 67.
        assertEquals(67, ((NumberPicker) ((ViewGroup) set.findViewById(R.id.pickers)).getChildAt(0)).getValue());
        ((NumberPicker) ((ViewGroup) set.findViewById(R.id.pickers)).getChildAt(0)).setValue(70);
        // 70 inches times 2.54 is 177.8 cm, kept rounded as 178. Shown back, 178 / 2.54 is 70.08,
        // which displays as 70.1in.
        save(set);
        assertEquals("178", AppConfig.getUserInfo().getHeight());
        assertEquals("70.1in", text(profile, R.id.height_tv));
        waitFor(() -> "178".equals(profile().optString("height")));
    }

    @Test
    public void thePhoneRowEditsAMissingNumberAndShowsAKeptOne() throws Exception {
        signedIn();
        UserInfoActivity profile = openProfile();
        // With no number kept, the row shows Not set and opens the value screen.
        assertEquals("Not set", text(profile, R.id.phone_tv));
        profile.findViewById(R.id.rlyt_phone).performClick();
        SetInfoActivity set = opened(profile, SetInfoActivity.class);
        ((EditText) set.findViewById(R.id.et_value)).setText("13800000000");
        save(set);
        assertEquals("13800000000", text(profile, R.id.phone_tv));
        waitFor(() -> "13800000000".equals(profile().optString("mobile")));

        // With a number kept, the row first shows it in a dialog, and the dialog's positive button
        // opens the value screen again.
        profile.findViewById(R.id.rlyt_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13800000000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of the value screen runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetInfoActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Picks a picture in the gallery and crops it with the crop screen; the crop's result comes back
     * to the profile screen, which uploads it.
     */
    private UserInfoActivity pickAndCrop() throws Exception {
        // Camera and storage permissions are granted before the picture popup is used.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.iv_user_image).performClick();
        // The popup's gallery button starts a pick for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 400 by 300 PNG in the cache directory serves as the picked image.
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the file's URI back as the pick result makes the profile start the crop screen.
        shadowOf(profile).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(),
                app.getPackageManager().resolveActivity(crop.intent, 0).activityInfo.name);
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // The confirm button is reached by position: the second child of the second child of the
        // content's root.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) ((ViewGroup) buttons.getChildAt(1)).getChildAt(1)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop's result intent goes back to the profile, which shows and uploads the image.
        shadowOf(profile).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        return profile;
    }

    @Test
    public void aCroppedPictureIsUploadedAndShown() throws Exception {
        signedIn();
        UserInfoActivity profile = pickAndCrop();
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_user_image)).getDrawable()).getBitmap();
        // The shown image is 200 by 200, although the source was 400 by 300.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        waitFor(() -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The server's profile holds the picture URL, and the app keeps the same URL as its
        // avatar.
        String url = profile().getString("head-pic-url");
        assertEquals(url, AppConfig.getAvatar());
        File head = new File(android.os.Environment.getExternalStorageDirectory(), "HeadCache/headCache.png");
        // The image is looked up on the server by the URL's last path segment, and its bytes must
        // match the head image saved on external storage.
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.image(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void aFailedUploadShowsTheServersMessageAndKeepsTheAvatar() throws Exception {
        signedIn();
        // Every request to the picture path now fails with status 500.
        server.failPath("/user/head-pic", 500);
        pickAndCrop();
        // The toast carries the failure message from the server's reply.
        waitFor(() -> "injected failure".equals(ShadowToast.getTextOfLatestToast()));
        // The app's avatar stays unset, and the server holds no picture URL.
        assertEquals("", AppConfig.getAvatar());
        assertFalse(profile().has("head-pic-url"));
    }

    @Test
    public void loggingOutClearsTheLoginStateAndDisconnectsTheBand() throws Exception {
        signedIn();
        // A simulated band is connected the way DeviceScreenTest.connect does it, with the looper
        // run until the link is up.
        BandPeer band = BandPeer.install();
        BleOperateManager manager = BleOperateManager.getInstance(app);
        manager.setConnModel(new MyConnModel(null, null, false));
        manager.connectDirectly(band.getAddress());
        waitFor(manager::isConnected);

        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.ll_logout).performClick();
        // The logout row opens a dialog, and its button confirms the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_loginout).performClick();
        // The disconnect happens asynchronously, so the test waits for the band's side first.
        waitFor(() -> !band.isConnected());
        assertFalse(manager.isConnected());
        assertFalse(AppConfig.getCookiesLogin());
        assertNull(AppConfig.getUserInfo());
        assertTrue(profile.isFinishing());
        // After logout the screen finishes and starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
