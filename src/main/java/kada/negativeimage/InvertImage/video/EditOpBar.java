/*
 * An editing panel for the first input of a VideoImageShowView. A preview seek bar picks a trim
 * range, icons rotate, flip or add a filter group, and a horizontal list picks an aspect ratio.
 * setVideoInfo has to be called first; it gives the seek bar the source and the current trim. Seek
 * bar callbacks store the chosen fractions and move two time labels, and onConfirm turns those
 * fractions into start and end times on the input and the play controller, then seeks and plays.
 * Aspect choices rewrite the view's ConstraintLayout ratio and finish with a delayed view update.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.videoeditor.preview.PlayController;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;
import kada.negativeimage.InvertImage.cam.ContrastFilter;
import kada.negativeimage.InvertImage.cam.RandomNoiseVerticalFilter;

import org.ixvoro.ShareActivity;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.adjust.SaturationFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.watermark.VerticalTimestampWatermarkFilter;
import org.cynefen.mediautils.info.VideoInfo;
import org.cynefen.slideshow.utils.ToastUtils;

@Deprecated
public class EditOpBar extends NormalOpBar implements View.OnClickListener, PreViewSeekBar.ClipListener, ScaleAdapter.OnScaleSelectedListener {
    VideoImageShowView videoView;
    private PreViewSeekBar seekBar;
    private View timeContainer;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * The current trim as fractions of the clip length, from 0 to 1; onClipChanged writes it and
     * onConfirm reads it.
     */
    private float startFraction = 0;
    private float endFraction = 1;

    public EditOpBar(Context context) {
        super(context);
    }

    @Override
    protected final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_edit, this, true);
        seekBar = findViewById(R.id.edit_op_preview);
        timeContainer = findViewById(R.id.time_ccontainer_view);
        startTimeView = findViewById(R.id.start_time_view);
        endTimeView = findViewById(R.id.end_time_view);

        View rotateIcon = findViewById(R.id.video_rotate_icon);
        View maskIcon = findViewById(R.id.video_watermark);
        View flipIcon = findViewById(R.id.video_flip_icon);

        rotateIcon.setOnClickListener(this);
        flipIcon.setOnClickListener(this);

        maskIcon.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.edit_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(ScreenUtil.dip2px(getContext(), 15f), ScreenUtil.dip2px(getContext(), 15f), ScreenUtil.dip2px(getContext(), 30f)));
        final ScaleAdapter adapter = new ScaleAdapter(getContext());
        // Taps on a scale come back to onScaleSelected.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        setupButtons();
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // A null view stops here, leaving the seek bar with no listener and no source.
        if (videoView == null) {
            return;
        }

        seekBar.setClipListener(this);

        InputRes input = videoView.getInputOperator().getRes(0);
        if (input == null) {
            return;
        }

        // Only video inputs get a trim range; for other inputs the seek bar is left unset.
        if (input.type2 == 0) {  // video
            seekBar.setSource(input.label, input.offset);

            // offset is treated as the clip length in ms: a startTime of 2000 with an offset of
            // 8000 puts the left handle at 0.25. An endTime of -1 means the end of the clip, so
            // the right handle goes to 1.
            seekBar.leftFraction = ((float) input.startTime) / ((float) input.offset);
            seekBar.rightFraction = input.endTime == -1L ? 1f : ((float) input.endTime) / ((float) input.offset);
            // Queues the seek bar's sizeWaiter to run later on the UI thread, after the fractions
            // above are set.
            seekBar.post(seekBar.sizeWaiter);
        }
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_edit);
    }

    @Override
    protected final void onCancel() {
        dismiss();
    }

    @Override
    protected final void onConfirm() {
        InputRes input = videoView == null ? null : videoView.getInputOperator().getRes(0);
        if (input != null && input.type2 == 0) { // video
            // Trims shorter than 1000 ms are refused and the panel stays open: an offset of 10000
            // with fractions 0.2 to 0.25 gives 500 ms.
            if (input.offset * (endFraction - startFraction) < 1000) {
                ToastUtils.showToast(getContext(), "The video too short", 0);
                return;
            }
            // The cast truncates, so 10000 × 0.333 gives 3330.
            input.startTime = (long) (input.offset * startFraction);
            input.endTime = (long) (input.offset * endFraction);

            if (videoView != null) {
                // Taken before the controller is updated and used as the seek target below.
                int index = videoView.getInputOperator().getStartTime(input);
                if (videoView.playController != null) {
                    final PlayController controller = videoView.playController;
                    if (input != null) {
                        // VideoInfo is reloaded only when the controller's path differs from this
                        // input's label.
                        if (controller.videoPath == null || !controller.videoPath.equals(input.label)) {
                            controller.videoInfo = VideoInfo.load(input.label);
                        }
                        controller.startMs = (int) input.startTime;
                        controller.endMs = (int) input.endTime;
                        // An end of -1 stands for the full clip, so the controller uses the loaded
                        // video's duration instead.
                        if (input.endTime == -1L) {
                            controller.endMs = controller.videoInfo.duration;
                        }
                        // A start at or past the end is reset to 0; a start of 5000 with an end of
                        // 5000 then gives a duration of 5000 instead of 0.
                        if (controller.startMs >= controller.endMs) {
                            controller.startMs = 0;
                        }
                        controller.durationMs = controller.endMs - controller.startMs;
                    }
                }
                videoView.seekTo(index, false);
                videoView.play();
            }
        }
        dismiss();
    }

    @Override
    public final void onClipChanged(float startFraction, float endFraction) {
        this.startFraction = startFraction;
        this.endFraction = endFraction;
        if (timeContainer == null || startTimeView == null || endTimeView == null) {
            return;
        }
        // The labels follow the handles. With a 600 px container and a start of 0.5, the start
        // label goes to x 300, and the end label is shifted left by its own width so its right
        // edge meets the handle.
        int startX = (int) (timeContainer.getWidth() * startFraction);
        int endX = (int) (timeContainer.getWidth() * endFraction) - endTimeView.getWidth();

        // If the labels would overlap, the start label is pulled left of the end label's current x
        // with a 10 px gap; if they still touch, the end label is then pushed 10 px right of the
        // start label.
        if (startX + startTimeView.getWidth() >= endTimeView.getX()) {
            startX = (int) (endTimeView.getX() - startTimeView.getWidth() - 10);
        }
        if (endX <= startX + startTimeView.getWidth()) {
            endX = startX + startTimeView.getWidth() + 10;
        }

        startTimeView.setX(startX);
        endTimeView.setX(endX);

        // Label text is written only for video inputs, while the label positions above are updated
        // for any input.
        InputRes input = videoView.getInputOperator().getRes(0);
        if (input != null && input.type2 == 0) {
            int startMs = (int) (startFraction * input.offset);
            int endMs = (int) (endFraction * input.offset);
            startTimeView.setText(formatTime(startMs));
            endTimeView.setText(formatTime(endMs));
        }

    }


    /**
     * Counts whole seconds, and minutes are not capped at 59: 125000 ms gives 125 s, shown as
     * 02:05, and 3725000 ms shows as 62:05.
     */
    private static String formatTime(int ms) {
        int total = (ms / 1000);
        int minute = total / 60;
        int second = (total % 60);
        return (minute < 10 ? "0" + minute : minute) + ":"
                + (second < 10 ? "0" + second : second);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_rotate_icon: // rotate
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                InputRes input = videoView.getInputOperator().getRes(0);

                // rotate
                if (input != null) {
                    // change rotation2
                    int rotate = input.rotation2 + 90;
                    // Keeps the angle in 0 to 359, so 270 plus 90 gives 360 and is stored as 0;
                    // the view then re-seeks to the current position.
                    while (rotate < 0)
                        rotate += 360;
                    while (rotate >= 360)
                        rotate -= 360;
                    input.rotation2 = rotate;
                    videoView.seekTo(videoView.getCurPlayMs(), true);
                }

                break;
            case R.id.video_flip_icon:
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                input = videoView.getInputOperator().getRes(0);
                if (input != null) {
                    boolean changeVertical = input.flipVertical;
                    boolean changeHorizontal = input.flipHorizontal;
                    int rotate2 = input.rotation2;

                    while (rotate2 < 0) {
                        rotate2 += 360;
                    }
                    while (rotate2 >= 360) {
                        rotate2 -= 360;
                    }
                    // The axis to toggle depends on the rotation plus zoomMode. With rotation 90
                    // and zoomMode 0 the sum is 90 and the horizontal flag flips, while rotation 0
                    // or 180 with zoomMode 0 flips the vertical flag. Only a normalized copy of
                    // rotation2 is tested; the stored rotation2 is left as it is.
                    if (rotate2 + input.zoomMode == 90 || rotate2 + input.zoomMode == 270) {
                        changeHorizontal = !changeHorizontal;
                    } else {
                        changeVertical = !changeVertical;
                    }
                    input.flipHorizontal = changeHorizontal;
                    input.flipVertical = changeVertical;
                    videoView.seekTo(videoView.getCurPlayMs(), true);
                }
                break;
            case R.id.video_watermark:
                if (videoView != null) {
                    // Each tap first calls removeLastFilter and then adds one new group at the
                    // end.
                    videoView.removeLastFilter();
                }
                Context context = getContext();
                RandomNoiseVerticalFilter noiseVerticalFilter = new RandomNoiseVerticalFilter();
                noiseVerticalFilter.setBitmap(AssetBitmapLoader.loadBitmap(context.getResources(), "zaos2.png"));

                VerticalTimestampWatermarkFilter waterMarkFilter = new VerticalTimestampWatermarkFilter(context);
                ContrastFilter contrastFilter = new ContrastFilter(0.45f);
                SaturationFilter lightFilter = new SaturationFilter(0.45f);
                List<GPUImageFilter> list = new ArrayList<>();
                // Every tap toggles the shared ShareActivity.isWatermark flag, and the timestamp
                // filter is enabled to match it.
                ShareActivity.isWatermark = !ShareActivity.isWatermark;
                waterMarkFilter.setWaterMarkEnabled(ShareActivity.isWatermark);
                // Filters go into the group in this order: timestamp watermark, noise texture,
                // contrast at 0.45, saturation at 0.45.
                list.add(waterMarkFilter);
                list.add(noiseVerticalFilter);
                list.add(contrastFilter);
                list.add(lightFilter);

                videoView.addFilter(new FuncFilter(new FilterGroup(list)));
                break;
        }
    }

    @Override
    public final void onScaleSelected(ScaleAdapter.VideoScale scale) {
        switch (scale) {

            case ORIGINAL: { // Original

                if (videoView != null) {
                    ViewGroup parent = (ViewGroup) videoView.getParent();
                    if (parent instanceof ConstraintLayout) {
                        ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(constraintLayout);
                        // An empty ratio string clears the fixed aspect ratio that the other
                        // choices set.
                        constraintSet.setDimensionRatio(videoView.getId(), "");
                        constraintSet.applyTo(constraintLayout);
                        videoView.setContainerWidthAndHeight(ScreenUtil.getScreenWidth(getContext()));
                        // After 1000 ms the blur size is raised to at least 1 and fit state 1 is
                        // set; a blur of 0 becomes 1, and other values are written back unchanged.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoView != null) {
                                    int blur = videoView.getBlurSize();
                                    if (blur == 0) {
                                        blur = 1;
                                    }
                                    videoView.setBlurSize(blur);
                                    videoView.setFitState(1);
                                }
                            }
                        }, 1000);
                    }
                }

                return;
            }
            case SCALE_1_1: {

                setAspectRatio(1, 1);
                return;
            }
            case SCALE_1_2: {

                setAspectRatio(1, 2);
                return;
            }
            case SCALE_2_1: {

                setAspectRatio(2, 1);
                return;
            }
            case SCALE_3_4: {

                setAspectRatio(3, 4);
                return;
            }
            case SCALE_3_5: {

                setAspectRatio(3, 5);
                return;
            }
            case SCALE_4_3: {

                setAspectRatio(4, 3);
                return;
            }
            case SCALE_4_5: {

                setAspectRatio(4, 5);
                return;
            }
            case SCALE_5_3: {

                setAspectRatio(5, 3);
                return;
            }
            case SCALE_5_4: {

                setAspectRatio(5, 4);
                return;
            }
            case SCALE_9_16: {

                setAspectRatio(9, 16);
                return;
            }
            case SCALE_16_9: {

                setAspectRatio(16, 9);
                return;
            }
        }
    }

    /**
     * Does nothing unless the video view's parent is a ConstraintLayout; otherwise it sets a
     * width:height ratio such as "9:16" on the view's constraints.
     */
    private void setAspectRatio(final int widthRatio, final int heightRatio) {
        if (videoView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (!(parent instanceof ConstraintLayout)) {
            return;
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) parent;
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(constraintLayout);
        constraintSet.setDimensionRatio(videoView.getId(), widthRatio + ":" + heightRatio);
        // Only the 16:9 choice takes this branch: fit state 6 is set after 1000 ms, unless it is
        // already 6. Every other ratio calls updateVideoSize with the same ratio after 1000 ms.
        if (widthRatio == 16) {
            constraintSet.applyTo(constraintLayout);
            if (videoView.getFitState() != 6) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setFitState(6);
                        }
                    }
                }, 1000);
            }
        } else {
            constraintSet.applyTo(constraintLayout);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null) {
                        ScreenUtil.getScreenWidth(getContext());
                        videoView.updateVideoSize(widthRatio, heightRatio);
                    }
                }
            }, 1000);
        }
    }
}
