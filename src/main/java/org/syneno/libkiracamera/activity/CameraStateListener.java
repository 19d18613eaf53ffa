/*
 * Record listener given to the camera capture object. It holds the owning activity and defines no
 * callback bodies of its own.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.render.CameraCapture;

final class CameraStateListener implements CameraCapture.OnRecordListener {
    final TemplateKiraPicVideoActivity activity;

    CameraStateListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }
}
