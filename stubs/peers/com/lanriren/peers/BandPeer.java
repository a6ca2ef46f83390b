/*
 * Emulates the band for the app under test by hooking Robolectric's Bluetooth shadows: install
 * registers a scan result and a connection interceptor, and onNewGatt, unless connections are
 * refused, builds the three services, allows notification on both notify characteristics and wraps
 * the app's callback in Relay. Relay passes each write on the band-service write characteristic to
 * onFrame, and each write on the serial write characteristic to onSerialWrite, before the app's
 * callback hears of it. It also records which notify characteristics the app has switched on
 * through their descriptor. Every answer goes through send, which posts to the main looper and
 * drops the frame if the link is down or the app has not switched on that characteristic. A
 * dropped link, from disconnect or a disconnected state reported for the current GATT, goes
 * through linkDown, which clears the GATT, any running measurement and the notify set. Kept
 * values, files and messages stay for the next connection.
 */
package com.lanriren.peers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the wrist band, a device that is not rebuilt. It plays the band through Robolectric's
 * Bluetooth shadows: it shows up in a BLE scan under its name and address, accepts the GATT connection,
 * offers the band service (16-byte frames: command byte, data, checksum), the serial-port service
 * (0xBC frames for pictures and files) and the Device Information service (its versions), sees every
 * frame the app writes and answers on the notify characteristics, working on the bytes alone. It keeps what the app writes (settings, alarms, files,
 * pushed messages) and answers reads with it; battery, heart rate, blood pressure, the step, sleep and
 * heart-rate history and the workouts it makes itself, varying with time. Answers are posted to the main looper.
 */
public class BandPeer {

    public static final String NAME = "O_Band";
    public static final String ADDRESS = "C4:7C:8D:6A:10:01";
    /** What the band's Device Information service reads: hardware, firmware and software revision. */
    public static final String HARDWARE = "HB01";
    public static final String FIRMWARE = "HB01_103";
    public static final String SOFTWARE = "APP";

    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID SERIAL = UUID.fromString("de5bf728-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_NOTIFY = UUID.fromString("de5bf729-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_WRITE = UUID.fromString("de5bf72a-d711-4e47-af26-65e3012a5dc7");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ERROR = 0x80;
    private static final long DAY = 24 * 3600 * 1000L;

    private final String address;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, int[]> kept = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, String> messages = new HashMap<>();
    private final ByteArrayOutputStream pushed = new ByteArrayOutputStream();
    private final List<byte[]> received = new ArrayList<>();
    private final Set<Integer> failing = new HashSet<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final List<String> neededFiles = new ArrayList<>();
    private final ByteArrayOutputStream serialIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream transfer = new ByteArrayOutputStream();
    private byte[] transferInfo;
    private String fileName;
    private int bpDaysLeft = 2;
    private int measuring;
    private int vibrations;
    private int rssi = -60;
    private boolean refuse;
    private boolean needCompression;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic readChar;
    private BluetoothGattCharacteristic serialNotifyChar;

    private final Runnable measureTick = new Runnable() {
        @Override
        public void run() {
            if (measuring != 0) {
                reply(105, measuring, 0, heartRate());
                handler.postDelayed(this, 1000);
            }
        }
    };

    private BandPeer(String address) {
        this.address = address;
    }

    public static BandPeer install() {
        return install(NAME, ADDRESS);
    }

    /**
     * Puts the band in range of the phone, whose Bluetooth is switched on: the next scan finds it, and a GATT
     * connection to its address reaches it.
     */
    public static BandPeer install(String name, String address) {
        BandPeer band = new BandPeer(address);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(band::onNewGatt);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertising = new byte[5 + nameBytes.length];
        advertising[0] = 2;
        advertising[1] = 0x01;
        advertising[2] = 0x06;
        advertising[3] = (byte) (nameBytes.length + 1);
        advertising[4] = 0x09;
        System.arraycopy(nameBytes, 0, advertising, 5, nameBytes.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertising), band.rssi,
                SystemClock.elapsedRealtimeNanos()));
        return band;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * What the band keeps under a key, as the unsigned bytes of its frames: "time" {year-2000, month, day,
     * hour, minute, second, language}, "dnd" {on, startH, startM, endH, endM}, "alarm0".. and "drink0"..
     * {on, hour, minute, weekMask}, "sit" {on, startH, startM, endH, endM, gap, weekMask}, "clock" {on},
     * "style" {index}, "orientation" {vertical, left}, "timeFormat" {is24, unit}, "timeView" {index, type,
     * alpha}, "bpSetting" {on}, "hrSetting" {on}, "agps" {on}, "personal" {clock, powerOn, powerOff} (0 default,
     * 1 picture, 2 words), "weather0".. {type, low, high} (day 0 today, temperatures as signed bytes), "target"
     * {steps (3 bytes, low first), kcal (2 bytes), km (2 bytes)}.
     * Unwritten keys give the band's defaults.
     */
    public int[] kept(String key) {
        int[] value = kept.get(key);
        return value != null ? value.clone() : defaults(key);
    }

