/*
 * Drives a file transfer to the band over its own serial-port GATT service. send builds each
 * outgoing frame, records the command in mLastCmd and splits the frame into 20-byte writes without
 * response. Band notifications reach localEventCallback, which checks the frame and reacts by
 * command, so each acknowledgement from the band triggers the next step. mFileData, mPacketIndex
 * and mCallback are shared between the caller's methods and that callback. For this reason init
 * must come before start, and checkFile or checkData before cmdFileInit.
 */
package com.lanriren.bandapi.file;

import android.util.Log;

import com.lanriren.bandapi.utils.CRC16;
import com.lanriren.nble.base.DataTransferUtils;
import com.lanriren.nble.base.IBleManagerSrv;
import com.lanriren.nble.base.OnGattEventCallback;
import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.EnableNotifyRequest;
import com.lanriren.nble.base.request.WriteRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 向手环发送文件（升级文件、AGPS、表盘背景）。与 PersonalizationSettingHandle 使用同一串口服务和帧格式：
 * 0xBC、命令、数据长度(2)、数据 CRC16(2)、数据，大包拆成 20 字节依次写出；手环的应答数据第一个字节为状态。
 *
 * 操作流程：init() 打开通知；start() 查询手环需要的文件（onFileNames）；checkFile()/checkData() 载入文件；
 * cmdFileInit() 发送文件名、长度和 CRC16，手环确认后按 1024 字节分包发送，每包确认后回调 onProgress，
 * 全部确认后发送结束命令，手环校验通过后回调 onComplete；任何一步失败回调 onActionResult(命令, 状态)。
 * endAndRelease() 关闭通知。
 */
public class FileHandle {

    private static final String TAG = "FileHandle";

