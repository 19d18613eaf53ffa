/*
 * Camera screen built on a template camera activity: it sends captured photos and videos to this
 * package's preview and share screens and builds a GPU filter chain once the renderer reports it
 * is ready. A stored "times" preference drives the toggle button `beautyButton`, which decides
 * whether the two timestamp watermark filters join the chain. `isCameraAvailable` reads that
 * preference on resume and again after the chain is built. The toggle's listener writes the
 * preference and calls the inherited `rebuildFilterChain`. The recording callbacks reset the
 * watermark's clock through `exposureController`, which stays null until `onFilterChainReady` has
 * run, so every use of it checks for null first.
 */
package kada.negativeimage.InvertImage.cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import kada.negativeimage.InvertImage.R;
import kada.negativeimage.InvertImage.ShareActivity;
import kada.negativeimage.InvertImage.SquarePhotoSelectorActivity;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.adjust.SaturationFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.util.PreferenceStore;
import org.syneno.libkiracamera.activity.TemplateKiraCameraActivity;
import org.syneno.libkiracamera.activity.TemplateKiraCameraActivity$26;
import org.syneno.libkiracamera.activity.TemplateKiraCameraActivity$27;
import org.syneno.libkiracamera.render.FilterChainRenderer;
import org.syneno.libkiracamera.view.VerticalSeekBar;
import org.syneno.libkiracamera.watermark.TimestampWatermarkFilter;
import org.syneno.libkiracamera.watermark.VerticalTimestampWatermarkFilter;

public class CAMCameraActivity extends TemplateKiraCameraActivity {
    /**
     * Created anew on each `onFilterChainReady`, with its texture taken from the "zaos2.png"
     * asset.
     */
    RandomNoiseFilter noiseFilter;
    /**
     * Holds the horizontal timestamp watermark filter. It is null until the first
     * `onFilterChainReady`, and it is also the renderer callback.
     */
    TimestampWatermarkFilter exposureController;
    /**
     * Built with 0.65 and placed in the chain after the noise filter.
     */
    ContrastFilter opacityFilter;
    /**
     * Built with 0.45 and placed last in the filter group.
     */
    SaturationFilter overlayFilter;

    boolean enabled = true;

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the toggle button, and the watermark filter if it exists, with the stored
        // preference each time the screen returns.
        isCameraAvailable();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        starSwitchView.setVisibility(View.GONE);
        // The help button shows one of two tips, picked at random on each tap.
        findViewById(R.id.help).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {

                        Random random = new Random();
                        // This first draw is discarded; only the second draw picks the tip.
                        random.nextInt(2);
                        int _randomInt = random.nextInt(2);
                        // A draw of 1 shows the long-press recording tip and a draw of 0 shows the
                        // landscape tip.
                        if (_randomInt == 1) {
                            Toast.makeText(CAMCameraActivity.this,
                                    "LongPress the shutter to record", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CAMCameraActivity.this, "Landscape shooting is better", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // UI Control
        findViewById(R.id.ly_camera_bottombar_album)
                .getLayoutParams().height = 0;
        // Collapses the album area by zeroing its width and height in place. This runs in
        // `onCreate` before the first layout, so the new values are used without calling
        // `setLayoutParams`.
        findViewById(R.id.ly_camera_bottombar_album)
                .getLayoutParams().width = 0;

        beautyButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {

                        // Flips the toggle and stores it as the string "true" or "false", the form
                        // `isCameraAvailable` parses. The rebuild then runs `onFilterChainReady`
                        // logic that reads the new selection.
                        beautyButton.setSelected(!beautyButton.isSelected());
                        PreferenceStore.setValue(CAMCameraActivity.this, "times", "times", String.valueOf(beautyButton.isSelected()));
                        rebuildFilterChain();
                    }
                });


        VerticalSeekBar seekBar = (VerticalSeekBar) findViewById(org.syneno.libkiracamera.R.id.seekbar_expos);
        // Draws the exposure seekbar at 60% opacity.
        seekBar.setAlpha(0.6f);
        FrameLayout faFrameLayout = (FrameLayout) findViewById(org.syneno.libkiracamera.R.id.ly_vseekbar);

        // Sizes the seekbar container to three eighths of the screen height, for example 1920 px
        // gives (int)(1920 * 3 / 8) = 720 px.
        int assign = (int) (screenHeight * 3.0f / 8.0f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) faFrameLayout.getLayoutParams();
        layoutParams.height = assign;

        faFrameLayout.setLayoutParams(layoutParams);
        // Both seekbar listeners are handler objects from the template activity, each given this
        // activity.
        seekBar.setOnSeekBarChangeListener(new TemplateKiraCameraActivity$26(this));

        seekBar.setOnSeekBarChangeListener2(new TemplateKiraCameraActivity$27(this));
    }

    @Override
    public final String getOriginalImageName() {
        return super.getOriginalImageName();
    }

