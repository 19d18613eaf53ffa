/*
 * Checks that PrivacyPolicyActivity points its WebView at the policy page during setup.
 * Robolectric's WebView shadow only records the last URL passed to loadUrl and does not fetch it.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    @Test
    public void webViewLoadsThePolicyPage() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://docs.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
    }
}
