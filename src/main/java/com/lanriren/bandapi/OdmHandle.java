/*
 * Connects the phone to a band over BLE: it enables notifications, sends command frames and routes
 * each received fixed-length frame either to the request waiting for it or to a listener
 * registered for its type. Outgoing requests that carry a response callback wait in a queue until
 * a reply of the same type arrives. Replies that span several frames are accumulated in a shared
 * buffer keyed by type until the response object reports it is complete. Some band notifications
 * are handled here by default: opening the camera view, media commands and rejecting incoming
 * calls.
 */
package com.lanriren.bandapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.telephony.ITelephony;
import com.lanriren.bandapi.req.BaseReqCmd;
import com.lanriren.bandapi.req.PushMsgUintReq;
import com.lanriren.bandapi.req.SetTimeReq;
import com.lanriren.bandapi.rsp.BaseRspCmd;
import com.lanriren.bandapi.rsp.CameraNotifyRsp;
import com.lanriren.bandapi.rsp.MusicCommandRsp;
import com.lanriren.bandapi.rsp.PhoneNotifyRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.DataTransferUtils;
import com.lanriren.nble.base.IBleManagerSrv;
import com.lanriren.nble.base.OnGattEventCallback;
import com.lanriren.nble.base.SimpleConnectionChangeListener;
import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.EnableNotifyRequest;
import com.lanriren.nble.base.request.WriteRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 手环交互入口。
 * OdmHandle主要是用于与手机基础功能交互的处理类。该类中提供“请求与响应”及“通知”处理功能。
 */

public class OdmHandle {

    private static final String TAG = "OdmHandle";

    /**
     * Extra key under which MusicCommandListener puts the band's action code in its broadcast.
     */
    public static final String MUSIC_COMMAND = "music_command";

    private static final String ACTION_REQ_SHOW_CAMERA_VIEW = "com.odm.band.req_show_camera_view";

    private static final String ACTION_REQ_MUSIC_COMMAND = "com.odm.band.music_command";
    
    /**
     * Single instance shared through getInstance. reset removes its connection listener and clears
     * this reference, so the next getInstance builds a new handle that registers its own
     * connection listener and notify request.
     */
    private static OdmHandle odmHandle;
    /**
     * Kept so reset can unregister exactly this listener.
     */
    private SimpleConnectionChangeListener connectionChangeListener;
    /**
     * Held separately from notifySparseArray so addNotifyListener can swap only its outer callback
     * for type 2.
     */
    private InnerCameraNotifyListener innerCameraNotifyListener;
    private IBleManagerSrv iBleManagerSrv;

    private EnableNotifyRequest enableNotifyRequest;
    /**
     * Requests waiting for a reply, in send order; the reply matcher walks it from the head, so
     * the oldest pending request of a type gets the first reply of that type.
     */
    private ConcurrentLinkedQueue<LocalWriteRequest> localWriteRequestLinkedList;
    /**
     * Notification listeners keyed by command type; the constructor fills types 2, 29 and 17.
     */
    private SparseArray<IOdmOpResponse> notifySparseArray;
    /**
     * Partly received responses keyed by command type, shared by the request and notify paths and
     * emptied on disconnect.
     */
    private SparseArray<BaseRspCmd> tempRspDataSparseArray;

