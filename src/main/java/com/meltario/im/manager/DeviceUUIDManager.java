/*
 * Returns a per-install random identifier. The first call generates a UUID and stores it under
 * device_uuid in the private jrmf_device preferences, and later calls read the stored value back.
 */
package com.meltario.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次生成一个随机UUID并保存，之后一直返回同一个。
 */
public class DeviceUUIDManager {
    private static final String SP_NAME = "jrmf_device";
    private static final String KEY_UUID = "device_uuid";
    private final Context context;

    public DeviceUUIDManager(Context context) {
        this.context = context;
    }

    public String getDeviceUUID() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so another instance created right after this call
            // already sees the same value.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
