package kada.negativeimage.InvertImage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Opens the mail app with a feedback message to the developer, naming the app version and the
 * device in the subject and body.
 */
public final class FeedbackMailer {
    static final String ADDRESS = "feedback@example.com";

    private final Activity activity;

    public FeedbackMailer(Activity activity) {
        this.activity = activity;
    }

    public void send() throws PackageManager.NameNotFoundException {
        // The version is read from this app's own package info.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // A mailto: SENDTO reaches only mail apps; with none installed, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback V" + version);
        // Two empty lines lead the body so the user writes above the device line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        activity.startActivity(intent);
    }
}
