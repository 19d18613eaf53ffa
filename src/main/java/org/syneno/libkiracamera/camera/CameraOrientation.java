/*
 * Turns a camera's facing and sensor orientation into a preview rotation, reading them through a
 * backend picked once by API level: ModernCameraBackend from SDK 9, LegacyCameraBackend below it.
 * fillCameraInfo forwards to that backend, and getPreviewRotation combines its result with the
 * display rotation.
 */
package org.syneno.libkiracamera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public final class CameraOrientation {
    public static final class CameraInfoHolder {
        public int facing;
        public int orientation;
    }
    /**
     * Lets callers open cameras and read their info without knowing which framework API is behind
     * it.
     */
    public interface CameraBackend {
        Camera openCamera(int param);
        void fillCameraInfo(int param, CameraInfoHolder info);
        int getCameraCount();
    }
    public final CameraOrientation.CameraBackend backend;

    public CameraOrientation(Context context) {
        if(Build.VERSION.SDK_INT >= 9) {
            this.backend = new ModernCameraBackend(context);
        } else {
            this.backend = new LegacyCameraBackend(context);
        }
    }

    public final void fillCameraInfo(int index, CameraOrientation.CameraInfoHolder info) {
        this.backend.fillCameraInfo(index, info);
    }

    /**
     * Example: display rotation 1 gives 90 degrees, so a back camera with orientation 90 yields
     * (90 - 90 + 360) % 360 = 0 and a front one yields (90 + 90) % 360 = 180.
     */
    public final int getPreviewRotation(Activity activity, int cameraId) {
        int degrees = 0;
        switch(activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        CameraOrientation.CameraInfoHolder info = new CameraOrientation.CameraInfoHolder();
        this.fillCameraInfo(cameraId, info);
        // Front-facing cameras add the display rotation, back-facing ones subtract it.
        return info.facing == 1?(info.orientation + degrees) % 360:(info.orientation - degrees + 360) % 360;
    }
}