    /**
     * Single callback given to every notify and write request, so all received frames and write
     * results arrive here.
     */
    private OnGattEventCallback localEventCallback = new OnGattEventCallback() {

        @Override
        public void onReceivedData(UUID characterUuid, byte[] data) {

            Log.i(TAG, "onReceivedData: data=" + DataTransferUtils.getHexString(data));
            // Frames must be exactly Constants.CMD_DATA_LENGTH bytes; any other length or null
            // throws out of the callback instead of being dropped like a CRC failure.
            if (data == null || data.length != Constants.CMD_DATA_LENGTH) {
                throw new IllegalArgumentException("协议格式错误");
            }
            if (!checkCrc(data)) {
                Log.e(TAG, "onReceivedData: CRC 错误，丢弃 data=" + DataTransferUtils.getHexString(data));
                return;
            }

            // Pending requests are tried first, so a frame whose type matches a waiting request
            // never reaches a notification listener of that type.
            if (!parserAndDispatchReqData(data)) {

                // 没有匹配的请求时，作为通知（Notify）消息处理
                parserAndDispatchNotifyData(notifySparseArray, data);
            }

        }

        @Override
        public void onOpResult(BaseRequest baseRequest, int resultCode) {

            // Only LocalWriteRequest carries a callback; the notify request's result is ignored
            // here.
            if (baseRequest instanceof LocalWriteRequest) {
                LocalWriteRequest localWriteRequest = (LocalWriteRequest) baseRequest;
                Log.i(TAG, "onOpResult: localWriteRequest=" + DataTransferUtils.getHexString(localWriteRequest.getValue()) +
                        " errCode=" + resultCode);
                if (localWriteRequest.iOpResponse != null) {
                    localWriteRequest.iOpResponse.onActionResult(resultCode);
                }
                // A failed write gets no reply, so it leaves the queue: a later reply of its type
                // belongs to a later request.
                if (resultCode != 0) {
                    localWriteRequestLinkedList.remove(localWriteRequest);
                }

            }
        }
    };

    /**
     * 相机通知监听器
     */
    static class InnerCameraNotifyListener implements IOdmOpResponse<CameraNotifyRsp> {

        /**
         * Application context, so the broadcast does not hold an activity.
         */
        private Context mContext;

        /**
         * Set through addNotifyListener for type 2; while non-null it receives every camera
         * notification and the default broadcast is skipped.
         */
        private IOdmOpResponse<CameraNotifyRsp> outRspIOdmOpResponse;

        InnerCameraNotifyListener(Context context) {
            mContext = context;
        }

        @Override
        public void onActionResult(int resultCode) {

        }

        @Override
        public void onDataResponse(CameraNotifyRsp resultEntity) {

            if (outRspIOdmOpResponse != null) {
                outRspIOdmOpResponse.onDataResponse(resultEntity);
            } else {
                // Without an outer listener, only status 0 with action 1 opens the camera view;
                // every other camera notification is ignored.
                if (resultEntity.getStatus() == 0) {
                    if (resultEntity.getAction() == 1) {
                        //打开相机
                        mContext.sendBroadcast(new Intent(ACTION_REQ_SHOW_CAMERA_VIEW));
                    }
                }
            }

        }
    }

    /**
     * 来电通知监听器
     */
    static class PhoneNotifyListener implements IOdmOpResponse<PhoneNotifyRsp> {

        private Context mContext;

        private PhoneNotifyListener(Context context) {
            mContext = context;
        }

        @Override
        public void onActionResult(int resultCode) {

        }

        @Override
        public void onDataResponse(PhoneNotifyRsp resultEntity) {

            // Only a reject request acts; other incoming-call notifications are ignored.
            if (resultEntity.isReject()) {
                OdmHandle.rejectCall(mContext);
            }

        }
    }

    static class MusicCommandListener implements IOdmOpResponse<MusicCommandRsp> {

        private Context mContext;

        private MusicCommandListener(Context context) {
            mContext = context;
        }

        @Override
        public void onActionResult(int resultCode) {

        }

        @Override
        public void onDataResponse(final MusicCommandRsp resultEntity) {
            // Non-zero status sends nothing; otherwise the band's action code is broadcast for a
            // media player to handle.
            if (resultEntity.getStatus() == 0) {
                // Double-brace initialiser: an anonymous Intent subclass whose instance block adds
                // the extra.
                mContext.sendBroadcast(new Intent(ACTION_REQ_MUSIC_COMMAND) {{
                    putExtra(MUSIC_COMMAND, resultEntity.getAction());
                }});
            }
        }
    }

