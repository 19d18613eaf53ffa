/*
 * Handles a tap on the filter button by building and showing the filter theme preview bar through
 * setupFilterBarThemePreview.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    final TemplateKiraPicVideoActivity activity;

    FilterClickListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TemplateKiraPicVideoActivity.setupFilterBarThemePreview(activity);
    }
}
