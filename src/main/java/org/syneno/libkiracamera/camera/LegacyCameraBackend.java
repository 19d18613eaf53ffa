/*
 * Camera backend for API levels below 9. It ignores the camera id and opens the default camera
 * with Camera.open(), and it reports every camera as facing 0 with orientation 90. It counts 1
 * camera when the device has the camera feature, else 0.
 */
package org.syneno.libkiracamera.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.syneno.libkiracamera.camera.CameraOrientation.CameraBackend;
import org.syneno.libkiracamera.camera.CameraOrientation.CameraInfoHolder;

public final class LegacyCameraBackend implements CameraBackend {

    private final Context context;

    public LegacyCameraBackend(Context context) {
        this.context = context;
    }
    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open();
    }

    @Override
    public void fillCameraInfo(int cameraId, CameraInfoHolder info) {info.facing = 0;
        info.orientation = 90;
    }

    @Override
    public int getCameraCount() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)?1:0;
    }

}