    /**
     * A file the band received whole and checked: by its name, or "personal1".."personal3" for a clock,
     * power-on or power-off picture or words.
     */
    public byte[] file(String name) {
        return files.get(name);
    }

    /**
     * The last message pushed to the band with this type.
     */
    public String message(int type) {
        return messages.get(type);
    }

    /**
     * Every band-service frame the app wrote, in order.
     */
    public List<byte[]> received() {
        return received;
    }

    public int vibrations() {
        return vibrations;
    }

    public int battery() {
        return Math.max(5, 95 - (int) (SystemClock.uptimeMillis() / 600000) % 90);
    }

    public int heartRate() {
        return 70 + (int) (8 * Math.sin(SystemClock.uptimeMillis() / 7000.0));
    }

    /**
     * Sends a notify frame, e.g. notify(2, 1) camera, notify(29, action) music, notify(17, 1) reject call.
     */
    public void notify(int cmd, int... payload) {
        reply(cmd, payload);
    }

    /**
     * Sends a raw frame as it is, e.g. one with a bad checksum.
     */
    public void send(byte[] frame) {
        send(READ, frame);
    }

    /**
     * Sends a raw serial-port frame as it is, e.g. one with no payload.
     */
    public void sendSerial(byte[] frame) {
        send(SERIAL_NOTIFY, frame);
    }

    /**
     * The band answers the next command with this code (or serial-port id) with an error.
     */
    public void failNext(int cmd) {
        failing.add(cmd);
    }

