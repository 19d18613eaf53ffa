/*
 * Shows the privacy policy page in a WebView that fits the page to the screen. It enables pinch
 * zoom, hides the on-screen zoom buttons and uses the largest text size.
 */
package kada.negativeimage.InvertImage;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

public class PrivacyPolicyActivity extends BMFragmentActivityTemplate {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = findViewById(R.id.webview);
        // From API 19 on, the WebView is switched to software rendering before the page loads.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//show scale
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        String url = "https://docs.example/privacy-policy";
        webView.loadUrl(url);
    }
}