    /**
     * Only the notify and write characteristics of this service are used.
     */
    private static final UUID SERIAL_PORT_SERVICE = UUID.fromString("de5bf728-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_PORT_CHAREACTER_NOTIRY = UUID.fromString("de5bf729-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_PORT_CHAREACTER_WRITE = UUID.fromString("de5bf72a-d711-4e47-af26-65e3012a5dc7");

    /**
     * A reply from the band repeats the request's command byte at position 1.
     */
    private static final int CMD_FILE_LIST = 0x31;
    private static final int CMD_FILE_INIT = 0x32;
    private static final int CMD_FILE_PACKET = 0x33;
    private static final int CMD_FILE_END = 0x34;

    /**
     * Each packet frame also carries a 2-byte packet index, so its data part holds up to 1026
     * bytes.
     */
    private static final int PACKET_SIZE = 1024;

    private final IBleManagerSrv iBleManagerSrv;

    private HandlerCallback mCallback;

    /**
     * Set by checkData; the file info and every packet are read from it.
     */
    private byte[] mFileData;

    /**
     * 已发送的包数
     */
    private int mPacketIndex;

    /**
     * onOpResult receives only the request, so a failed write is reported under this command.
     */
    private int mLastCmd;

    private final OnGattEventCallback localEventCallback = new OnGattEventCallback() {

        @Override
        public void onReceivedData(UUID characterUuid, byte[] data) {
            Log.i(TAG, "onReceivedData: data=" + DataTransferUtils.getHexString(data));
            // A local copy, so endAndRelease setting the field to null during handling cannot
            // cause a NullPointerException.
            HandlerCallback callback = mCallback;
            // Frames that fail the header, length or CRC check, or that have no status byte after
            // the 6-byte header, are dropped silently.
            if (callback == null || !checkTheData(data) || data.length < 7) {
                return;
            }
            // Byte 6, the first data byte, is the status. A non-zero status is reported with the
            // command, and no next frame is sent, so the transfer halts.
            int cmd = data[1] & 0xFF;
            int status = data[6] & 0xFF;
            if (status != 0) {
                callback.onActionResult(cmd, status);
                return;
            }
            switch (cmd) {
                case CMD_FILE_LIST:
                    // 状态之后是以 0 分隔的文件名
                    List<String> fileNames = new ArrayList<>();
                    for (String name : new String(data, 7, data.length - 7).split("\0")) {
                        if (!name.isEmpty()) {
                            fileNames.add(name);
                        }
                    }
                    callback.onFileNames(fileNames);
                    break;
                case CMD_FILE_INIT:
                    // The band accepted the file info, so packet 1 goes out.
                    sendNextPacket();
                    break;
                case CMD_FILE_PACKET:
                    // For a 2500-byte file, after packet 2 the sent bytes are 2048 < 2500, so
                    // progress 2048*100/2500 = 81 is reported and packet 3 follows; after packet
                    // 3, 3072 >= 2500 and the end command goes out.
                    if (mPacketIndex * PACKET_SIZE < mFileData.length) {
                        callback.onProgress(mPacketIndex * PACKET_SIZE * 100 / mFileData.length);
                        sendNextPacket();
                    } else {
                        // The end command carries no data, and its acknowledgement comes back as
                        // CMD_FILE_END.
                        send(CMD_FILE_END, null);
                    }
                    break;
                case CMD_FILE_END:
                    // 100 is reported only once the band confirms the end, not when the last
                    // packet is acknowledged.
                    callback.onProgress(100);
                    callback.onComplete();
                    break;
            }
        }

        @Override
        public void onOpResult(BaseRequest baseRequest, int resultCode) {
            // Only failed writes are reported; failures of other requests, such as enabling
            // notify, are not passed on.
            if (resultCode != 0 && mCallback != null && baseRequest instanceof WriteRequest) {
                mCallback.onActionResult(mLastCmd, resultCode);
            }
        }
    };

    public FileHandle(IBleManagerSrv iBleManagerSrv) {
        this.iBleManagerSrv = iBleManagerSrv;
    }

    /**
     * 设置回调并打开串口通知
     */
    public void init(HandlerCallback callback) {
        // The callback is set before notify is enabled, so the first reply already has a receiver.
        mCallback = callback;
        EnableNotifyRequest request = new EnableNotifyRequest(SERIAL_PORT_SERVICE, SERIAL_PORT_CHAREACTER_NOTIRY);
        iBleManagerSrv.execute(request, localEventCallback);
    }

    /**
     * 查询手环需要的文件，结果经 onFileNames 返回
     */
    public void start() {
        // A frame with no data: 6 header bytes, length 0 and the CRC16 of an empty array.
        send(CMD_FILE_LIST, null);
    }

    /**
     * 载入待发送的文件
     * @return 文件可读且不为空
     */
    public boolean checkFile(String path) {
        File file = new File(path);
        // A missing file has length 0, but opening it throws FileNotFoundException, so false is
        // returned.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            // readFully fills the whole buffer, or throws EOFException, an IOException, if the
            // file is shorter.
            input.readFully(data);
        } catch (IOException e) {
            Log.e(TAG, "checkFile: " + e);
            return false;
        }
        return checkData(data);
    }

    /**
     * 设置待发送的数据
     * @return 数据不为空
     */
    public boolean checkData(byte[] data) {
        // mFileData is replaced even when the result is false, so a failed check leaves null or
        // empty data behind.
        mFileData = data;
        return data != null && data.length > 0;
    }

    /**
     * 发送文件信息：[长度 4, CRC16 2, 文件名长度, 文件名]，手环确认后开始分包发送
     */
    public void cmdFileInit(String fileName) {
        // Reads mFileData, so a successful checkFile or checkData must come first.
        Log.i(TAG, "cmdFileInit.. fileName: " + fileName + ", size: " + mFileData.length);
        // The name uses the platform charset, and the single length byte keeps only the low 8 bits
        // of its length.
        byte[] name = fileName.getBytes();
        // A name of 5 bytes, such as "a.bin", gives 7 + 5 = 12 data bytes.
        byte[] data = new byte[7 + name.length];
        System.arraycopy(DataTransferUtils.intToBytes(mFileData.length), 0, data, 0, 4);
        System.arraycopy(DataTransferUtils.shortToBytes((short) CRC16.calcCrc16(mFileData)), 0, data, 4, 2);
        data[6] = (byte) name.length;
        System.arraycopy(name, 0, data, 7, name.length);
        // Reset so that each transfer starts again at packet 1.
        mPacketIndex = 0;
        send(CMD_FILE_INIT, data);
    }

