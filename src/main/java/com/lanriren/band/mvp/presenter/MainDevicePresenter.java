package com.lanriren.band.mvp.presenter;

import android.content.Context;

import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.OnGattEventCallback;
import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.ReadRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the band's versions from its Device Information service: hardware, firmware and software
 * revision (the software revision tells "APP" from "DFU", the bootloader). The versions go into
 * DeviceCache slot 2, which also records them in AppConfig, and then to the view.
 */
public class MainDevicePresenter {

    public interface MainDeviceView {
        Context getContext();

        void readBandInfoSuccess(VersionEntity entity);
    }

    private static final UUID DEVICE_INFORMATION = uuid("180a");
    private static final UUID HARDWARE = uuid("2a27");
    private static final UUID FIRMWARE = uuid("2a26");
    private static final UUID SOFTWARE = uuid("2a28");

    private final MainDeviceView mView;

    public MainDevicePresenter(MainDeviceView view) {
        mView = view;
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * The three reads go out one after the other; the view hears once the last has answered. A
     * read that fails leaves its version empty.
     */
    public void readBandInfo() {
        final VersionEntity entity = new VersionEntity();
        BleOperateManager manager = BleOperateManager.getInstance(mView.getContext());
        OnGattEventCallback callback = new OnGattEventCallback() {
            @Override
            public void onReceivedData(UUID characterUuid, byte[] data) {
                String value = new String(data, StandardCharsets.UTF_8).trim();
                if (HARDWARE.equals(characterUuid)) {
                    entity.hwVersion = value;
                } else if (FIRMWARE.equals(characterUuid)) {
                    entity.fwVersion = value;
                } else {
                    entity.softInfo = value;
                }
            }

            @Override
            public void onOpResult(BaseRequest baseRequest, int resultCode) {
                if (SOFTWARE.equals(baseRequest.getCharacterUuid())) {
                    DeviceCache.getInstanse().put(2, entity);
                    mView.readBandInfoSuccess(entity);
                }
            }
        };
        manager.execute(new ReadRequest(DEVICE_INFORMATION, HARDWARE), callback);
        manager.execute(new ReadRequest(DEVICE_INFORMATION, FIRMWARE), callback);
        manager.execute(new ReadRequest(DEVICE_INFORMATION, SOFTWARE), callback);
    }
}