    public void refuseConnection(boolean refuse) {
        this.refuse = refuse;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void needFiles(String... names) {
        neededFiles.clear();
        neededFiles.addAll(Arrays.asList(names));
    }

    /**
     * The band's feature: picture packets arrive run-length compressed.
     */
    public void setNeedCompression(boolean needCompression) {
        this.needCompression = needCompression;
    }

    /**
     * The band drops the link.
     */
    public void disconnect() {
        BluetoothGatt current = gatt;
        if (current != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(current);
            shadowGatt.notifyDisconnection(address);
            linkDown();
        }
    }

    private void onNewGatt(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        final BluetoothGattCallback callback = shadowGatt.getGattCallback();
        if (refuse) {
            handler.post(() -> callback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        gatt = newGatt;
        app = callback;
        readChar = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        serialNotifyChar = new BluetoothGattCharacteristic(SERIAL_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        shadowGatt.addDiscoverableService(service(SERVICE, WRITE, readChar));
        shadowGatt.addDiscoverableService(service(SERIAL, SERIAL_WRITE, serialNotifyChar));
        shadowGatt.addDiscoverableService(deviceInformation());
        shadowGatt.allowCharacteristicNotification(readChar);
        shadowGatt.allowCharacteristicNotification(serialNotifyChar);
        shadowGatt.setGattCallback(new Relay(callback));
        handler.post(() -> shadowGatt.notifyConnection(address));
    }

    private static BluetoothGattService deviceInformation() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] values = {{"2a27", HARDWARE}, {"2a26", FIRMWARE}, {"2a28", SOFTWARE}};
        for (String[] value : values) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000" + value[0]
                    + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(value[1]);
            service.addCharacteristic(c);
        }
        return service;
    }

    private static BluetoothGattService service(UUID uuid, UUID write, BluetoothGattCharacteristic notify) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    private void linkDown() {
        gatt = null;
        measuring = 0;
        notifying.clear();
        handler.removeCallbacks(measureTick);
    }

    /**
     * Sits between the shadow and the app's callback: the band sees each write before the app hears of it.
     */
    private class Relay extends BluetoothGattCallback {

        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                linkDown();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (WRITE.equals(characteristic.getUuid())) {
                onFrame(value);
            } else if (SERIAL_WRITE.equals(characteristic.getUuid())) {
                onSerialWrite(value);
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getValue()[0] != 0) {
                notifying.add(descriptor.getCharacteristic().getUuid());
            } else {
                notifying.remove(descriptor.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int ignored, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    // ---------------------------------------------------------------- band service

    private void onFrame(byte[] frame) {
        if (frame.length != 16 || frame[15] != checksum(frame)) {
            return;
        }
        received.add(frame.clone());
        int cmd = frame[0] & 0x7F;
        int[] p = new int[14];
        for (int i = 0; i < 14; i++) {
            p[i] = frame[i + 1] & 0xFF;
        }
        if (failing.remove(cmd)) {
            reply(cmd | ERROR);
            return;
        }
        switch (cmd) {
            case 0x01:
                kept.put("time", Arrays.copyOf(p, 7));
                reply(cmd);
                break;
            case 0x03:
                reply(cmd, battery());
                break;
            case 0x05:
            case 0x10:
                vibrations++;
                reply(cmd);
                break;
            case 0x08:
                kept.clear();
                reply(cmd);
                break;
            case 0x17:
                kept.put("weather" + p[0], Arrays.copyOfRange(p, 1, 4));
                reply(cmd);
                break;
            case 0x18:
                kept.put("target", Arrays.copyOf(p, 7));
                reply(cmd);
                break;
            case 0x09:
                pushPackage(p);
                reply(cmd);
                break;
            case 0x06:
            case 0x07:
            case 0x0A:
            case 0x0B:
            case 0x0C:
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
                setting(cmd, p);
                break;
            case 13:
                sendBpDay();
                break;
            case 0x0E:
                reply(cmd);
                sendBpDay();
                break;
            case 0x0F:
                replyMulti(cmd, pressures((p[0] | p[1] << 8 | p[2] << 16 | (long) p[3] << 24) * 1000));
                break;
            case 0x20:
            case 0x22:
                reply(cmd, concat(new int[]{p[0]}, kept((cmd == 0x20 ? "alarm" : "drink") + p[0])));
                break;
            case 0x21:
            case 0x23:
                kept.put((cmd == 0x21 ? "alarm" : "drink") + p[0], Arrays.copyOfRange(p, 1, 5));
                reply(cmd);
                break;
            case 0x25:
                kept.put("sit", Arrays.copyOf(p, 7));
                reply(cmd);
                break;
            case 0x26:
                reply(cmd, kept("sit"));
                break;
            case 0x30:
            case 0x31:
                replyMulti(cmd, p[0] > 6 ? new byte[0] : cmd == 0x30 ? steps(p[0]) : sleep(p[0]));
                break;
            case 0x32:
                replyMulti(cmd, heartRates((p[0] | p[1] << 8 | p[2] << 16 | (long) p[3] << 24) * 1000));
                break;
            case 0x33:
                replyMulti(cmd, p[0] > 6 ? new byte[0] : workouts(p[0]));
                break;
            case 105:
            case 106:
                measure(cmd, p[0], cmd == 106 ? 4 : p[1]);
                break;
            default:
                reply(cmd | ERROR);
        }
    }

    /**
     * Action settings: [action, values...], answered with the action and what the band keeps.
     */
    private void setting(int cmd, int[] p) {
        String key = cmd == 0x06 ? "timeFormat" : cmd == 0x07 ? "dnd" : cmd == 0x0A ? "clock" : cmd == 0x0B ? "style"
                : cmd == 0x0C ? "orientation" : cmd == 0x12 ? "bpSetting" : cmd == 0x13 ? "hrSetting"
                : cmd == 0x14 ? "personal" : cmd == 0x16 ? "agps" : "timeView";
        if (p[0] == 2 && cmd != 0x14) {
            kept.put(key, Arrays.copyOfRange(p, 1, 1 + defaults(key).length));
        } else if (p[0] == 3 && cmd == 0x15) {
            kept.remove(key);
            files.remove("time2_bg_img.ui");
        } else if (p[0] != 1) {
            reply(cmd | ERROR);
            return;
        }
        int[] value = concat(new int[]{p[0]}, kept(key));
        if (cmd == 0x15) {
            value = concat(value, new int[]{files.containsKey("time2_bg_img.ui") ? 1 : 0});
        }
        reply(cmd, value);
    }

    private static int[] defaults(String key) {
        if (key.startsWith("alarm")) {
            return new int[]{0, 7, 0, 0x3E};
        }
        if (key.startsWith("drink")) {
            return new int[]{0, 8 + 2 * Integer.parseInt(key.substring(5)), 0, 0x7F};
        }
        switch (key) {
            case "dnd":
                return new int[]{0, 22, 0, 7, 0};
            case "sit":
                return new int[]{0, 9, 0, 18, 0, 60, 0x3E};
            case "orientation":
            case "timeFormat":
                return new int[]{1, 0};
            case "timeView":
                return new int[]{0, 1, 0};
            case "personal":
                return new int[]{0, 0, 0};
            case "clock":
            case "bpSetting":
            case "hrSetting":
                return new int[]{1};
            default:
                return new int[]{0};
        }
    }

    /**
     * [type, total, index (from 1), 11 bytes]: the message is whole when the last package arrives.
     */
    private void pushPackage(int[] p) {
        if (p[2] == 1) {
            pushed.reset();
        }
        for (int i = 3; i < 14; i++) {
            pushed.write(p[i]);
        }
        if (p[2] == p[1]) {
            messages.put(p[0], new String(pushed.toByteArray(), StandardCharsets.UTF_8).replace("\0", ""));
        }
    }

    /**
     * Heart-rate measurement (105 [type, action], 106 [type] stops): type 5 health test, 6 real time;
     * action 1 start, 2 pause, 3 continue, 4 finish. While it runs, a value goes out every second.
     */
    private void measure(int cmd, int type, int action) {
        handler.removeCallbacks(measureTick);
        measuring = action == 1 || action == 3 ? type : 0;
        reply(cmd, type, 0, 0);
        if (measuring != 0) {
            handler.postDelayed(measureTick, 1000);
        }
    }

    /**
     * Blood-pressure monitoring records, one day at a time: yesterday's, then today's, then an empty one.
     */
    private void sendBpDay() {
        if (bpDaysLeft == 0) {
            replyMulti(13, new byte[0]);
            return;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1 - bpDaysLeft--);
        ByteArrayOutputStream body = dayHeader(day);
        body.write(4);
        for (int i = 0; i < 4; i++) {
            int minute = 8 * 60 + i * 240;
            body.write(minute);
            body.write(minute >> 8);
            body.write(70 + (day.get(Calendar.DAY_OF_MONTH) * 7 + i * 5) % 20);
        }
        replyMulti(13, body.toByteArray());
    }

    /**
     * Hourly blood-pressure measurements of the last day taken after the given time: [count, (seconds, sbp, dbp)...].
     */
    private byte[] pressures(long afterMillis) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        List<int[]> records = new ArrayList<>();
        for (long t = hour - 23 * 3600000L; t <= hour; t += 3600000L) {
            if (t > afterMillis) {
                int h = (int) (t / 3600000 % 24);
                records.add(new int[]{(int) (t / 1000), 110 + h * 3 % 20, 70 + h % 12});
            }
        }
        body.write(records.size());
        for (int[] record : records) {
            writeInt(body, record[0]);
            body.write(record[1]);
            body.write(record[2]);
        }
        return body.toByteArray();
    }

    /**
     * One day's heart rate every 5 minutes: [midnight seconds, count (2 bytes), rates...]; none beyond a week.
     * A day always has its 288 slots; today's slots after now are 0.
     */
    private byte[] heartRates(long timeMillis) {
        Calendar day = midnight(timeMillis);
        long now = System.currentTimeMillis();
        int offset = (int) ((midnight(now).getTimeInMillis() - day.getTimeInMillis() + DAY / 2) / DAY);
        if (offset < 0 || offset > 6) {
            return new byte[0];
        }
        int measured = offset == 0 ? (int) ((now - day.getTimeInMillis()) / 300000) + 1 : 288;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeInt(body, (int) (day.getTimeInMillis() / 1000));
        body.write(288);
        body.write(288 >> 8);
        for (int i = 0; i < 288; i++) {
            body.write(i < measured ? 62 + offset + (int) (12 * Math.sin(i * Math.PI / 144)) + i % 3 : 0);
        }
        return body.toByteArray();
    }

    /**
     * Steps per 15-minute slot from 7:00 to 21:00: [day, count, (slot, steps, distance, calorie)...].
     */
    private byte[] steps(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
        ByteArrayOutputStream body = dayHeader(day);
        int last = dayOffset == 0 ? Math.min(84, slotNow()) : 84;
        body.write(Math.max(0, last - 28 + 1));
        for (int slot = 28; slot <= last; slot++) {
            int steps = 100 + (slot * 37 + dayOffset * 11) % 400;
            body.write(slot);
            writeShort(body, steps);
            writeShort(body, steps * 7 / 10);
            writeShort(body, steps / 25);
        }
        return body.toByteArray();
    }

    /**
     * Sleep qualities per 15-minute slot from 0:00 to 7:00: [day, count, (slot, four qualities)...].
     */
    private byte[] sleep(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
        ByteArrayOutputStream body = dayHeader(day);
        int last = dayOffset == 0 ? Math.min(27, slotNow()) : 27;
        body.write(last + 1);
        for (int slot = 0; slot <= last; slot++) {
            int quality = 1 + (slot * 7 + dayOffset) % 9;
            body.write(slot);
            body.write(quality);
            body.write(0);
            body.write(quality);
            body.write(quality);
        }
        return body.toByteArray();
    }

    /**
     * A workout a day at 18:00, today's once it has ended; by the day a run, walk, ride (sport types 12, 14,
     * 13, with a GPS point every 3 minutes) or an indoor sport (5, no points): [count, (type, start seconds,
     * seconds, metres, kcal (2), speed avg, max (2, km/h x100), rate avg, min, max, elevation, uphill, downhill
     * (4, m x100), cadence, count (2), points (2), (longitude, latitude (4, degrees x1000000), rate, speed (2))
     * x points)].
     */
    private byte[] workouts(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
        Calendar start = midnight(day.getTimeInMillis());
        start.set(Calendar.HOUR_OF_DAY, 18);
        int type = new int[]{12, 14, 13, 5}[dayOffset % 4];
        int seconds = 1800 + dayOffset * 120;
        int metres = (type == 13 ? 10000 : 4000) + dayOffset * 200;
        if (start.getTimeInMillis() + seconds * 1000L > System.currentTimeMillis()) {
            return new byte[0];
        }
        int speed = metres * 360 / seconds;
        int points = type == 5 ? 0 : seconds / 180 + 1;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(1);
        body.write(type);
        writeInt(body, (int) (start.getTimeInMillis() / 1000));
        writeInt(body, seconds);
        writeInt(body, metres);
        writeShort(body, metres * 62 / 1000);
        writeShort(body, speed);
        writeShort(body, speed * 13 / 10);
        body.write(120 + dayOffset);
        body.write(95);
        body.write(150);
        writeInt(body, 2000 + dayOffset * 100);
        writeInt(body, 1500);
        writeInt(body, 1400);
        body.write(type == 13 ? 0 : 160);
        writeShort(body, 0);
        writeShort(body, points);
        for (int i = 0; i < points; i++) {
            writeInt(body, 114000000);
            writeInt(body, 22500000 + 9 * metres * 180 / seconds * i);
            body.write(100 + i * 3);
            writeShort(body, speed + i % 3 * 50);
        }
        return body.toByteArray();
    }

    private static int slotNow() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 15;
    }

    private static Calendar midnight(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static ByteArrayOutputStream dayHeader(Calendar day) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(day.get(Calendar.YEAR) - 2000);
        body.write(day.get(Calendar.MONTH) + 1);
        body.write(day.get(Calendar.DAY_OF_MONTH));
        return body;
    }

    private void reply(int cmd, int... payload) {
        byte[] frame = new byte[16];
        frame[0] = (byte) cmd;
        for (int i = 0; i < payload.length && i < 14; i++) {
            frame[i + 1] = (byte) payload[i];
        }
        frame[15] = checksum(frame);
        send(READ, frame);
    }

    /**
     * Several frames: [index, count, 12 bytes of the body]; an empty body goes as one frame with count 0.
     */
    private void replyMulti(int cmd, byte[] body) {
        int count = (body.length + 11) / 12;
        if (count == 0) {
            reply(cmd, 0, 0);
        }
        for (int i = 0; i < count; i++) {
            int[] payload = new int[14];
            payload[0] = i;
            payload[1] = count;
            for (int j = 0; j < 12 && i * 12 + j < body.length; j++) {
                payload[2 + j] = body[i * 12 + j] & 0xFF;
            }
            reply(cmd, payload);
        }
    }

    private void send(final UUID uuid, final byte[] value) {
        handler.post(() -> {
            if (gatt == null || !notifying.contains(uuid)) {
                return;
            }
            BluetoothGattCharacteristic characteristic = READ.equals(uuid) ? readChar : serialNotifyChar;
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value);
        });
    }

    // ---------------------------------------------------------------- serial port

    /**
     * Chunks of at most 20 bytes are joined into 0xBC frames: id, length (2), CRC16 (2), data.
     */
    private void onSerialWrite(byte[] chunk) {
        serialIn.write(chunk, 0, chunk.length);
        byte[] buffer = serialIn.toByteArray();
        while (buffer.length >= 6 && (buffer[0] & 0xFF) == 0xBC) {
            int length = (buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8;
            if (buffer.length < 6 + length) {
                break;
            }
            byte[] data = Arrays.copyOfRange(buffer, 6, 6 + length);
            int crc = (buffer[4] & 0xFF) | (buffer[5] & 0xFF) << 8;
            onSerialFrame(buffer[1] & 0xFF, data, crc == crc16(data));
            buffer = Arrays.copyOfRange(buffer, 6 + length, buffer.length);
        }
        serialIn.reset();
        if (buffer.length > 0 && (buffer[0] & 0xFF) == 0xBC) {
            serialIn.write(buffer, 0, buffer.length);
        }
    }

    private void onSerialFrame(int id, byte[] data, boolean crcOk) {
        int status = !crcOk ? 2 : failing.remove(id) ? 1 : 0;
        byte[] extra = new byte[0];
        if (status == 0) {
            switch (id) {
                case 0x21:
                    transferInfo = data;
                    transfer.reset();
                    break;
                case 0x22:
                    byte[] slice = Arrays.copyOfRange(data, 2, data.length);
                    if (needCompression) {
                        slice = expand(slice);
                    }
                    transfer.write(slice, 0, slice.length);
                    break;
                case 0x23:
                    byte[] whole = transfer.toByteArray();
                    int sum = 0;
                    for (byte b : whole) {
                        sum += b & 0xFF;
                    }
                    if (transferInfo == null || whole.length != readInt(transferInfo, 2)
                            || crc16(whole) != readShort(transferInfo, 6) || (sum & 0xFFFF) != readShort(transferInfo, 8)) {
                        status = 3;
                    } else {
                        int[] personal = kept("personal");
                        personal[transferInfo[1] - 1] = transferInfo[0];
                        kept.put("personal", personal);
                        files.put("personal" + transferInfo[1], whole);
                    }
                    break;
                case 0x24:
                    int[] personal = kept("personal");
                    personal[data[1] - 1] = 0;
                    kept.put("personal", personal);
                    files.remove("personal" + data[1]);
                    break;
                case 0x31:
                    extra = String.join("\0", neededFiles).getBytes(StandardCharsets.UTF_8);
                    break;
                case 0x32:
                    transferInfo = data;
                    fileName = new String(data, 7, data[6], StandardCharsets.UTF_8);
                    transfer.reset();
                    break;
                case 0x33:
                    transfer.write(data, 2, data.length - 2);
                    break;
                case 0x34:
                    byte[] file = transfer.toByteArray();
                    if (transferInfo == null || file.length != readInt(transferInfo, 0) || crc16(file) != readShort(transferInfo, 4)) {
                        status = 3;
                    } else {
                        files.put(fileName, file);
                        neededFiles.remove(fileName);
                    }
                    break;
                default:
                    status = 4;
            }
        }
        byte[] payload = new byte[1 + extra.length];
        payload[0] = (byte) status;
        System.arraycopy(extra, 0, payload, 1, extra.length);
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xBC;
        frame[1] = (byte) id;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        int crc = crc16(payload);
        frame[4] = (byte) crc;
        frame[5] = (byte) (crc >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        send(SERIAL_NOTIFY, frame);
    }

    /**
     * Run-length pairs [count, byte] back to bytes.
     */
    private static byte[] expand(byte[] packed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < packed.length; i += 2) {
            for (int j = 0; j < (packed[i] & 0xFF); j++) {
                out.write(packed[i + 1]);
            }
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- bytes

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1) ^ ((crc >> 15 & 1) == 1);
                crc = (crc << 1) & 0xFFFF;
                if (bit) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc;
    }

    private static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] data, int offset) {
        return readShort(data, offset) | readShort(data, offset + 2) << 16;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }

    private static int[] concat(int[] a, int[] b) {
        int[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
