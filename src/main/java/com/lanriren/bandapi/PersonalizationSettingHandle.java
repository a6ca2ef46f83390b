/*
 * Transfers a data file to the band over a separate serial-port GATT service and reports progress
 * and results through IOpResult. Every command is framed by addHeader with a 0xBC marker, command
 * id, payload length and CRC16, then written in pieces of at most 20 bytes. checkInputData must
 * run before init, since init sends the file length, CRC16 and checksum it computes. After
 * sendPacket sends the first 1024-byte packet, each OK reply to command 0x22 triggers the next one
 * from the notification callback, until the file is exhausted.
 */
package com.lanriren.bandapi;

import android.util.Log;

import com.lanriren.bandapi.utils.CRC16;
import com.lanriren.nble.base.DataTransferUtils;
import com.lanriren.nble.base.IBleManagerSrv;
import com.lanriren.nble.base.OnGattEventCallback;
import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.EnableNotifyRequest;
import com.lanriren.nble.base.request.WriteRequest;

import java.util.Arrays;
import java.util.UUID;

/**
 * PersonalizationSettingHandle是用于升级／个性化图片同步／表盘管理的操作处理类。
 *
 * 操作流程：start()打开通知 init()初始化 sendPacket()发送大包给下位机 check()检查 delete()删除下位机数据，
 * checkInputData()设置并校验待发送的数据，endAndRelease()释放。
 */

public class PersonalizationSettingHandle {

    private static final String TAG = "PersonalizationSetting";

    private static final int RSP_OK = 0;

