/*
 * Fetches update files for the band and sends them to it over BLE through FileHandle. When the
 * device reports file names, the callback takes one of two paths: it downloads a single AGPS file
 * from a fixed URL, or it asks the server through OkHttpUtils for a JSON list of DeviceFile
 * entries and downloads each one into Constant.APP_UPDATE. Both downloads run on an io thread and
 * report 100 or -1 to the view on the main thread. mDeviceFiles is shared by the download and send
 * stages. After startFileInit, files go to the device one at a time: onComplete advances
 * mSendFileIndex and sends the next file until all are sent. The constructor registers the
 * callback before start is called, and clear releases the handle.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.bandapi.file.FileHandle;
import com.lanriren.common.Constant;
import com.lanriren.nble.base.BleOperateManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DeviceUpdatePresenter implements BasePresenter {
    private DeviceUpdateView mUpdateView;
    private FileHandle mFileHandle;
    private List<DeviceFile> mDeviceFiles = new ArrayList<>();
    /**
     * Zero-based position in mDeviceFiles of the file being sent. startFileInit resets it to 0 and
     * onComplete advances it.
     */
    private int mSendFileIndex = 0;

    /**
     * Receives FileHandle events. Device file names start the download stage, and progress and
     * completion drive the send stage.
     */
    private FileHandle.HandlerCallback mCallback = new FileHandle.HandlerCallback() {

        @Override
        public void onFileNames(List<String> fileNames) {
            Log.i("Jxr35", "======== onFileNames: " + fileNames);
            // Only the first name picks the path. If it is "AGPS.bin", the list is replaced by
            // that single entry; otherwise the full name list goes to the server. An empty list is
            // ignored.
            if (fileNames.size() > 0) {
                if ("AGPS.bin".equals(fileNames.get(0))) {
                    mUpdateView.onLoadDeviceFileStart(true);
                    DeviceFile deviceFile = new DeviceFile();
                    deviceFile.mFileName = "AGPS.bin";
                    deviceFile.mUrl = "http://offline-live1.services.u-blox" +
                            ".com/GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;period=1;resolution=1";
                    mDeviceFiles.clear();
                    mDeviceFiles.add(deviceFile);
                    loadAgpsFile("AGPS.bin");
                } else {
                    mUpdateView.onLoadDeviceFileStart(false);
                    loadUpdateFiles(fileNames);
                }
            }
        }

        @Override
        public void onProgress(int currentPercent) {
            Log.i("Jxr35", "onProgress.. percent: " + currentPercent);
            // Reports the zero-based index. For example, the second of three files at 40% reports
            // (1, 3, 40).
            mUpdateView.onSendFileProgress(mSendFileIndex, mDeviceFiles.size(), currentPercent);
        }

        @Override
        public void onComplete() {
            // The index advances after each finished file. After the third of three files the
            // index is 3, which equals the size, so the view is told everything is sent; otherwise
            // the next file is started.
            mSendFileIndex++;
            if (mSendFileIndex >= mDeviceFiles.size()){
                mUpdateView.onSendFileComplete();
            }else{
                sendFile();
            }
        }

        @Override
        public void onActionResult(int type, int status) {

        }
    };

    public DeviceUpdatePresenter(DeviceUpdateView deviceUpdateView) {
        this.mUpdateView = deviceUpdateView;
        // The BLE manager comes from the view's context. init registers mCallback so later device
        // events are routed here.
        mFileHandle = new FileHandle(BleOperateManager.getInstance(deviceUpdateView.getContext()));
        mFileHandle.init(mCallback);
    }

    @Override
    public void start() {
        mFileHandle.start();
    }

    private void loadAgpsFile(final String fileName) {
        // subscribeOn runs the download on the io scheduler and observeOn delivers results on the
        // main thread, so view calls happen on the UI thread. Only the values 100 and -1 are acted
        // on.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                loadAGPS(fileName, e);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Log.i("Jxr35", "" + integer);
                        if (integer == 100) {
                            mUpdateView.onLoadDeviceFileComplete(mDeviceFiles);
                        } else if (integer == -1) {
                            mUpdateView.onLoadDeviceFileFailure();
                        }
                    }
                });
    }

    /**
     * Streams the response body to APP_UPDATE + fileName. It emits 100 after the copy and -1 on
     * any exception, including connection or write errors. It uses its own copy of the URL, not
     * the one stored in mDeviceFiles.
     */
    private void loadAGPS(String fileName, ObservableEmitter<Integer> emitter) {
        InputStream input = null;
        OutputStream output = null;
        String agpsUrl = "http://offline-live1.services.u-blox" +
                ".com/GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;period=1;resolution=1";

        try {
            URL url = new URL(agpsUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            input = new BufferedInputStream(url.openStream());
            // The directory is created when missing; the mkdirs result is only logged.
            File appFile = new File(Constant.APP_UPDATE);
            if (!appFile.exists()) {
                Log.i("Jxr35", "loadFiles.. mkdirs: " + appFile.mkdirs());
            }
            File dfuDatFile = new File(Constant.APP_UPDATE + fileName);

            output = new FileOutputStream(dfuDatFile);

            byte data[] = new byte[1024];
            int count;

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            Log.i("Jxr35", "============下载文件完成");
            emitter.onNext(100);
        } catch (Exception e) {
            Log.i("Jxr35", "============下载文件失败: " + e.getMessage());
            e.printStackTrace();
            emitter.onNext(-1);
        }
    }

    private void loadUpdateFiles(final List<String> fileNames) {
        // Same threading and result handling as loadAgpsFile, but the work is the server lookup
        // followed by the downloads.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                loadFileNames(fileNames, e);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Log.i("Jxr35", "" + integer);
                        if (integer == 100) {
                            mUpdateView.onLoadDeviceFileComplete(mDeviceFiles);
                        } else if (integer == -1) {
                            mUpdateView.onLoadDeviceFileFailure();
                        }
                    }
                });
    }

    private void loadFileNames(List<String> fileNames, final ObservableEmitter<Integer> emitter) {
        Log.i("Jxr35", "==================开始从服务器读取文件URL");
        // Cleared before the request so the list holds only this server result.
        mDeviceFiles.clear();
        // The emitter is fed from inside this callback, so the result arrives when the request
        // finishes, not when subscribe returns.
        OkHttpUtils.loadDeviceFiles(fileNames, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Jxr35", "============下载设备文件名失败: " + e.getMessage());
                emitter.onNext(-1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                Log.i("Jxr35", "============服务器文件数据body: " + body);
                // Only a 200 body is parsed; any other code or a parse failure emits -1. A null
                // result, such as Gson returns for an empty body, leaves the list empty, and
                // loadFiles then emits 100 with nothing downloaded.
                if (code == 200) {
                    try {
                        Gson gson = new Gson();
                        List<DeviceFile> list = gson.fromJson(body, new TypeToken<ArrayList<DeviceFile>>() {
                        }.getType());
                        if (list != null) {
                            mDeviceFiles.addAll(list);
                        }
                        Log.i("Jxr35", "============下载设备文件名成功");
                        Log.i("Jxr35", "mDeviceFilesSize: " + mDeviceFiles.size());
                        loadFiles(emitter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onNext(-1);
                    }
                } else {
                    emitter.onNext(-1);
                }
            }
        });
    }

    /**
     * Downloads entries in order. The first exception stops the loop, leaves earlier files on disk
     * and emits -1. 100 is emitted only after every entry is written.
     */
    private void loadFiles(ObservableEmitter<Integer> emitter) {
        try {
            Log.i("Jxr35", "============下载文件开始");
            for (int i = 0; i < mDeviceFiles.size(); i++) {
                DeviceFile file = mDeviceFiles.get(i);
                URL url = new URL(file.mUrl);
                InputStream input = null;
                OutputStream output = null;
                URLConnection connection = url.openConnection();
                connection.connect();
                input = new BufferedInputStream(url.openStream());
                File appFile = new File(Constant.APP_UPDATE);
                if (!appFile.exists()) {
                    Log.i("Jxr35", "loadFiles.. mkdirs: " + appFile.mkdirs());
                }
                File dfuDatFile = new File(Constant.APP_UPDATE + file.mFileName);
                // Rejects names that resolve outside the folder. For example, "../x.bin"
                // canonicalizes into the parent directory and fails the prefix check. The
                // exception then reaches the catch and emits -1.
                if (!isInsideFolder(appFile, dfuDatFile)) {
                    input.close();
                    throw new IOException("Invalid file name: " + file.mFileName);
                }
                output = new FileOutputStream(dfuDatFile);
                byte data[] = new byte[1024];

                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            }
            Log.i("Jxr35", "============下载文件完成");
            emitter.onNext(100);
        } catch (Exception e) {
            Log.i("Jxr35", "============下载文件失败: " + e.getMessage());
            e.printStackTrace();
            emitter.onNext(-1);
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator makes the
     * prefix match a whole directory. With base "/a/upd", the file "/a/update/x" would otherwise
     * pass, because the string starts with "/a/upd".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Starts a transfer for the entry at mSendFileIndex, but only when checkFile accepts the local
     * file. An out-of-range index or any exception ends the call without reaching the view.
     */
    private void sendFile() {
        try {
            if (mSendFileIndex < mDeviceFiles.size()){
                DeviceFile deviceFile = mDeviceFiles.get(mSendFileIndex);
                File file = new File(Constant.APP_UPDATE,deviceFile.mFileName);
                if (mFileHandle.checkFile(file.getAbsolutePath())){
                    mFileHandle.cmdFileInit(deviceFile.mFileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts from the first entry of the list already loaded by a download.
     */
    public void startFileInit(){
        mSendFileIndex = 0;
        sendFile();
    }

    /**
     * Appends the given entries to the current list rather than replacing it, so entries already
     * loaded stay ahead of them. Then it restarts at index 0.
     */
    public void startFileInit(List<DeviceFile> list){
        if (list != null){
            mDeviceFiles.addAll(list);
        }
        mSendFileIndex = 0;
        sendFile();
    }

    /**
     * Ends the FileHandle session and releases it.
     */
    public void clear(){
        Log.i("Jxr35","DeviceUpdatePresenter.. clear");
        mFileHandle.endAndRelease();
    }

    /**
     * getContext is used once, in the constructor, to obtain the BLE manager.
     */
    public interface DeviceUpdateView {
        Context getContext();

        void onLoadDeviceFileStart(boolean isAGps);

        void onLoadDeviceFileFailure();

        void onLoadDeviceFileComplete(List<DeviceFile> deviceFiles);

        void onSendFileProgress(int index, int total, int percent);

        void onSendFileComplete();
    }

}
