/*
 * Bottom bar for the video editor, holding a thumbnail seek bar and a horizontal list of main
 * operations. Once bound to a VideoImageShowView, seek-bar touches pause and seek playback, and
 * play-time callbacks move the seek bar. Choosing EDIT or FILTER builds the matching panel, adds
 * it to this bar's parent at full size and slides it up. The same coverStore and
 * functionFilterHelpers objects are passed to each filter panel, and a sticker removal deletes its
 * clip and its cover entry.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cynefen.videoeditor.preview.StickerPresenter;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.slideshow.model.Clip;
import org.cynefen.slideshow.model.ClipList;

public class VideoMainOpBar extends RelativeLayout
        implements
        StickerPresenter.StickerRemovedListener,
        VideoImageShowView.PlayTimeListener {
    VideoImageShowView showView;
    PreViewSeekBar seekBar;
    CoverItemStore coverStore;
    private FrameLayout fullTool;

    /**
     * The same list object is handed to every FilterOpBar and returned by
     * getFunctionFilterHelpers.
     */
    private List<FunctionFilterHelper> functionFilterHelpers = new ArrayList<>();

    public VideoMainOpBar(Context context) {
        super(context);
        initViews(context);
    }

    public VideoMainOpBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoMainOpBar(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors call this, so the seek bar, operation list and cover store exist
     * before any setter runs.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.plus_view_bar_video_main, this, true);
        seekBar = (PreViewSeekBar) findViewById(R.id.main_op_preview);
        if (seekBar != null) {
            seekBar.setActionListener(seekActionListener);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_op_options);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        MainOpAdapter mainOpAdapter = new MainOpAdapter(context);
        mainOpAdapter.listener = opListener;
        recyclerView.setAdapter(mainOpAdapter);

        coverStore = new CoverItemStore();
    }

    /**
     * Listeners are registered only when a seek bar exists and the view has an input operator. The
     * seek bar receives a source only when the first input's type2 is 0, using inputRes.label as
     * the path and inputRes.offset as the duration.
     */
    public void setVideoInfo(VideoImageShowView showView) {
        this.showView = showView;
        if (this.showView != null && showView.getInputOperator() != null) {
            if (seekBar != null) {
                showView.setPlayTimeListener(this);
                showView.setOnStickerChangedListener(this);
                InputRes inputRes = this.showView.getInputOperator().getRes(0);
                if (inputRes != null && inputRes.type2 == 0) {
                    seekBar.setSource(inputRes.label, inputRes.offset);
                }
            }
        }
    }

    private PreViewSeekBar.ActionListener seekActionListener =
            new PreViewSeekBar.ActionListener() {
                @Override
                public void onSeekStart() {
                    if (showView != null && showView.isPlaying()) {
                        showView.pause();
                    }
                }

                @Override
                public void onSeekChanged(float position, boolean onActionUp) {
                    // Pauses again here because MOVE and UP events can arrive while playback has
                    // resumed.
                    if (showView != null && showView.getInputOperator() != null) {
                        if (showView != null && showView.isPlaying()) {
                            showView.pause();
                        }
                        InputRes inputRes = showView.getInputOperator().getRes(0);
                        if (inputRes == null) {
                            return;
                        }
                        // Uses endTime - startTime, or offset when that is not positive. For
                        // example, start 2000, end 6000 and position 0.5 give seekTo(2000);
                        // startTime is not added to the result.
                        long duration = inputRes.endTime - inputRes.startTime;
                        if (duration <= 0) {
                            duration = inputRes.offset;
                        }
                        // Only the finger-up seek passes true, so intermediate drags and the final
                        // position can be handled differently.
                        if (onActionUp) {
                            showView.seekTo((int) (position * duration), true);
                        } else {
                            showView.seekTo((int) (position * duration), false);
                        }
                    }
                }
            };

    private MainOpAdapter.OnMainOpClickListener opListener =
            new MainOpAdapter.OnMainOpClickListener() {
                @Override
                public void onMainOpSelected(MainOpAdapter.MainOp op) {
                    if (op == null) {
                        return;
                    }
                    // Only EDIT and FILTER open a panel; any other op is ignored.
                    switch (op) {
                        case EDIT:
                            showEditOptions();
                            break;
                        case FILTER:
                            showFilterOptions();
                            break;
                    }
                }
            };

    private void showEditOptions() {
        EditOpBar editOpBar = new EditOpBar(getContext());
        editOpBar.setVideoInfo(showView);
        showPanel(editOpBar);
    }

    private void showFilterOptions() {
        final FilterOpBar filterOpBar = new FilterOpBar(getContext());
        filterOpBar.setCoverContainer(coverStore);
        filterOpBar.setVideoInfo(showView);
        filterOpBar.setFunctionFilterHelpers(functionFilterHelpers);
        // When playback is paused, the filter panel's seek ball starts where the seek bar shows.
        if (showView != null && !showView.isPlaying() && seekBar != null) {
            filterOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
        }
        // fullTool is handed over 300 ms later, so the panel receives whatever setFullTool has
        // stored by then.
        filterOpBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterOpBar.setFullTool(fullTool);
            }
        }, 300);
        showPanel(filterOpBar);
    }

    public void setDefaultFunction(MainOpAdapter.MainOp clickedOp) {
        // clickedOp must not be null, since switching on a null enum throws NullPointerException;
        // ops other than EDIT and FILTER do nothing.
        switch (clickedOp) {
            case EDIT:
                showEditOptions();
                break;
            case FILTER:
                showFilterOptions();
                break;

        }
    }

    private void showPanel(View view) {
        // Panels appear only while this bar has a parent, which must be a ViewGroup. The slide
        // starts one bar-height below and ends at the panel's position after 300 ms.
        if (getParent() != null) {
            ((ViewGroup) getParent())
                    .addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            Animation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    @Override
    public void onPlayTime(final int time) {
        if (showView != null && showView.getInputOperator() != null) {
            // Posted so the seek bar is updated on this view's UI thread. The fraction is time
            // over the length from updateLength, and setSeekBarPosition ignores values outside 0
            // to 1.
            post(new Runnable() {
                @Override
                public void run() {
                    int duration = showView.getInputOperator().updateLength();
                    if (seekBar != null) {
                        seekBar.setSeekBarPosition(((float) time) / duration);
                    }
                }
            });
        }
    }

    public List<FunctionFilterHelper> getFunctionFilterHelpers() {
        return functionFilterHelpers;
    }

    @Override
    public void onRemoved(int clipId) {
        if (showView != null && showView.getStickerManager() != null) {
            ClipList clipList = showView.getStickerManager();
            // stops searching once the sticker has been removed from one list
            removal:
            {
                // The loop stops right after remove(i), so the indices shifted by the removal are
                // never visited.
                if (clipList.primaryClips != null && clipList.primaryClips.size() > 0) {
                    for (int i = 0; i < clipList.primaryClips.size(); i++) {
                        Clip clip = clipList.primaryClips.get(i);
                        if (clip.clipId == clipId) {
                            clipList.primaryClips.remove(i);
                            break removal;
                        }
                    }
                }
                if (clipList.secondaryClips != null && clipList.secondaryClips.size() > 0) {
                    for (int i = 0; i < clipList.secondaryClips.size(); i++) {
                        Clip clip = clipList.secondaryClips.get(i);
                        if (clip.clipId == clipId) {
                            clipList.secondaryClips.remove(i);
                            break removal;
                        }
                    }
                }
                if (clipList.tertiaryClips.size() > 0) {
                    for (int i = 0; i < clipList.tertiaryClips.size(); i++) {
                        Clip clip = clipList.tertiaryClips.get(i);
                        if (clip.clipId == clipId) {
                            clipList.tertiaryClips.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        if (coverStore != null) {
            // The cover entry is removed for this id whether or not a clip was found, even without
            // a bound showView.
            coverStore.itemsById.remove(clipId);
        }
    }

    /**
     * Stored for the delayed hand-off in showFilterOptions; panels opened earlier keep the value
     * they received.
     */
    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }
}
