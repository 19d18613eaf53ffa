package kada.negativeimage.InvertImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

/**
 * Shows a saved photo and shares it. The photo editor sends its Uri as "share_uri"; the camera
 * preview sends "uri" with the file path "keyShareBmpPath" and the bitmap width "shareBmpWidth".
 * Home answers the camera preview with result 273, which takes it back to the main screen.
 */
public class ShareActivity extends BMFragmentActivityTemplate implements View.OnClickListener {
    static final int RESULT_HOME = 273;

    private Uri shareUri;
    private Bitmap preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // "share_uri" is tried first, so it wins when a caller sends both extras.
        String uri = intent.getStringExtra("share_uri");
        if (uri == null) {
            uri = intent.getStringExtra("uri");
        }
        // With neither extra the screen closes before its layout is set; preview stays null, so
        // onDestroy does not look up the view.
        if (uri == null) {
            Toast.makeText(this, R.string.photo_no_image, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        shareUri = Uri.parse(uri);
        setContentView(R.layout.activity_photo_share);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_home).setOnClickListener(this);
        findViewById(R.id.btn_share_more).setOnClickListener(this);

        // A wide camera picture is decoded at a fraction of its size, no wider than the screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int width = intent.getIntExtra("shareBmpWidth", 0);
        // A missing width gives 0, so sample size 1; a 4000-pixel-wide picture on a 1080-pixel
        // screen gives 3, which the decoder may round down to a power of two.
        options.inSampleSize = Math.max(1, width / getResources().getDisplayMetrics().widthPixels);
        String path = intent.getStringExtra("keyShareBmpPath");
        // Only the camera preview sends a file path; anything else is read through the content
        // resolver from the Uri.
        if (path != null) {
            preview = BitmapFactory.decodeFile(path, options);
        } else {
            try (InputStream in = getContentResolver().openInputStream(shareUri)) {
                preview = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((ImageView) findViewById(R.id.iv_share_bmp_preview)).setImageBitmap(preview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_back_home:
                setResult(RESULT_HOME);
                finish();
                break;
            case R.id.btn_share_more:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // Lets the chosen app read a content Uri it has no permission for on its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.photo_share)));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null && !preview.isRecycled()) {
            ((ImageView) findViewById(R.id.iv_share_bmp_preview)).setImageBitmap(null);
            preview.recycle();
        }
    }
}
