/*
 * Stand-in for pjsip's Android Camera2 helper (PjCameraInfo2 of the pjsua2 video layer), which
 * needs the native library. It only keeps the CameraManager the application hands it.
 */
package com.quadatro.voip;

import android.hardware.camera2.CameraManager;

public class PjCameraInfo2 {

    private static CameraManager cameraManager;

    public static void SetCameraManager(CameraManager manager) {
        cameraManager = manager;
    }
}
