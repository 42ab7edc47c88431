/*
 * Static-only helper that opens a camera and returns the android.hardware.Camera instance; the
 * private constructor stops it being instantiated.
 */
package com.github.lanvetix.zxing.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

/**
 * 打开相机工具类
 */
public final class OpenCamera {

    private static final String TAG = OpenCamera.class.getName();

    public static final int NO_REQUESTED_CAMERA = -1;

    private OpenCamera() {
    }

    @TargetApi(9)
    public static Camera open(int index){
        // 始终打开ID为0的相机，忽略传入的index
        Camera camera = Camera.open(0);
        return camera;
    }

}
