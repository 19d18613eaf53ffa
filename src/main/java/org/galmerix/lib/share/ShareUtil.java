package org.galmerix.lib.share;

import android.content.Context;
import android.content.Intent;

/**
 * Lets the user pick an app to send a text to.
 */
public final class ShareUtil {

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled with the subject and is shown each time, even where a default app
        // for text exists.
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