    /**
     * 封装的写数据请求
     * 可携带IOdmOpResponse
     */
    static class LocalWriteRequest extends WriteRequest {

        /**
         * Callback for the write result and, when non-null, for the parsed reply; requests without
         * one are never queued.
         */
        IOdmOpResponse iOpResponse;

        LocalWriteRequest(UUID uuidService, UUID uuidRead) {
            super(uuidService, uuidRead);
        }

    }

    /**
     * 初始化OdmHandle，注册连接状态监听并打开通知
     * @param context
     */
    private OdmHandle(Context context) {

        // Notifications are enabled on the UUID_READ characteristic of Constants.UUID_SERVICE.
        iBleManagerSrv = BleOperateManager.getInstance(context);
        enableNotifyRequest = new EnableNotifyRequest(Constants.UUID_SERVICE, Constants.UUID_READ);

        final Context applicationContext = context.getApplicationContext();
        connectionChangeListener = new SimpleConnectionChangeListener() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected() {

                Log.i(TAG, "onConnected..");

                // 每次连接手环蓝牙后都需要打开Notify监听并做很多数据同步操作
                openNotify();

                // 同步手环的日期，时间，语言等数据
                // tips:如果有一些对手环的数据需要在连接后就需要进行同步，可以都放在onConnected()这里，这样每次连接后手环就可以收到同步数据
                SetTimeReq setTimeReq = new SetTimeReq();
                // Language byte sent to the band: 0 when the locale language ends with "zh", 1
                // otherwise.
                setTimeReq.setLanguage((byte) (isChineseLanguage(applicationContext) ? 0 : 1));
                // No callback is passed, so this request is not queued and any reply goes to the
                // notification path.
                executeReqCmd(setTimeReq, null);
            }

            @Override
            public void onDisconnected() {

                Log.i(TAG, "onDisconnected..");
                // Dropping partial buffers prevents frames from an earlier link being joined to
                // ones from the next.
                tempRspDataSparseArray.clear();
                for (LocalWriteRequest localWriteRequest : localWriteRequestLinkedList) {
                    // Every pending request is told the link dropped with code -2 before the queue
                    // is emptied, since no reply can come.
                    localWriteRequest.iOpResponse.onActionResult(-2);
                }
                localWriteRequestLinkedList.clear();
            }

            @Override
            public void onConnectedFailed(int errorStatus) {
            }
        };
        iBleManagerSrv.addOnConnectionChangeListener(connectionChangeListener);

        localWriteRequestLinkedList = new ConcurrentLinkedQueue<>();
        notifySparseArray = new SparseArray<>();
        tempRspDataSparseArray = new SparseArray<>();

        // Also enables notifications now, for a band that is already connected when the handle is
        // built.
        openNotify();

