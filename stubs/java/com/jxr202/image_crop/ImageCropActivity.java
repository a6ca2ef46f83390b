/*
 * Stand-in for the maker's image crop screen (com.jxr202.image_crop, not served), written from
 * its callers. It takes the picture from the intent's data (the "com.android.camera.action.CROP"
 * form) or, with none, lets the user pick one (ACTION_PICK, image/*). The picture is cropped about
 * its centre to aspectX:aspectY and scaled to outputX x outputY, both read from the "bundle" extra
 * or the intent's own extras, and shown; Done writes it to MediaStore.EXTRA_OUTPUT (in its
 * "outputFormat", JPEG or PNG) or else to a PNG in the cache, and returns RESULT_OK with the file
 * in "crop_image_path". Cancel, or no picture, returns RESULT_CANCELED with no data.
 */
package com.jxr202.image_crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanriren.band.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCropActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_PICK = 1;

    private int mOutputX, mOutputY, mAspectX, mAspectY;
    private ImageView mPreview;
    private Button mDone;
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle options = intent.getBundleExtra("bundle");
        if (options == null) options = intent.getExtras();
        if (options != null) {
            mOutputX = options.getInt("outputX");
            mOutputY = options.getInt("outputY");
            mAspectX = options.getInt("aspectX");
            mAspectY = options.getInt("aspectY");
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPreview = new ImageView(this);
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.stub_crop_cancel);
        cancel.setOnClickListener(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mDone = new Button(this);
        mDone.setText(R.string.stub_crop_done);
        mDone.setOnClickListener(this);
        mDone.setEnabled(false);
        buttons.addView(mDone, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        if (intent.getData() != null) {
            load(intent.getData());
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            load(data.getData());
        } else {
            cancel();
        }
    }

    private void load(Uri uri) {
        Bitmap source = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (source == null) {
            cancel();
            return;
        }
        mCropped = crop(source);
        mPreview.setImageBitmap(mCropped);
        mDone.setEnabled(true);
    }

    private Bitmap crop(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        if (mAspectX > 0 && mAspectY > 0) {
            // the largest centred part with the asked-for shape
            if ((long) w * mAspectY > (long) h * mAspectX) {
                w = Math.max(1, (int) ((long) h * mAspectX / mAspectY));
            } else {
                h = Math.max(1, (int) ((long) w * mAspectY / mAspectX));
            }
        }
        Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        if (mOutputX > 0 && mOutputY > 0) part = Bitmap.createScaledBitmap(part, mOutputX, mOutputY, true);
        return part;
    }

    @Override
    public void onClick(View v) {
        if (v == mDone) {
            save();
        } else {
            cancel();
        }
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output != null && output.getPath() != null ? new File(output.getPath()) : new File(getCacheDir(), "crop_image.png");
        Bitmap.CompressFormat format = "JPEG".equals(getIntent().getStringExtra("outputFormat"))
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // compressed in memory first: the file is written in one piece
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mCropped.compress(format, 100, bytes);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("crop_image_path", file.getAbsolutePath()));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
