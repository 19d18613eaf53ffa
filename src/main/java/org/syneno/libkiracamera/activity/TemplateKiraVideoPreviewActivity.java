/*
 * Full-screen preview screen for a recorded video whose path, size and aspect flag arrive as
 * Intent extras. onCreate reads the extras and wires up the save, back and share controls.
 * onResume builds the Handler that both save taps and a delayed background thread post to, sizes
 * the VideoView and starts repeated playback. A saved flag, set by saving or sharing, decides
 * whether back leaves through goBack or goes straight to the class from getHomeActivityClass.
 */
package org.syneno.libkiracamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.R;

public class TemplateKiraVideoPreviewActivity extends BMFragmentActivityTemplate {
	private ImageView backImage;
	private ImageView shareImage;


    /**
     * File path from the "videopath" extra; when null, share does nothing and save stops right
     * after setting saved.
     */
    String videoPath;

    VideoView videoView;

    /**
     * Created anew in each onResume; message 1 runs the save flow and message 4 starts playback.
     */
    Handler messageHandler;
    private String shareActivityName;
    private int screenWidth;
    private int screenHeight;
    String shareVideoActivityName;
    PopupWindow popupWindow;
    /**
     * Becomes true after a save message or a successful share launch; from then on back goes home
     * without pausing the video or closing a popup.
     */
    Boolean saved = false;
    /**
     * 0 means fill the whole screen; any other value selects the 3:4 layout in onResume.
     */
    private int videoRatio;
    private int videoWidth;
    private int videoHeight;
    private View saveView;
    private View shareView;
    private FrameLayout bottomToolLayout;
    private int counterR = 0;
    private int counterS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView( R.layout.activity_stickervideopreview);
        screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
        screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());
        shareActivityName = this.getIntent().getStringExtra("ShareActivity");
        shareVideoActivityName = this.getIntent().getStringExtra("ShareVideoActivity");
        videoPath = this.getIntent().getStringExtra("videopath");
        // Width and height default to the screen size when the extras are absent.
        videoWidth = this.getIntent().getIntExtra("videoW", ScreenUtil.getScreenWidth(this));
        videoHeight = this.getIntent().getIntExtra("videoH", ScreenUtil.getScreenHeight(this));
        videoRatio = this.getIntent().getIntExtra("videoradio", 0);

        saveView = findViewById(R.id.img_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts instead of saving inline; the Handler's message 1 branch does the scan,
                // toast and navigation.
                messageHandler.sendEmptyMessage(1);
            }
        });
        backImage = (ImageView) findViewById(R.id.img_back);
        shareImage = (ImageView) findViewById(R.id.img_share);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before saving, back first closes an open popup and only a second press leaves
                // through goBack; after saving it goes straight home with no pause.
                if (!saved) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    } else {
                        goBack();
                    }
                } else {
                    Intent intent = new Intent(TemplateKiraVideoPreviewActivity.this,getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        shareView = findViewById(R.id.ly_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoPath != null) {
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            // Asks the media scanner to index the file so it appears in the
                            // gallery before it is handed to the share screen.
                            Uri uri = Uri.fromFile(file);
                            // 发送广播，通知刷新图库的显示
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }

                    }
                    Class cla = null;
                    // Without a share activity name nothing is launched and saved stays false.
                    if (shareVideoActivityName == null) {
                        Log.d("xlb", "share video activity not set");
                        return;
                    }
                    try {
                        // The name must be a fully qualified class name; if it cannot be loaded
                        // the stack trace is printed and saved stays false.
                        cla = Class.forName(shareVideoActivityName);
                        Intent intent = new Intent(TemplateKiraVideoPreviewActivity.this,cla);
                        intent.putExtra("uri", videoPath);
                        // Request code 272; onActivityResult finishes this screen when the share
                        // screen returns result code 273.
                        startActivityForResult(intent,272);
                        saved = true;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        videoView = (VideoView) findViewById(R.id.vv_main_vedio);
        bottomToolLayout = (FrameLayout) findViewById(R.id.bottom_tool);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Set before the path checks, so an absent path or missing file still marks
                    // the video as saved, though no toast or navigation follows.
                    saved = true;

                    if (videoPath != null) {
                        File file = new File(videoPath);
                        if (!file.exists()) {
                            return;
                        }

                        Uri uri = Uri.fromFile(file);
                        // 发送广播，通知刷新图库的显示
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); //扫描文件
                        sendBroadcast(mediaScanIntent);
                    } else {
                        return;
                    }
                    Toast.makeText(TemplateKiraVideoPreviewActivity.this, org.syneno.libkiracamera.R.string.preview_save_done, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(TemplateKiraVideoPreviewActivity.this,getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else if(msg.what == 4){
                    // Runs on the main thread about 500 ms after onResume, once the delayed
                    // message arrives.
                    videoView.setVideoPath(videoPath);
                    MediaController media = new MediaController(TemplateKiraVideoPreviewActivity.this);
                    videoView.setMediaController(null);
                    media.setMediaPlayer(videoView);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Starts as soon as the player is ready and asks it to repeat.
                            mp.start();
                            mp.setLooping(true);
                        }
                    });


                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Reloading the path and starting again restarts playback from the
                            // beginning whenever a completion is reported.
                            videoView.setVideoPath(videoPath);
                            videoView.start();
                        }
                    });

                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer player, int arg1, int arg2) {
                            Log.d("xlb","video view ERROr:"+arg1 + "   extra:"+arg2);
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog and does not call the completion listener.
                            return true;
                        }
                    });
                }
            }
        };

        // Ratio 0: the view takes the full screen height and width.
        if (videoRatio == 0){
                videoView.getLayoutParams().height = ScreenUtil.getScreenHeight(this);
                videoView.getLayoutParams().width = ScreenUtil.getScreenWidth(this);
        }else{
            // 3：4
            videoView.getLayoutParams().width = ScreenUtil.getScreenWidth(this);
            // Height is width times 4/3; a 1080-pixel-wide screen gives 1080 * 4 / 3 = 1440
            // pixels.
            videoView.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth(this) * 4f/3);

            // In 3:4 mode the back and share controls switch to black icon and black text
            // variants.
            Bitmap b1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_btn_back_black);
            Bitmap b2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_btn_share_black);
            backImage.setImageBitmap(b1);
            shareImage.setImageBitmap(b2);
            TextView backText = (TextView) findViewById(R.id.text_back);
            backText.setTextColor(Color.BLACK);
            TextView shareText = (TextView) findViewById(R.id.text_share);
            shareText.setTextColor(Color.BLACK);
        }

        // The half-second wait runs on a new thread so the main thread is not blocked; each resume
        // starts another one, so playback setup repeats after every resume.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    messageHandler.sendEmptyMessage(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Used by every home navigation in this class; here it returns null, and that value is passed
     * as the target class of each home Intent.
     */
    public Class getHomeActivityClass(){
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pauses playback if it is running, then opens the home class with no animation and finishes
     * this screen; final, so subclasses cannot change it.
     */
    protected final void goBack(){
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        Intent intent = new Intent(TemplateKiraVideoPreviewActivity.this,getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!saved){
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                } else{
                    goBack();
                }
            } else {
                Intent intent = new Intent(TemplateKiraVideoPreviewActivity.this,getHomeActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }
        // Returns false for every key, back included, reporting the event as not consumed.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 273 closes this screen; any other result leaves the preview open with
        // saved already true.
        if(resultCode == 273){
            finish();
        }
    }
}
