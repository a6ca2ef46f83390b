/*
 * Declares what a BLE service offers: checking the adapter and the link, connecting directly or
 * after a scan, disconnecting, registering connection listeners, and running GATT requests.
 */
package com.lanriren.nble.base;

import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.ReadRssiRequest;
import com.lanriren.nble.ble_base_srv.IOpResponse;
import com.lanriren.nble.ble_base_srv.SimpleIntegerDataParser;

/**
 * BLE 服务接口：连接管理与请求执行。所有回调都在主线程。
 */
public interface IBleManagerSrv {

    boolean isBleEnable();

    boolean isConnected();

    /**
     * 直接连接指定地址的设备
     */
    void connectDirectly(String address);

    /**
     * 先扫描到指定地址的设备再连接，扫描不到时回调 onConnectedFailed
     */
    void connectWithScan(String address);

    void disconnect();

    /**
     * According to SimpleConnectionChangeListener, onConnected is reported only for a device that
     * fits this model.
     */
    void setConnModel(DefaultConnModel connModel);

    void addOnConnectionChangeListener(SimpleConnectionChangeListener listener);

    void removeOnConnectionChangeListener(SimpleConnectionChangeListener listener);

    /**
     * 执行写或打开/关闭通知请求。请求按顺序逐个执行，结果经 onOpResult 返回；打开通知后，
     * 该特征收到的数据经 onReceivedData 返回。callback 可以为 null。
     */
    void execute(BaseRequest request, OnGattEventCallback callback);

    /**
     * 读取已连接设备的信号强度（dBm）
     */
    void execute(ReadRssiRequest request, IOpResponse<SimpleIntegerDataParser, Integer> response);
}
