/*
 * Photo and video result screen on a template activity. It names `ShareActivity` for photo
 * sharing, `CAMVideoShareActivity` for video preview and the camera as its back target. While
 * alive it is reachable through the static `instance`. Two flags let `onResume` replay a
 * save-and-share of the last bitmap, or a back navigation, when either flag is set.
 */
package kada.negativeimage.InvertImage.cam;

import android.graphics.Bitmap;
import android.os.Bundle;

import kada.negativeimage.InvertImage.ShareActivity;

import org.syneno.libkiracamera.activity.TemplateKiraPicVideoActivity;

public class CAMStarLighPicVideoActivity extends TemplateKiraPicVideoActivity {
    public static CAMStarLighPicVideoActivity instance;
    private boolean active = true;

    /**
     * Holds the last bitmap passed to `saveAndShare`, for replay in `onResume`.
     */
    Bitmap pendingBitmap;
    boolean bitmapPending = false;
    boolean videoPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both replay flags start cleared for each new activity instance.
        bitmapPending = false;
        videoPending = false;
        instance = this;
    }

    @Override
    public final String getOriginalImageKey() {
        return super.getOriginalImageKey();
    }

    @Override
    public final Class getShareActivityClass() {
        return ShareActivity.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one deferred action runs per resume, and the bitmap replay wins if both flags
        // are set.
        if (bitmapPending) {
            bitmapPending = false;
            // Calls the superclass directly, so `pendingBitmap` is not reassigned and the flag is
            // not touched again.
            super.saveAndShare(pendingBitmap);
        } else if (videoPending) {
            videoPending = false;
            // Calls the superclass directly, skipping this class's override.
            super.navigateBack();
        }
    }

    @Override
    public final void saveAndShare(Bitmap bitmap) {
        // Remembers the bitmap and clears the replay flag before delegating.
        pendingBitmap = bitmap;
        bitmapPending = false;
        super.saveAndShare(bitmap);
    }

    @Override
    public final Class getVideoPreviewClass() {
        return CAMVideoShareActivity.class;
    }

    @Override
    public final Class getCameraBackClass() {
        return CAMCameraActivity.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public final void navigateBack() {
        // Clears any deferred back navigation so `onResume` does not repeat it.
        videoPending = false;
        super.navigateBack();
    }
}
