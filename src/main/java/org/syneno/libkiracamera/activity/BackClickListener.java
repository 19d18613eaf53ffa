/*
 * Sends a tap on the back control to the activity's navigateBack, which opens the back screen and
 * then finishes the activity.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final TemplateKiraPicVideoActivity activity;

    BackClickListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.navigateBack();
    }
}
