/*
 * Base activity that shows and hides a full-screen "processing" spinner dialog. Subclasses call
 * showProgress before background work and dismissProgress when it ends. One AlertDialog is created
 * lazily on the first call and reused afterwards.
 */
package com.cynefen.slideshow.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.videoplus.musicvideo.slideshowtemp.R;

public class BaseActivity extends AppCompatActivity {
    private Dialog progressDialog = null;

    public final void showProgress() {
        // Hides any visible instance first, so a repeated call re-shows the same dialog instead of
        // opening a second one.
        dismissProgress();
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).create();
        }
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            // The transparent background leaves only the inflated spinner layout visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View rootView = View.inflate(this, R.layout.bm_progress_custom, null);
            window.addContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) rootView.findViewById(R.id.message)).setText(R.string.dlg_processing);
            ImageView spinnerImageView = (ImageView) rootView.findViewById(R.id.spinnerImageView);
            // Relies on the spinner's background being an AnimationDrawable; any other drawable
            // makes this cast throw.
            AnimationDrawable anim = (AnimationDrawable) spinnerImageView.getBackground();
            anim.start();
        }
    }

    /**
     * Does nothing when no dialog has been created or it is already hidden; the dialog object is
     * kept for reuse.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