    /**
     * This hook and the three after it tell the template which screen receives a captured photo or
     * video for editing or sharing.
     */
    @Override
    public final Class getPhotoEditActivityClass() {
        return CAMPreviewActivity.class;
    }

    @Override
    public final Class getVideoEditActivityClass() {
        return CAMVideoPreviewActivity.class;
    }

    @Override
    public final Class getPhotoShareActivityClass() {
        return ShareActivity.class;
    }

    @Override
    public final Class getVideoShareActivityClass() {
        return CAMVideoShareActivity.class;
    }

    @Override
    public final void openPhotoSelector() {
        // Opens the square photo selector with extra "function" = 5. This activity then finishes,
        // so it leaves the back stack.
        Intent intent = new Intent(this, SquarePhotoSelectorActivity.class);
        intent.putExtra("function", 5);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onFilterChainReady(FilterChainRenderer renderer) {
        super.onFilterChainReady(renderer);

        // Beauty filter
        if (renderer.containsFilter(beautyFilter)) {
            renderer.removeFilter(beautyFilter);
        }

        noiseFilter = new RandomNoiseFilter();
        Bitmap noiseBitmap = AssetBitmapLoader.loadBitmap(getResources(), "zaos2.png");
        noiseFilter.setBitmap(noiseBitmap);

        exposureController = new TimestampWatermarkFilter(this);
        VerticalTimestampWatermarkFilter timestampFilter = new VerticalTimestampWatermarkFilter(this);
        // All five filters are added to the renderer whatever the toggle says. Only the group
        // built below reflects the toggle.
        renderer.addFilter(exposureController);
        renderer.addFilter(timestampFilter);
        renderer.addFilter(noiseFilter);

        opacityFilter = new ContrastFilter(0.65f);
        renderer.addFilter(opacityFilter);

        overlayFilter = new SaturationFilter(0.45f);
        renderer.addFilter(overlayFilter);

        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        // The group starts from an empty list and is filled in drawing order: base, then both
        // watermarks only when the toggle is selected, then noise, contrast and saturation.
        FilterGroup filterGroup = new FilterGroup(filters);
        // Filter chain assemble
        filterGroup.addFilter(baseFilter);
        // The selection was restored from the preference in `onResume`, or set by the toggle
        // listener before a rebuild.
        if (beautyButton.isSelected()) {
            filterGroup.addFilter(exposureController);
            filterGroup.addFilter(timestampFilter);
        }

        filterGroup.addFilter(noiseFilter);

        filterGroup.addFilter(opacityFilter);

        filterGroup.addFilter(overlayFilter);

        TimestampWatermarkFilter filter = exposureController;
        // The assembled group becomes the renderer's overlay, and the horizontal watermark filter
        // receives the renderer's callbacks.
        renderer.overlayFilter = filterGroup;
        renderer.callback = filter;

        // Applies the stored enabled state to the newly created watermark filter, because it did
        // not exist when `onResume` ran.
        isCameraAvailable();
    }

    @Override
    public final void exitCamera() {
        super.exitCamera();
    }

    @Override
    public final void openPhotoEditor() {
        super.openPhotoEditor();
    }

    @Override
    public final void onRecordingStarted() {
        // Recording started, update timestamp information to add to watermark
        TimestampWatermarkFilter watermark = exposureController;
        // `exposureController` is null if recording starts before the chain is ready. In that case
        // nothing is updated.
        if (watermark != null) {
            watermark.recordSeconds = 0;
            watermark.recording = true;
            // Wall-clock start in milliseconds, paired with `recordSeconds` reset to 0 above.
            watermark.recordStartTime = System.currentTimeMillis();
        }

    }

    @Override
    public final void onRecordingStopped() {
        // Stop recording, reset timestamp information
        TimestampWatermarkFilter watermark = exposureController;
        if (watermark != null) {
            // `recordStartTime` is left as it is; the next `onRecordingStarted` overwrites it.
            watermark.recordSeconds = 0;
            watermark.recording = false;
        }
    }

    // Restores the watermark toggle from preferences (enabled by default)
    private void isCameraAvailable() {
        String texture = PreferenceStore.getString(CAMCameraActivity.this, "times", "times");
        // A missing or empty preference counts as enabled.
        if (TextUtils.isEmpty(texture)) {
            texture = "true";
        }

        // Only the exact string "true" enables the watermark. "false", "TRUE" or any other value
        // disables it.
        boolean isEnabled = "true".equals(texture);
        beautyButton.setSelected(isEnabled);
        TimestampWatermarkFilter filter = exposureController;
        // Before the first `onFilterChainReady` only the button is updated. That method calls this
        // again once the filter exists.
        if (filter != null) {
            filter.setWaterMarkEnabled(isEnabled);
        }
    }

    @Override
    public final void openNextScreen(int value) {
        super.openNextScreen(value);
    }
}