    /**
     * 关闭通知并释放回调
     */
    public void endAndRelease() {
        // Cleared first, so notifications still arriving are dropped by the null check in
        // onReceivedData.
        mCallback = null;
        EnableNotifyRequest request = new EnableNotifyRequest(SERIAL_PORT_SERVICE, SERIAL_PORT_CHAREACTER_NOTIRY);
        request.setEnable(false);
        // No callback is given, so the result of turning notify off is not reported.
        iBleManagerSrv.execute(request, null);
    }

    /**
     * 发送下一包：[包序号 2（从 1 开始）, 至多 1024 字节]
     */
    private void sendNextPacket() {
        // For a 2500-byte file the third call has offset 2048 and size 452, and its index field
        // holds 3.
        int offset = mPacketIndex * PACKET_SIZE;
        int size = Math.min(PACKET_SIZE, mFileData.length - offset);
        byte[] data = new byte[size + 2];
        System.arraycopy(DataTransferUtils.shortToBytes((short) (mPacketIndex + 1)), 0, data, 0, 2);
        System.arraycopy(mFileData, offset, data, 2, size);
        // Incremented before the write, so the acknowledgement handler sees a count that includes
        // this packet.
        mPacketIndex++;
        send(CMD_FILE_PACKET, data);
    }

    private boolean checkTheData(byte[] data) {
        // Checks the start byte 0xBC and that the length field equals the bytes after the 6-byte
        // header, then the CRC16 of those bytes.
        if (data == null || data.length < 6 || (data[0] & 0xFF) != 0xBC
                || DataTransferUtils.bytesToShort(data, 2) != data.length - 6) {
            return false;
        }
        // The stored CRC is masked to an unsigned 16-bit value before it is compared.
        return CRC16.calcCrc16(Arrays.copyOfRange(data, 6, data.length)) == (DataTransferUtils.bytesToShort(data, 4) & 0xFFFF);
    }

    /**
     * 加上帧头后按 20 字节拆分写出
     */
    private void send(int cmd, byte[] data) {
        // Null data gives a 6-byte frame with a length of 0.
        int dataLen = data == null ? 0 : data.length;
        byte[] frame = new byte[6 + dataLen];
        frame[0] = (byte) 0xBC;
        frame[1] = (byte) cmd;
        System.arraycopy(DataTransferUtils.shortToBytes((short) dataLen), 0, frame, 2, 2);
        // The CRC covers only the data, not the header.
        System.arraycopy(DataTransferUtils.shortToBytes((short) CRC16.calcCrc16(dataLen == 0 ? new byte[0] : data)), 0, frame, 4, 2);
        if (dataLen > 0) {
            System.arraycopy(data, 0, frame, 6, dataLen);
        }
        // Recorded before the writes, so onOpResult can name the command if one of them fails.
        mLastCmd = cmd;
        // A full packet frame is 6 + 2 + 1024 = 1032 bytes, written as 51 chunks of 20 and one of
        // 12, all queued without waiting for the band.
        for (int i = 0; i < frame.length; i += 20) {
            WriteRequest request = WriteRequest.getNoRspInstance(SERIAL_PORT_SERVICE, SERIAL_PORT_CHAREACTER_WRITE);
            request.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            iBleManagerSrv.execute(request, localEventCallback);
        }
    }

    /**
     * Receiver for transfer events. onActionResult gets the command code with either the band's
     * status or the write result code.
     */
    public interface HandlerCallback {

        /**
         * 手环需要的文件名，可能为空
         */
        void onFileNames(List<String> fileNames);

        /**
         * Reported from the bytes already sent, 0 to 100.
         */
        void onProgress(int percent);

        void onComplete();

        void onActionResult(int type, int status);
    }

    /**
     * Empty versions of all four methods, so a caller overrides only the events it needs.
     */
    public static abstract class SimpleCallback implements HandlerCallback {

        @Override
        public void onFileNames(List<String> fileNames) {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onActionResult(int type, int status) {
        }
    }
}
