/*
 * Downloads a firmware package to a local file, then hands it to the Nordic DFU library to flash
 * onto a Bluetooth device. onHandleIntent copies the URL, target path, device name and address
 * into fields and starts an AsyncTask. Its background step streams the file while a notification
 * shows percent progress. Its completion step, on the main thread, either calls startDfu, which
 * reads those same fields, or broadcasts a DFU-style error. The fields are shared between each
 * intent and its later callbacks, so each new intent overwrites them.
 */
package com.lanriren.band.dfu;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lanriren.band.R;
import com.lanriren.band.common.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class StartDfuService extends IntentService {
    public static final String TAG = StartDfuService.class.getSimpleName();
    public static final String EXTRA_DEVICE_ADDRESS = "com.lanriren.bandvt.dfu.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "com.lanriren.bandvt.dfu.dfu.EXTRA_DEVICE_NAME";
    public static final String EXTRA_URL = "com.lanriren.bandvt.dfu.EXTRA_URL";
    public static final String EXTRA_URL_FILEPATH = "com.lanriren.bandvt.dfu.EXTRA_URL_FILEPATH";

    private String url;
    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * This default is replaced by the path extra on every intent; if that extra is absent the path
     * becomes null, and the download fails with -1.
     */
    private String mFilePath = Constants.APP_DUF + "SmartBand.zip";

    public StartDfuService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        url = intent.getStringExtra(EXTRA_URL);
        mDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        mFilePath = intent.getStringExtra(EXTRA_URL_FILEPATH);
        Downloader downloader = new Downloader();
        downloader.execute(url, mFilePath);
    }

    private class Downloader extends AsyncTask<String, Integer, Integer> {
        private Notification.Builder mBuilder;
        private NotificationManager mNotifyManager;
        /**
         * One id is used for every progress update and for the final cancel, so they all act on a
         * single notification.
         */
        private int notifyId = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mBuilder = new Notification.Builder(StartDfuService.this);
            mBuilder.setContentTitle(getString(R.string.firmware_download_title))
                    .setContentText(getString(R.string.firmware_download_downloading))
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(notifyId, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mBuilder.setProgress(100, values[0], false);
            mBuilder.setContentText(values[0] + "%");
            mNotifyManager.notify(notifyId, mBuilder.build());
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // The connection is used only to read the content length; url.openStream() below
                // opens a second connection for the data itself.
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());

                // The path must contain a slash; its parent folder is created when missing. A path
                // without one skips the download and returns -1.
                int index = params[1].lastIndexOf("/");
                if (index != -1){
                    File outDir = new File(params[1].substring(0, index));
                    if (!outDir.exists()){
                        outDir.mkdirs();
                    }
                    File outFile = new File(params[1]);
                    OutputStream output = new FileOutputStream(outFile);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        if (lengthOfFile > 0) {
                            // Percent is computed in long arithmetic: 1024 of 2048 bytes gives 50.
                            // An unknown length, reported as -1, publishes no progress.
                            publishProgress((int)(total*100/lengthOfFile));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // 100 marks a complete file; any exception, or a path without a slash, yields
                    // -1.
                    return 100;
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mBuilder.setContentText(getString(R.string.firmware_download_completed));
            mNotifyManager.cancel(notifyId);
            if (result == 100) {
                startDfu();
            } else {
                // no whole file: the update screen hears of it as of DfuService's own errors
                LocalBroadcastManager.getInstance(StartDfuService.this).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mDeviceAddress)
                        .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_IO_EXCEPTION)
                        .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER));
            }
        }
    }

    public void startDfu(){
        // Reads the same path the download wrote to, so mFilePath must not change between the
        // download and this call.
        final Uri mFileStreamUri = Uri.fromFile(new File(mFilePath));
        final DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceAddress)
                .setDeviceName(mDeviceName);
        starter.setZip(mFileStreamUri, mFilePath);
        // Hides the library's own progress notification; the DFU runs on DfuService, targeting
        // mDeviceAddress.
        starter.setDisableNotification(true);
        starter.start(this, DfuService.class);
    }
}