    /**
     * The service and its notify and write characteristics used for every transfer here.
     */
    private static final UUID SERIAL_PORT_SERVICE = UUID.fromString("de5bf728-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_PORT_CHAREACTER_NOTIRY = UUID.fromString("de5bf729-d711-4e47-af26-65e3012a5dc7");
    private static final UUID SERIAL_PORT_CHAREACTER_WRITE = UUID.fromString("de5bf72a-d711-4e47-af26-65e3012a5dc7");

    private IBleManagerSrv iBleManagerSrv;
    private EnableNotifyRequest enableNotifyRequest = new EnableNotifyRequest(SERIAL_PORT_SERVICE, SERIAL_PORT_CHAREACTER_NOTIRY);

    private short dfuFileChecksum = 0;
    private short dfuFileCrc16 = 0;
    private byte[] dfuData;
    /**
     * Number of 1024-byte packets already sent; also the zero-based index of the next one.
     */
    private short bigPocketIndex = 0;

    /**
     * Set by init; when true each 1024-byte chunk is compressed before framing.
     */
    private boolean mNeedCompress = false;

    /**
     * Set by start and cleared by endAndRelease; both callbacks report through it.
     */
    private IOpResult iOpResult;

    private OnGattEventCallback localEventCallback = new OnGattEventCallback() {


        @Override
        public void onReceivedData(UUID characterUuid, byte[] data) {
            Log.i(TAG, "onReceivedData, uuid: " + characterUuid + ", data: " + DataTransferUtils.getHexString(data));
            if (data == null || !checkTheData(data)) {
                return;
            }
            // Byte 1 of a reply is the command id and byte 6 its status; only an OK reply to a
            // data packet advances the transfer.
            if (data[6] == RSP_OK && data[1] == 0x22) {
                if (readNextBigPocket()) {
                    // Progress counts bytes sent, not acknowledged. With 3000 bytes, the first reply
                    // sends packet 2, giving 2*1024*100/3000 = 68, and the second all 3000, 100.
                    iOpResult.onProgress(Math.min(bigPocketIndex * 1024, dfuData.length) * 100 / dfuData.length);
                    return;
                } else {
                    // After the last packet the final OK still falls through, so the caller gets
                    // progress 100 and then the 0x22 result.
                    iOpResult.onProgress(100);
                }
            }
            iOpResult.onActionResult(data[1], data[6]);
        }

        @Override
        public void onOpResult(BaseRequest baseRequest, int resultCode) {
            // Only failed writes are reported; the type passed is the first byte of that write
            // piece, which is 0xBC only for the first piece of a frame.
            if (resultCode != 0 && baseRequest instanceof WriteRequest) {
                iOpResult.onActionResult(((WriteRequest) baseRequest).getValue()[0], resultCode);
            }
        }


    };


    public PersonalizationSettingHandle(IBleManagerSrv iBleManagerSrv) {

        this.iBleManagerSrv = iBleManagerSrv;
    }

    private boolean checkTheData(byte[] data) {

        Log.i(TAG, "checkTheData: data=" + DataTransferUtils.getHexString(data));
        // A reply carries at least its status byte after the 6-byte header.
        if (data.length < 7) {
            Log.e(TAG, "checkTheData: 协议长度有问题");
            return false;
        }
        // Byte 0 must be 0xBC, and the length at offset 2 must equal the bytes after the 6-byte
        // header.
        if ((data[0] & 0xFF) != 188 || (DataTransferUtils.bytesToShort(data, 2) != (data.length - 6))) {
            Log.e(TAG, "checkTheData: 数据长度不一致");
            return false;
        }
        // The CRC16 covers the payload only, and is compared with the unsigned 16-bit value stored
        // at offset 4.
        int tempCRC16 = CRC16.calcCrc16(Arrays.copyOfRange(data, 6, data.length));

        int fileCRC16 = DataTransferUtils.bytesToShort(data, 4) & 0xFFFF;

        if (tempCRC16 != fileCRC16) {
            Log.e(TAG, "checkTheData: CRC 校验失败");
            return false;
        }
        return true;
    }

    /**
     * 设置待发送的数据并计算其CRC16与校验和
     * @param dfuData
     * @return 处理是否成功
     */
    public boolean checkInputData(byte[] dfuData) {

        Log.i(TAG, "checkInputData... dataSize: " + dfuData.length);
        try {
            this.dfuData = dfuData;
            dfuFileCrc16 = (short) CRC16.calcCrc16(this.dfuData);
            dfuFileChecksum = 0;
            for (byte b : this.dfuData) {
                // The checksum sums unsigned bytes and wraps modulo 65536 through the short
                // compound assignment, so bytes 0xFF, 0x01 give 256.
                dfuFileChecksum += b & 0xFF;
            }
            Log.i(TAG, "dfuFileChecksum: " + dfuFileChecksum + ", dfuFileCrc16: " + dfuFileCrc16);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 打开MCU的SERIAL_PORT_SERVICE传输服务的监听（监听名称地址：SERIAL_PORT_CHAREACTER_NOTIRY）
     * @param operateResponse 操作结果回调
     */
    public void start(IOpResult operateResponse) {

        Log.i(TAG, "start... ");

        this.iOpResult = operateResponse;

        enableNotifyRequest.setEnable(true);
        iBleManagerSrv.execute(enableNotifyRequest, localEventCallback);
    }

    /**
     * 发送初始化配置
     * @param fileSystemId     图片或文字
     * @param writeOperationId 开机或关机
     * @param compress         传入数据是否压缩
     */
    public void init(int fileSystemId, int writeOperationId, boolean compress) {

        Log.i(TAG, "init... picturesOrWords: " + fileSystemId + ", powerOnOrOff: " + writeOperationId + ", compress: " + compress);

        // Body layout: file system id, write operation id, 4-byte length, 2-byte CRC16, 2-byte
        // checksum; all three values are of the uncompressed file.
        byte[] tempData = new byte[10];
        tempData[0] = (byte) fileSystemId;
        tempData[1] = (byte) writeOperationId;
        System.arraycopy(DataTransferUtils.intToBytes(dfuData.length), 0, tempData, 2, 4);//写入数据长度
        System.arraycopy(DataTransferUtils.shortToBytes(dfuFileCrc16), 0, tempData, 6, 2);
        System.arraycopy(DataTransferUtils.shortToBytes(dfuFileChecksum), 0, tempData, 8, 2);

        this.mNeedCompress = compress;
        Log.i(TAG, "init... data: " + DataTransferUtils.getHexString(tempData));
        byte[] data = addHeader(0x21, tempData);
        iBleManagerSrv.execute(getWriteRequest(data), localEventCallback);
    }

    /**
     * INIT初始化完成后，开启针对MCU的传输
     */
    public void sendPacket() {

        bigPocketIndex = 0;
        readNextBigPocket();
    }

    /**
     * 发送下个数据包
     * @return true 表示已发送，false表示发送完毕
     */
    private boolean readNextBigPocket() {
        // Packets are 1024 bytes except the last: 3000 bytes give 1024, 1024 and 952, numbered 1
        // to 3.
        if (dfuData != null && bigPocketIndex * 1024 < dfuData.length) {
            int willSendDataSize = Math.min(1024, dfuData.length - bigPocketIndex * 1024);
            byte[] data = new byte[willSendDataSize];
            System.arraycopy(dfuData, bigPocketIndex * 1024, data, 0, data.length);
            if (mNeedCompress) {
                data = CompressUtils.compress(data);
            }
            // The 2-byte packet number, starting at 1, goes before the chunk, so the 0x22 frame is
            // 6 + 2 + chunk bytes.
            byte bigPocketData[] = new byte[data.length + 2];
            System.arraycopy(DataTransferUtils.shortToBytes((short) (bigPocketIndex + 1)), 0, bigPocketData, 0, 2);
            System.arraycopy(data, 0, bigPocketData, 2, data.length);
            data = addHeader(0x22, bigPocketData);
            sendPocketToBle(data);
            // Incremented after sending, so the progress computed in the callback counts this
            // packet as sent.
            bigPocketIndex++;
            return true;
        }
        Log.i(TAG, "升级包发送完毕");
        return false;
    }

    private void sendPocketToBle(byte[] bigPocket) {
        //将大包拆分成20字节的小包依次发送
        Log.i(TAG, "sendPocketToBle: bigPocket=" + DataTransferUtils.getHexString(bigPocket));

        int littlePocketSize = 20;
        // A 1032-byte frame becomes 51 pieces of 20 bytes and one of 12, issued in order with no
        // wait between them.
        for (int i = 0; (i * littlePocketSize) < bigPocket.length; i++) {
            int be = i * littlePocketSize;
            int willSendLittlePocketSize = Math.min(littlePocketSize, bigPocket.length - be);

            byte[] data = Arrays.copyOfRange(bigPocket, be, be + willSendLittlePocketSize);
            iBleManagerSrv.execute(getWriteRequest(data), localEventCallback);
        }
    }

    /**
     * 发送检查命令
     */
    public void check() {
        // With no payload the frame is just the 6-byte header.
        byte[] data = addHeader(0x23, null);
        iBleManagerSrv.execute(getWriteRequest(data), localEventCallback);
    }

    /**
     * 删除
     * @param data 需要删除的文件信息
     */
    public void delete(byte[] data) {

        Log.i(TAG, "delete.. data: " + DataTransferUtils.getHexString(data));
        data = addHeader(0x24, data);
        iBleManagerSrv.execute(getWriteRequest(data), localEventCallback);
    }

    /**
     * 取消监听并释放资源
     */
    public void endAndRelease() {

        // The callback is cleared before the disable request, which is issued with no event
        // callback.
        iOpResult = null;
        enableNotifyRequest.setEnable(false);
        iBleManagerSrv.execute(enableNotifyRequest, null);
    }

    /**
     * 添加头部：0xBC、命令id、数据长度、数据CRC16
     * @param id
     * @param data
     * @return
     */
    private byte[] addHeader(int id, byte[] data) {

        int dataLen = data == null ? 0 : data.length;
        byte[] header = new byte[6 + dataLen];
        // -68 is 0xBC as a signed byte, the marker checkTheData expects in received frames.
        header[0] = -68;
        header[1] = (byte) id;

        if (data != null && data.length > 0) {
            System.arraycopy(DataTransferUtils.shortToBytes((short) data.length), 0, header, 2, 2);
            System.arraycopy(DataTransferUtils.shortToBytes((short) CRC16.calcCrc16(data)), 0, header, 4, 2);
            System.arraycopy(data, 0, header, 6, data.length);
        } else {
            // An empty or null payload leaves the length at 0 and sets the CRC field to 0xFF 0xFF
            // instead of a computed CRC.
            header[4] = -1;
            header[5] = -1;
        }

        return header;
    }

    private WriteRequest getWriteRequest(byte[] data) {
        Log.i(TAG, "getWriteRequest: data=" + DataTransferUtils.getHexString(data));
        // Every frame piece goes to the write characteristic of the serial-port service.
        WriteRequest request = WriteRequest.getNoRspInstance(SERIAL_PORT_SERVICE, SERIAL_PORT_CHAREACTER_WRITE);
        request.setValue(data);
        return request;
    }


    public interface IOpResult {
        void onProgress(int progress);

        /**
         * type is the reply's command id, or the first byte of a failed write; status is the
         * reply's status byte or the write's error code.
         */
        void onActionResult(int type, int status);
    }
}
