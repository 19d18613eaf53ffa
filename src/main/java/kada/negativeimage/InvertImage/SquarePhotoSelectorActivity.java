package kada.negativeimage.InvertImage;

import android.content.Intent;
import android.net.Uri;

/**
 * The square photo picker: the album tabs of CommonSinglePhotoSelectorActivity, returning the
 * picked photo's Uri under "uri" to the screen that opened it.
 */
public class SquarePhotoSelectorActivity extends CommonSinglePhotoSelectorActivity {

    @Override
    public void onPhotoPicked(Uri uri) {
        Intent data = new Intent();
        // The Uri goes in as a Parcelable extra under "uri", not as a string.
        data.putExtra("uri", uri);
        setResult(RESULT_OK, data);
        finish();
    }
}
