/*
 * Holds mutable per-channel push flags, one action string, and a push type that starts from the
 * order() value of IGETUI_SAFE, read when the class loads.
 */
package com.fennenor.ss.data.global;

import com.fennenor.ss.data.EnumData;

public class PushConfig {
    public static boolean igetui_safe = true;
    public static boolean xinge = false;
    public static boolean xiaomi = false;
    public static boolean huawei = false;


    public static final String ACTION_GET_MSG_DATA = "com.fennenor.ss.action.ACTION_GET_MSG_DATA";

    public static int pushType = EnumData.PushTypeEnum.IGETUI_SAFE.order();

}
