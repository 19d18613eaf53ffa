/*
 * Camera backend for API level 9 and up that passes the camera id straight to the framework. It
 * counts cameras, opens one, and copies its facing and sensor orientation from Camera.CameraInfo
 * into the holder that CameraOrientation reads.
 */
package org.syneno.libkiracamera.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import org.syneno.libkiracamera.camera.CameraOrientation.CameraBackend;
import org.syneno.libkiracamera.camera.CameraOrientation.CameraInfoHolder;

@TargetApi(value=9)
public final class ModernCameraBackend implements CameraBackend {

    private final Context context;
    public ModernCameraBackend(Context context) {
        this.context = context;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Exceptions from Camera.open are not caught here; CameraPreview.openCamera turns them into
     * null.
     */
    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public void fillCameraInfo(int cameraId, CameraInfoHolder info) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

}
