/*
 * Handles the save button by setting the static takePhotoRequested flag, the same flag that the
 * shutter and timer paths set.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final TemplateKiraPicVideoActivity activity;

    SaveClickListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TemplateKiraPicVideoActivity.takePhotoRequested = true;
    }
}
