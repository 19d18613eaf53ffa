package org.galmerix.lib.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the library's screens: an AppCompat activity with one shared "processing" dialog.
 */
public class BMFragmentActivityTemplate extends AppCompatActivity {
    private ProgressDialog processDialog;

    /**
     * Prepares the process dialog; showProcessDialog calls it too, so calling it is optional.
     */
    public void initActivityTemplate() {
        // One dialog per activity, made on first use and reused afterwards.
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            // The back button can't close it; only dismissProcessDialog can.
            processDialog.setCancelable(false);
        }
    }

    public void showProcessDialog() {
        initActivityTemplate();
        // Showing a dialog on a finishing activity can throw, and the isShowing check keeps
        // repeated calls from showing it twice.
        if (!isFinishing() && !processDialog.isShowing()) {
            processDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never shown.
     */
    public void dismissProcessDialog() {
        // The dialog is null when it was never prepared.
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    /**
     * Closes the screen when its home button is clicked.
     */
    public class HomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An inner class, so it finishes the activity it was created in.
            finish();
        }
    }
}
