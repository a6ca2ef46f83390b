/*
 * Supplies a band with the files it asks for. The FileHandle reports the names the device needs,
 * and the presenter downloads those files into Constant.APP_UPDATE and then tells the view. If the
 * first name is the AGPS file, only that file is fetched from the fixed AGPS URL. Otherwise the
 * server is asked, through OkHttpUtils, for a name and URL for each requested file, and each is
 * downloaded. Each download runs on an RxJava IO thread and emits 100 for success or -1 for
 * failure, handled on the main thread. mDeviceFiles holds the current request's files and is
 * handed to the view on completion.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.common.AppConfig;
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
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class DeviceUpdateLitePresenter implements BasePresenter {

    private static final String AGPS_NAME = "AGPS.bin";
    private static final String AGPS_URL = "http://offline-live1.services.u-blox.com/GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;period=1;resolution=1";
    /**
     * The same list instance is passed to the view, so a later request that clears or refills it
     * also changes what the view holds.
     */
    private ArrayList<DeviceFile> mDeviceFiles = new ArrayList<>();

    private DeviceUpdateLite mUpdateView;
    private FileHandle mFileHandle;

    public DeviceUpdateLitePresenter(DeviceUpdateLite updateView){
        mUpdateView =updateView;
        mFileHandle = new FileHandle(BleOperateManager.getInstance(updateView.getContext()));
        // mCallback is a field initializer, so it is set before this registration.
        mFileHandle.init(mCallback);
    }

    @Override
    public void start() {
        // The names the device needs are reported later through mCallback.onFileNames.
        mFileHandle.start();
    }

    /**
     * subscribeOn puts loadAGPS on an IO thread, and observeOn delivers its result on the main
     * thread. Only 100 and -1 are acted on. On success the current time is saved as the AGPS
     * update time before the view is told.
     */
    private void loadAgpsFile(){
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                loadAGPS(emitter);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(integer == 100){
                            AppConfig.setAGPSUpdateTime(System.currentTimeMillis());
                            mUpdateView.onLoadAGPSFileComplete(mDeviceFiles);
                        }else if(integer == -1){
                            mUpdateView.onLoadDeviceFileFailure();
                        }
                    }
                });
    }

    /**
     * Copies the response into the file in 1024-byte chunks, replacing any file already there. Any
     * exception while connecting, creating the directory or writing emits -1 instead of 100.
     */
    private void loadAGPS(ObservableEmitter<Integer> emitter){

        try {
            Log.i("Jxr35", "============下载AGPS文件开始");
            URL url = new URL(AGPS_URL);
            url.openConnection().connect();
            InputStream inputStream = new BufferedInputStream(url.openStream());
            File dir = new File(Constant.APP_UPDATE);
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                Log.i("Jxr35", "loadFiles.. mkdirs: " + result);
            }
            // The path is joined by string concatenation, so the file lands inside the directory
            // only if Constant.APP_UPDATE ends with a separator.
            File file = new File(Constant.APP_UPDATE + AGPS_NAME);
            OutputStream outputStream = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            Log.i("Jxr35", "============下载AGPS文件完成");
            emitter.onNext(100);

        } catch (Exception e) {
            Log.i("Jxr35", "============下载AGPS文件失败: "+e.getMessage());
            e.printStackTrace();
            emitter.onNext(-1);
        }
    }


    /**
     * Uses the same threading as loadAgpsFile; success calls onLoadDeviceFileComplete, and no
     * update time is saved.
     */
    private void loadUpdateFiles(List<String> fileNames){
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                loadFileNames(fileNames, emitter);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(integer == 100){
                            mUpdateView.onLoadDeviceFileComplete(mDeviceFiles);
                        }else if(integer == -1){
                            mUpdateView.onLoadDeviceFileFailure();
                        }
                    }
                });
    }

    private void loadFileNames(List<String> fileNames, ObservableEmitter<Integer> emitter){
        Log.i("Jxr35", "==================开始从服务器读取文件URL");
        // Cleared before the request, so a reply that lists no files leaves the list empty.
        mDeviceFiles.clear();
        OkHttpUtils.loadDeviceFiles(fileNames, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Jxr35", "============下载设备文件名失败: "+e.getMessage());
                emitter.onNext(-1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                Log.i("Jxr35", "============服务器文件数据body: "+body);
                if(code == 200){
                    try {
                        Gson gson = new Gson();
                        // Gson reads the body as an array of DeviceFile. A null result, as from an
                        // empty body, adds nothing, and loadFiles then downloads nothing and still
                        // emits 100.
                        List<DeviceFile> list = gson.fromJson(body, new TypeToken<ArrayList<DeviceFile>>(){}.getType());
                        if(list != null) {
                            mDeviceFiles.addAll(list);
                        }
                        Log.i("Jxr35", "============下载设备文件名成功");
                        Log.i("Jxr35", "mDeviceFilesSize: "+mDeviceFiles.size());
                        // The downloads run inside this response callback, after the list is
                        // filled.
                        loadFiles(emitter);
                    }catch (Exception e){
                        e.printStackTrace();
                        emitter.onNext(-1);
                    }
                }else {
                    emitter.onNext(-1);
                }
            }
        });
    }

    /**
     * Downloads the entries in list order. The first failure stops the loop and emits -1, and
     * files already written stay on disk.
     */
    private void loadFiles(ObservableEmitter<Integer> emitter){
        try {
            Log.i("Jxr35", "============下载手环缺少的文件开始");
            for(DeviceFile deviceFile: mDeviceFiles) {
                URL url = new URL(deviceFile.mUrl);
                url.openConnection().connect();
                InputStream inputStream = new BufferedInputStream(url.openStream());
                File dir = new File(Constant.APP_UPDATE);
                if (!dir.exists()) {
                    boolean result = dir.mkdirs();
                    Log.i("Jxr35", "loadFiles.. mkdirs: " + result);
                }
                File file = new File(Constant.APP_UPDATE + deviceFile.mFileName);
                // Example: a server-given name of "../x" resolves outside the update directory.
                // The IOException thrown below is caught at the end of this method and reported as
                // -1.
                if (!isInsideDir(dir, file)) {
                    inputStream.close();
                    throw new IOException("Invalid device file name: " + deviceFile.mFileName);
                }
                OutputStream outputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            Log.i("Jxr35", "============下载手环缺少的文件完成");
            emitter.onNext(100);

        } catch (Exception e) {
            Log.i("Jxr35", "============下载手环缺少的文件失败: "+e.getMessage());
            e.printStackTrace();
            emitter.onNext(-1);
        }
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added separator stops a
     * sibling such as "/a/upd2/f" from matching the base "/a/upd". Example: for dir "/a/upd" and
     * file "/a/upd/../b", the canonical path "/a/b" does not start with "/a/upd/", so the result
     * is false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }


    private FileHandle.SimpleCallback mCallback = new FileHandle.SimpleCallback() {
        @Override
        public void onFileNames(List<String> fileNames) {
            Log.i("Jxr35", "======== onFileNames: "+fileNames);
            // The view learns whether any file is needed before a download starts; an empty list
            // gives false and nothing is downloaded.
            mUpdateView.onDeviceNeedFile(fileNames.size() > 0);
            if(fileNames.size() > 0){
                String fileName = fileNames.get(0);
                // Only the first name is checked. When it is the AGPS file, any other names in the
                // list are not fetched in this round.
                if(AGPS_NAME.equals(fileName)){
                    DeviceFile deviceFile = new DeviceFile();
                    deviceFile.mFileName = AGPS_NAME;
                    deviceFile.mUrl = AGPS_URL;
                    // The list is reset to the single AGPS entry, so that entry is what the view
                    // receives on completion.
                    mDeviceFiles.clear();
                    mDeviceFiles.add(deviceFile);
                    loadAgpsFile();
                }else {
                    loadUpdateFiles(fileNames);
                }
            }
        }
    };


    public void clear(){
        Log.i("Jxr35", "DeviceUpdateLitePresenter.. clear");
        // mFileHandle is set to null next, so calling start or clear again afterwards throws a
        // NullPointerException.
        mFileHandle.endAndRelease();
        mFileHandle = null;
    }



    /**
     * Implemented by the screen that shows the update. Its context is read once, in the
     * presenter's constructor.
     */
    public interface DeviceUpdateLite {
        Context getContext();

        void onDeviceNeedFile(boolean isNeedFile);

        void onLoadAGPSFileComplete(ArrayList<DeviceFile> deviceFiles);

        void onLoadDeviceFileComplete(ArrayList<DeviceFile> deviceFiles);

        void onLoadDeviceFileFailure();
    }
}
