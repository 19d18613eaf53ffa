/*
 * Shows the launch screen with an underlined privacy-policy link and the app version, then opens
 * the main screen after one second and closes itself. While it waits, it checks connectivity and
 * shows a short "network error" toast when it finds no connected network and no available mobile
 * network. The version label is filled in on each onResume from the package manager.
 */
package kada.negativeimage.InvertImage.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import kada.negativeimage.InvertImage.MainActivity;
import kada.negativeimage.InvertImage.PrivacyPolicyActivity;
import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

public class SplashActivity extends BMFragmentActivityTemplate {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw past the normal window bounds, such as under the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.cs_launch_main_activity);

        TextView privacyPolicyLink = (TextView) findViewById(R.id.hint_privacy_link_id);
        // setFlags replaces all of the paint's flags with the underline flag alone instead of
        // adding it to them.
        privacyPolicyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        // The delayed jump to the main screen runs whatever the network check below finds; the
        // toast only informs.
        new Handler().postDelayed(() -> navigateToMain(), 1000);

        ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (manager != null) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            // Counting as connected requires both isConnected() and the CONNECTED state.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
            }
        }
        if (!isConnected) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isMobileNwInternet = false;
            boolean isAvailable = false;
            // The second pass looks only at a mobile active network, so the toast is skipped only
            // when that network is mobile and reported available; with no active network or a
            // non-mobile one, it appears.
            if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobileNwInternet = true;
                isAvailable = networkInfo.isAvailable();
            }
            if (!isMobileNwInternet || !isAvailable) {
                Toast.makeText(this, "network error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish() removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            TextView tvVersion = (TextView) findViewById(R.id.tv_version);
            // Shown as " V" plus the version name; if the package lookup fails, the stack trace is
            // printed and the label keeps its layout text.
            tvVersion.setText(" V" + versionName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

}