        innerCameraNotifyListener = new InnerCameraNotifyListener(applicationContext);
        // Type 2 goes through the inner camera listener so an outer listener can be plugged in
        // without losing the default.
        notifySparseArray.put(2, innerCameraNotifyListener);
        notifySparseArray.put(29, new MusicCommandListener(applicationContext));
        notifySparseArray.put(17, new PhoneNotifyListener(applicationContext));
    }

    /**
     * 获取当前OdmHandle
     * @param context
     * @return 返回OdmHandle
     */
    public static synchronized OdmHandle getInstance(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context 不能为null");
        }
        if (odmHandle == null) {
            odmHandle = new OdmHandle(context);
        }

        return odmHandle;
    }

    /**
     * 重置OdmHandle
     */
    public synchronized static void reset() {
        if (odmHandle != null) {
            odmHandle.iBleManagerSrv.removeOnConnectionChangeListener(odmHandle.connectionChangeListener);
        }
        odmHandle = null;
    }

    private boolean isChineseLanguage(Context context) {
        final String language = context.getResources().getConfiguration().locale.getLanguage();
        // Checks only the language code, so "zh" gives true and "en" gives false regardless of
        // region.
        return language.endsWith("zh");
    }


    /**
     * 请求与响应消息处理方法
     * @param data 下位机提供的数据集合
     * @return true:数据已由匹配的请求处理 false:没有匹配的请求
     */
    private boolean parserAndDispatchReqData(byte[] data) {

        // The bits in FLAG_MASK_ERROR carry the status; the remaining bits of the first byte are
        // the command type, compared with the first byte of each queued request.
        int cmdType = data[0] & ~Constants.FLAG_MASK_ERROR;
        int status = data[0] & Constants.FLAG_MASK_ERROR;

        for (LocalWriteRequest localWriteRequest : localWriteRequestLinkedList) {
            int flag = localWriteRequest.getValue()[0] & 0xFF;
            if (flag == cmdType) {
                IOdmOpResponse iOpResponse = localWriteRequest.iOpResponse;
                Log.i(TAG, "parserAndDispatchReqData: iOpResponse=" + iOpResponse);

                BaseRspCmd tempRspCmd = tempRspDataSparseArray.get(cmdType);

                if (tempRspCmd == null) {
                    // The response class comes from the listener's first generic interface, so the
                    // listener's class must directly implement IOdmOpResponse with a concrete type
                    // argument, as the anonymous SimpleStatusRsp listener in pushMsg does.
                    Type responseInterface = iOpResponse.getClass().getGenericInterfaces()[0];
                    Class reqActionResultClass = (Class) ((ParameterizedType) responseInterface).getActualTypeArguments()[0];

                    try {
                        tempRspCmd = (BaseRspCmd) reqActionResultClass.newInstance();
                        // Status is taken from the first frame only; later frames of the same
                        // response reuse the stored object.
                        tempRspCmd.setStatus(status);

                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        localWriteRequestLinkedList.remove(localWriteRequest);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        localWriteRequestLinkedList.remove(localWriteRequest);
                    }
                }

                // The payload passed on drops the type byte and the trailing checksum byte; true
                // means the response expects more frames, so it is stored and the request stays
                // queued.
                if (tempRspCmd.acceptData(Arrays.copyOfRange(data, 1, data.length - 1))) {
                    tempRspDataSparseArray.put(cmdType, tempRspCmd);
                    return true;
                }

                // Complete response: the callback fires, then the partial buffer and the request
                // are removed so the next reply of this type goes to the next request.
                iOpResponse.onDataResponse(tempRspCmd);
                tempRspDataSparseArray.delete(cmdType);
                localWriteRequestLinkedList.remove(localWriteRequest);
                return true;
            }
        }

        return false;
    }

    /**
     * 通知消息处理方法
     * @param sparseArray 通知响应监听集合
     * @param data 下位机提供的数据集合
     * @return true：数据已由通知监听器处理 false:没有对应的监听器
     */
    private boolean parserAndDispatchNotifyData(SparseArray<IOdmOpResponse> sparseArray, byte[] data) {
        Log.i(TAG, "parserAndDispatchNotifyData: ");

        int cmdType = data[0] & ~Constants.FLAG_MASK_ERROR;
        int status = data[0] & Constants.FLAG_MASK_ERROR;

        IOdmOpResponse iOpResponse = sparseArray.get(cmdType);
        if (iOpResponse != null) {
            BaseRspCmd tempRspCmd = tempRspDataSparseArray.get(cmdType);
            if (tempRspCmd == null) {
                Type responseInterface = iOpResponse.getClass().getGenericInterfaces()[0];
                Class appNotifyRspClass = (Class) ((ParameterizedType) responseInterface).getActualTypeArguments()[0];

                try {
                    tempRspCmd = (BaseRspCmd) appNotifyRspClass.newInstance();
                    tempRspCmd.setStatus(status);

                } catch (InstantiationException e) {
                    e.printStackTrace();
                    sparseArray.delete(cmdType);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    sparseArray.delete(cmdType);
                }
            }

            // Same payload slice and multi-frame rule as replies; a partial notification shares
            // tempRspDataSparseArray, keyed by type, with replies.
            if (tempRspCmd.acceptData(Arrays.copyOfRange(data, 1, data.length - 1))) {
                tempRspDataSparseArray.put(cmdType, tempRspCmd);
                return true;
            }

            iOpResponse.onDataResponse(tempRspCmd);
            tempRspDataSparseArray.delete(cmdType);
            return true;
        }

        return false;
    }

    /**
     * 检查CRC
     * @param data 下位机提供的数据集合
     * @return 最后一个字节是否等于前面所有字节之和的低8位
     */
    private boolean checkCrc(byte[] data) {

        // Bytes are summed as signed values; only the low 8 bits are compared, so bytes 0x01, 0x02
        // need a last byte of 0x03, and bytes 0x80, 0x90 (sum -240) need 0x10.
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }

        return data[data.length - 1] == (byte) (sum & 0xFF);
    }

    /**
     * 手环打开通知
     */
    private void openNotify() {

        // The same request object is reused for every connection.
        enableNotifyRequest.setEnable(true);
        iBleManagerSrv.execute(enableNotifyRequest, localEventCallback);
    }

    /**
     * 添加手环的通知响应监听器
     * @param eventType
     * @param listener
     * @return true：添加成功
     */
    public boolean addNotifyListener(int eventType, IOdmOpResponse listener) {
        if (listener == null) {
            return false;
        }
        if (eventType == 2) {
            innerCameraNotifyListener.outRspIOdmOpResponse = listener;
        } else {
            notifySparseArray.put(eventType, listener);
        }

        return true;
    }

    /**
     * 移除通知响应监听器
     * @param eventType
     * @param listener
     */
    public void removeNotifyListener(int eventType, IOdmOpResponse listener) {
        if (eventType == 2) {
            innerCameraNotifyListener.outRspIOdmOpResponse = null;
        } else {
            notifySparseArray.delete(eventType);
        }
    }

    /**
     * 设置Request
     * @param value
     * @param baseResponse
     * @return LocalWriteRequest
     */
    private LocalWriteRequest getWriteRequest(byte[] value, IOdmOpResponse baseResponse) {
        // Requests are written to the UUID_WRITE characteristic of UUID_SERVICE.
        LocalWriteRequest localWriteRequest = new LocalWriteRequest(Constants.UUID_SERVICE, Constants.UUID_WRITE);
        localWriteRequest.iOpResponse = baseResponse;
        localWriteRequest.setValue(value);
        return localWriteRequest;
    }

    /**
     * 发送请求命令，有响应回调时加入等待响应的队列
     * @param reqCmd
     * @param baseResponse
     */
    public void executeReqCmd(BaseReqCmd reqCmd, IOdmOpResponse baseResponse) {
        Log.i(TAG, "executeReqCmd: localWriteRequestLinkedList size=" + localWriteRequestLinkedList.size());

        LocalWriteRequest localWriteRequest = getWriteRequest(reqCmd.getData(), baseResponse);
        Log.i(TAG, "executeReqCmd: reqCmd.getData: " + DataTransferUtils.getHexString(reqCmd.getData()));
        if (baseResponse != null) {
            localWriteRequestLinkedList.add(localWriteRequest);
        }

        iBleManagerSrv.execute(localWriteRequest, localEventCallback);
    }

    /**
     * 推送消息
     * @param msgType 消息类型
     * @param msg     消息内容
     */
    public void pushMsg(int msgType, String msg) {
        Log.i(TAG, "pushMsg.. type: " + msgType + ", message: " + msg);
        // Truncation counts chars, not bytes, so a 64-char message can still encode to more than
        // 64 UTF-8 bytes.
        if (msg.length() > 64) {
            msg = msg.substring(0, 64);
        }
        byte[] body = null;
        try {
            body = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        final int PUSH_MSG_UINT_BODY_SIZE = 11;

        // Each unit carries 11 bytes; 25 bytes give 25/11 = 2 with remainder 3, so 3 units, and an
        // empty message still sends one unit of 11 zero bytes.
        int totalPackage = body.length / PUSH_MSG_UINT_BODY_SIZE;

        if (totalPackage == 0) {
            totalPackage = 1;
        } else if (body.length % PUSH_MSG_UINT_BODY_SIZE > 0) {
            totalPackage++;
        }

        for (int i = 0; i < totalPackage; i++) {
            int packageIndex = i + 1;
            byte[] packageContentData;
            // Every unit but the last is copied in full; 11 bytes of body per unit.
            if (packageIndex != totalPackage) {
                packageContentData = new byte[PUSH_MSG_UINT_BODY_SIZE];
                int bodyIndex = i * PUSH_MSG_UINT_BODY_SIZE;
                packageContentData[0] = body[bodyIndex];
                packageContentData[1] = body[bodyIndex + 1];
                packageContentData[2] = body[bodyIndex + 2];
                packageContentData[3] = body[bodyIndex + 3];
                packageContentData[4] = body[bodyIndex + 4];
                packageContentData[5] = body[bodyIndex + 5];
                packageContentData[6] = body[bodyIndex + 6];
                packageContentData[7] = body[bodyIndex + 7];
                packageContentData[8] = body[bodyIndex + 8];
                packageContentData[9] = body[bodyIndex + 9];
                packageContentData[10] = body[bodyIndex + 10];
            } else {
                // The last unit holds the remaining bytes, 3 for a 25-byte body, zero-padded to
                // 11, or a full 11 when the length is an exact multiple.
                int packageContentDataLength = body.length - i * PUSH_MSG_UINT_BODY_SIZE;
                packageContentData = new byte[PUSH_MSG_UINT_BODY_SIZE];
                int bodyIndex = i * PUSH_MSG_UINT_BODY_SIZE;
                for (int j = 0; j < packageContentDataLength; j++) {
                    packageContentData[j] = body[bodyIndex + j];
                }
            }

            // msgType is narrowed to a byte; units are numbered from 1 to totalPackage.
            PushMsgUintReq pushMsgUintReq = new PushMsgUintReq((byte) msgType, totalPackage, packageIndex, packageContentData);
            // Each unit gets its own callback and queue entry; replies of this type are matched to
            // units in send order.
            executeReqCmd(pushMsgUintReq, new IOdmOpResponse<SimpleStatusRsp>() {
                @Override
                public void onActionResult(int resultCode) {

                }

                @Override
                public void onDataResponse(SimpleStatusRsp resultEntity) {
                    if (resultEntity.getStatus() == 0) {
                        Log.i(TAG, "send msg success");
                    }
                }
            });
        }
    }

    /**
     * Ends the current call for a band reject request; every exception is caught and logged, so
     * the caller is never interrupted.
     */
    private static void rejectCall(Context context) {
        Log.i(TAG, "rejectCall");

        try {

            // From Android 9 the hidden ITelephony.endCall is refused: the public call ends it
            // there, with ANSWER_PHONE_CALLS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
                return;
            }

            // Below Android 9 the telephony binder is fetched from the hidden ServiceManager by
            // reflection and wrapped as ITelephony.
            IBinder iBinder = (IBinder) Class.forName("android.os.ServiceManager")

                    .getMethod("getService", String.class)

                    .invoke(null, Context.TELEPHONY_SERVICE);

            ITelephony iTelephony = ITelephony.Stub

                    .asInterface(iBinder);

            // endCall is invoked reflectively rather than called directly.
            ITelephony.class.getMethod("endCall").invoke(iTelephony);

        } catch (NoSuchMethodException mse) {

            Log.i(TAG, mse.toString());

        } catch (ClassNotFoundException cnfe) {

            Log.i(TAG, cnfe.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
