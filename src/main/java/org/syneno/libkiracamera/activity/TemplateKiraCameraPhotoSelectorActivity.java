/*
 * Photo picker screen whose picked, returned and selected callbacks all end in openPickedPhoto.
 * That method decodes the image, parks it in the static BitmapHolder.sourceBitmap and starts the
 * activity named by the whichActivity extra. It tells that activity the image's height-to-width
 * ratio and that the picture came from the album. Back navigation also targets that class, with
 * shared set to true, and the screen finishes on either path.
 */
package org.syneno.libkiracamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import kada.negativeimage.InvertImage.CommonSinglePhotoSelectorActivity;

import org.galmerix.lib.image.ImageCache;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.util.IntentUriHelper;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.util.BitmapHolder;

public class TemplateKiraCameraPhotoSelectorActivity extends CommonSinglePhotoSelectorActivity {

    private String whichActivityName;
    private String shareActivityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useCustomBack = true;

        Intent intent = getIntent();
        shareActivityName = intent.getStringExtra("ShareActivity");
        // whichActivity must hold a class name inside this app's package, since both back
        // navigation and result delivery launch it through setClassName with this context.
        whichActivityName = intent.getStringExtra("whichActivity");

        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent().setClassName(TemplateKiraCameraPhotoSelectorActivity.this, whichActivityName);
                backIntent.putExtra("shared", true);
                startActivity(backIntent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void openPickedPhoto(Uri uri) {
        ImageCache.getInstance().clearCache();

        // The image is decoded with the screen height as its size bound. A null or recycled result
        // skips the launch but still reaches finish, so a failed pick just closes the picker.
        Bitmap selectedBitmaps = AssetBitmapLoader.loadBitmap(this, uri, ScreenUtil.getScreenHeight(this));
        if (selectedBitmaps != null && !selectedBitmaps.isRecycled()) {
            BitmapHolder.sourceBitmap = selectedBitmaps;

            Intent resultIntent = new Intent().setClassName(this, whichActivityName);
            // Multiplying by 1.0f keeps the division in float: an image 3000 wide and 4000 high
            // gives 4000 / 3000 = 1.333, where int division would give 1.
            resultIntent.putExtra("pic_ratio", (selectedBitmaps.getHeight() * 1.0f) / (selectedBitmaps.getWidth() * 1.0f));
            resultIntent.putExtra("isFromAblum", true);
            startActivity(resultIntent);
        }
        finish();
    }

    @Override
    public void onPhotoPicked(Uri uri) {
        openPickedPhoto(uri);
    }

    @Override
    public void showMessage(String path) {
        // Despite the parameter name, the callers here pass localized message text, shown as a
        // long toast.
        Toast.makeText(TemplateKiraCameraPhotoSelectorActivity.this, path, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPhotoResult(Uri uri) {
        openPickedPhoto(uri);
    }

    @Override
    public void onPhotoSelected(Uri uri) {
        openPickedPhoto(uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored before data is
        // touched.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Request 1 takes the uri from the result intent, then from its extras; with
                // neither, a failure toast is shown and nothing opens.
                Uri mImageCaptureUri = data.getData();
                // Fall back to the uri carried in the extras
                if (mImageCaptureUri == null && data.getExtras() != null) {
                    mImageCaptureUri = IntentUriHelper.getUriFromExtras(data);
                }
                if (mImageCaptureUri == null) {
                    showMessage(getResources().getString(R.string.take_pic_fail));
                    return;
                }
                openPickedPhoto(mImageCaptureUri);
                break;
            case 2:
                // Request 2 reads the fixed capture.jpg under the external storage .tmpb folder
                // instead of the intent's data.
                File tempPhoto = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/capture.jpg");
                Uri uri = Uri.fromFile(tempPhoto);
                if (uri != null) {
                    openPickedPhoto(uri);
                } else if (data.getExtras() != null) {
                    uri = IntentUriHelper.getUriFromExtras(data);
                    openPickedPhoto(uri);
                } else {
                    showMessage(getResources().getString(
                            R.string.pic_not_exist));
                }
                break;
            default:
        }
    }
}
