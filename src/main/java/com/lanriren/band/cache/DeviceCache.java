/*
 * Keeps the band's settings by integer key in an in-memory map, backed by the "device_cache"
 * preferences file so that values which can be serialized outlive a restart. get fills the map
 * lazily from storage, put writes both the map and storage, and clear empties both; all three lock
 * on the one instance. AppConfig.initConfig must have run before getInstanse, which reads
 * AppConfig's context.
 */
package com.lanriren.band.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanriren.band.common.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 从手环读到的设置, 按编号缓存: 0 勿扰, 1 血压, 2 版本, 3 电量, 5 12小时制, 6-8 闹钟, 9 久坐,
 * 10-17 喝水, 19 屏幕方向, 20 显示, 21 风格, 22 心率, 23-25 个性化, 30 时间界面, 31 AGPS.
 * 可序列化的值同时写入 SharedPreferences, 重启后仍在; 断开手环时 clear.
 */
public class DeviceCache {

    /**
     * The keys of the three alarm slots and the eight drink reminders, in slot order; index i of
     * sWaterArray is key 10 + i, e.g. index 2 is key 12.
     */
    public static final int[] sAlarmArray = {6, 7, 8};
    public static final int[] sWaterArray = {10, 11, 12, 13, 14, 15, 16, 17};

    private static DeviceCache sInstance;

    private final Map<Integer, Object> mCache = new HashMap<>();
    private final SharedPreferences mPrefs;

    private DeviceCache(Context context) {
        mPrefs = context.getSharedPreferences("device_cache", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceCache getInstanse() {
        Context context = AppConfig.getContext();
        // The held instance is replaced whenever the current context returns a preferences object
        // that is not the same object, and that also drops everything cached in memory.
        if (sInstance == null || sInstance.mPrefs != context.getSharedPreferences("device_cache", Context.MODE_PRIVATE)) {
            sInstance = new DeviceCache(context);
        }
        return sInstance;
    }

    /**
     * The cached value, read back from storage after a restart; null when none.
     */
    public synchronized Object get(int key) {
        // Checks containsKey rather than null, so a key with no stored value, or one that failed
        // to decode, stays null without reading storage again until put or clear.
        if (!mCache.containsKey(key)) {
            String stored = mPrefs.getString(String.valueOf(key), null);
            Object value = null;
            if (stored != null) {
                try {
                    value = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT))).readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCache.put(key, value);
        }
        return mCache.get(key);
    }

    /**
     * Stores a value; a VersionEntity also records the band's versions in AppConfig.
     */
    public synchronized void put(int key, Object value) {
        mCache.put(key, value);
        if (value instanceof VersionEntity) {
            AppConfig.setCurrentVersions(((VersionEntity) value).hwVersion, ((VersionEntity) value).fwVersion);
        }
        // The stored copy is always removed first, so a value that is not Serializable, or one
        // whose serialization throws, lives only in memory and is gone after a restart.
        SharedPreferences.Editor editor = mPrefs.edit().remove(String.valueOf(key));
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                editor.putString(String.valueOf(key), Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    public synchronized void clear() {
        mCache.clear();
        mPrefs.edit().clear().commit();
    }
}
