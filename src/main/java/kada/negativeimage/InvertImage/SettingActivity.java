/*
 * Settings screen where each row triggers one action in onClick: closing, sharing a text link,
 * sending feedback, showing a rate dialog or opening the privacy policy. Three promotion tiles
 * open another app's store page when that app is not installed, and otherwise launch a named
 * activity inside it. The rate dialog is built once and reused. Its feedback and rate choices both
 * record a flag in PreferenceStore, and rating also opens the store page through gotoGooglePlay.
 * onResume refreshes the version label each time the screen comes back.
 */
package kada.negativeimage.InvertImage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rate.main.viewscode.RateDialog;

import kada.negativeimage.InvertImage.ad.AppUtils;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.PreferenceStore;
import org.galmerix.lib.share.ShareUtil;

/**
 * 设置页面
 *
 */
public class SettingActivity extends BMFragmentActivityTemplate implements View.OnClickListener{


    /**
     * Created on first use by shrowRateDialog and kept for later shows.
     */
    RateDialog rateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ly_rate).setOnClickListener(this);
        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_share).setOnClickListener(this);
        findViewById(R.id.ly_follow).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ly_Privacy_Policy).setOnClickListener(this);

        findViewById(R.id.fl_moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // If the package is not installed its store page is opened; otherwise the given activity
        // class is launched. Any exception, for example from a missing component, is swallowed, so
        // the tap simply does nothing.
        findViewById(R.id.fl_squareblur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pageName="com.square.blur.video.photo.collage";
                    if(!AppUtils.isInstalled(SettingActivity.this, pageName)){
                        AppUtils.openStore(SettingActivity.this, pageName);
                    }else{
                        String className ="com.musicvideo.photoeditor.blursquare.activity.StartPageActivity";
                        AppUtils.launchComponent(SettingActivity.this, pageName,className);
                    }
                } catch (Exception ex) {
                }
            }
        });
        findViewById(R.id.fl_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pageName="com.collage.maker.photo.editor.photogrid.stickers";
                    if(!AppUtils.isInstalled(SettingActivity.this, pageName)){
                        AppUtils.openStore(SettingActivity.this, pageName);
                    }else{
                        String className ="editor.photo.grid.layout.maker.collage.collagemk.start.SplashActivity";
                        AppUtils.launchComponent(SettingActivity.this, pageName,className);
                    }
                } catch (Exception ex) {
                }
            }
        });
        findViewById(R.id.fl_callflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pageName="com.color.phone.callflash.callerscreen.ledlight";
                    if(!AppUtils.isInstalled(SettingActivity.this, pageName)){
                        AppUtils.openStore(SettingActivity.this, pageName);
                    }else{
                        String className ="com.mainapp.callflashlight.activity.SplashActivity";
                        AppUtils.launchComponent(SettingActivity.this, pageName,className);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ly_follow:
                break;
            case R.id.ly_share:
                // The shared text ends with a store link built from this app's package name.
                ShareUtil.shareText(this, getString(R.string.app_name), getString(R.string.app_name) + " - Negative image gives you hours of fun and joy, get it from Google play： https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case R.id.ly_feedback:
                sendFeedback();
                break;
            case R.id.ly_rate:
                shrowRateDialog();
                break;
            case R.id.ly_Privacy_Policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Any exception while building or sending the feedback mail is only logged, and the screen
     * stays open.
     */
    private void sendFeedback() {
        try {
            FeedbackMailer mFeedbackMailer = new FeedbackMailer(this);
            mFeedbackMailer.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending fragment transactions run first so that isAdded reflects a show that is still
     * queued. Together with the isFinishing check, this keeps a quick second tap from adding the
     * same dialog twice.
     */
    private void shrowRateDialog() {
        if (rateDialog == null) {
            rateDialog = new RateDialog();
            rateDialog.listener = new RateDialog.OnRateListener() {
                @Override
                public void onFeedbackClick() {
                    if (!SettingActivity.this.isFinishing()) {
                        rateDialog.dismiss();
                    }
                    // The same "isfeedback" flag is written whether the user picks feedback or
                    // rate.
                    PreferenceStore.setValue(SettingActivity.this, "rate_dialog", "isfeedback", "true");

                    sendFeedback();
                }

                @Override
                public void onRateClick() {
                    if (!SettingActivity.this.isFinishing()) {
                        rateDialog.dismiss();
                    }
                    PreferenceStore.setValue(SettingActivity.this, "rate_dialog", "isfeedback", "true");

                    // Rating also sets CAN_USE to false in a separate "CALL_FLASH_RATE" preference
                    // file before the store opens.
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("CALL_FLASH_RATE", MODE_PRIVATE);
                    if(preferences!= null){
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("CAN_USE", false);
                        editor.apply();
                    }

                    gotoGooglePlay(SettingActivity.this, getPackageName());
                }

                @Override
                public void onCloseClick() {
                    if (!SettingActivity.this.isFinishing()) {
                        rateDialog.dismiss();
                    }
                }
            };
        }
        getSupportFragmentManager().executePendingTransactions();
        if (rateDialog != null && !rateDialog.isAdded() && !this.isFinishing()) {
            rateDialog.show(getSupportFragmentManager(), RateDialog.class.getName());
        }
    }

    /**
     * Returns without doing anything for a null context or an empty package name. The market
     * details URI is opened with FLAG_ACTIVITY_NEW_TASK, which the platform needs when the context
     * is not an activity. Because packageNameStore is empty, no store package is forced. If no
     * activity resolves the intent, or starting it throws ActivityNotFoundException, a toast asks
     * the user to install a market app.
     */
    public static void gotoGooglePlay(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String packageNameStore = "";
        if (!TextUtils.isEmpty(packageNameStore)) {
            intent.setPackage(packageNameStore);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
                return ;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(context, "Please install the application market.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The version label is read from the package manager on each resume; a versionName of "1.2"
     * shows as "V1.2".
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            TextView tvVN = findViewById(R.id.text_versionname);
            tvVN.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
