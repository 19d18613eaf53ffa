/*
 * Lets the user paint GPU filters over time ranges of a video while it plays, and draws each range
 * as a coloured segment on a cover strip. Picking a filter in the list opens a new filter and
 * cover at the current play time and starts playback. A 100 ms repost loop then stretches the
 * cover, and the range is closed when the preview is released or playback nears the end. The video
 * view, the open renderer, helper and cover, and the caller's helper list are shared by all these
 * callbacks. Call setVideoInfo, setFunctionFilterHelpers and setCoverContainer before any filter
 * is picked or the bar is closed.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.util.ScreenUtil;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.loader.FilterGroupLoader;
import org.cynefen.lib.filter.gpu.funcfilter.model.FilterItem;

/**
 * Acts as the video view's bar and play-time callback, the preview's visibility listener and the
 * filter list's selection listener, so all filter events come back to this one object.
 */
@Deprecated
public class FilterOpBar extends NormalOpBar implements VideoImageShowView.BarCallback,
        VideoImageShowView.PlayTimeListener,
        PreViewSeekBar.VisibleListener, FilterListAdapter.FilterSelectListener {
    /**
     * Looked up in initViews; setVideoInfo returns before registering any listener when it is
     * null.
     */
    PreViewSeekBar previewSeekBar;

    public FilterOpBar(Context context) {
        super(context);
    }

    public FilterOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Owned by the caller: each selection appends one helper and each back click removes the last,
     * so it must be set before either happens.
     */
    List<FunctionFilterHelper> filterHelpers;

    public void setFullTool(FrameLayout tool) {

    }

    public void setFunctionFilterHelpers(List<FunctionFilterHelper> filterHelpers) {
        this.filterHelpers = filterHelpers;
    }

    /**
     * Replaces the base layout and runs from the NormalOpBar constructor, before this class's
     * field initializers run.
     */
    @Override
    protected final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_filter, this, true);
        previewSeekBar = findViewById(R.id.filter_op_preview);
        coverView = findViewById(R.id.color_cover);
        recyclerView = findViewById(R.id.filter_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // One 15 dp gap, converted to pixels, is used for all three decoration arguments.
        int dpSpace = ScreenUtil.dip2px(getContext(), 15.0f);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(dpSpace, dpSpace, dpSpace));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        adapter = new FilterListAdapter(getContext(), FilterGroupLoader.getInstance().loadGroups(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        // Needs the title, cancel and confirm ids to exist in this inflated layout.
        setupButtons();
        FilterGroupLoader.getInstance().loadGroups(context);
    }

    /**
     * Hooks this bar into playback and points the preview at the first input, but only when that
     * input's type2 is 0.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (this.videoView != null && this.videoView.getInputOperator() != null) {
            if (previewSeekBar == null)
                return;
            this.videoView.setPlayTimeListener(this);
            this.videoView.setBarCommonCallback(this);
            previewSeekBar.setActionListener(seekListener);
            previewSeekBar.setVisibleListener(this);
            // Covers restored by setCoverContainer mean there is already something to undo, so the
            // back button is shown.
            if (coverView != null && coverView.getCovers().size() > 0) {
                videoView.setFilterBackVisibility(View.VISIBLE);
            }
            InputRes inputRes = this.videoView.getInputOperator().getRes(0);
            if (inputRes != null && inputRes.type2 == 0) {
                previewSeekBar.setSource(inputRes.label, inputRes.offset);
            }
        }
    }

    @Override
    protected String getTile() {
        return getContext().getString(R.string.plus_main_op_filter);
    }

    @Override
    protected final void onCancel() {
        resetFilterState();
        dismiss();
    }

    @Override
    protected final void onConfirm() {
        resetFilterState();
        dismiss();
    }

    /**
     * Shared by cancel and confirm: it detaches every listener, hands the covers to the store
     * under FILTER and clears the view. videoView, coverView and coverContainer must be non-null
     * here.
     */
    private void resetFilterState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setFilterBackVisibility(View.GONE);
        if (previewSeekBar != null) {
            previewSeekBar.recycleBitmaps();
        }
        coverContainer.addItems(coverView.getCovers(), MainOpAdapter.MainOp.FILTER);
        coverView.clearCovers();
        removeCallbacks(coverUpdater);
    }

    /**
     * Called with the play position. Example: playMs 3000 of total 10000 moves the seek ball to
     * 0.3; the update is posted to this view's message queue.
     */
    @Override
    public final void onPlayTime(final int playMs) {
        if (videoView == null || videoView.getInputOperator() == null)
            return;
        if (filterRenderer != null) {
            filterRenderer.setPlayTime(videoView.getCurPlayMs());
        }
        final int total = videoView.getInputOperator().updateLength();
        post(new Runnable() {
            @Override
            public void run() {
                if (previewSeekBar != null) {
                    previewSeekBar.setSeekBarPosition(((float) playMs) / total);
                }
            }
        });
        // within 200 ms of the end the open filter is closed at the total duration
        boolean backToStart = playMs + 200 >= total;
        // Once playback has left the end window again, for example after looping, the end can be
        // handled on the next pass.
        if (!backToStart && reachedEnd) {
            reachedEnd = false;
        }

        if (backToStart && !reachedEnd) {
            // An endTime of -1 marks a filter that is still open; one already closed keeps its
            // end.
            if (filterRenderer != null && filterRenderer.endTime == -1) {
                filterRenderer.setEndTime(total);
                currentFilterHelper.endTime = total;
                removeCallbacks(coverUpdater);
                post(coverFinisher);
            }
            reachedEnd = true;
        }
    }

    /**
     * Moves the seek ball without seeking the video.
     */
    public void setDefaultSeekBallPosition(float offsetRatio) {
        if (previewSeekBar != null) {
            previewSeekBar.setSeekBarPosition(offsetRatio);
        }
    }

    @Override
    public final void onBitmapsReady() {
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    private RecyclerView recyclerView;
    private FilterListAdapter adapter;

    private VideoImageShowView videoView;
    private FunctionFilter filterRenderer;
    private FunctionFilterHelper currentFilterHelper;

    private ColorCoverView coverView;
    private ColorCoverView.Cover currentCover;

    private CoverItemStore coverContainer;

    /**
     * Pauses playback for the length of a seek so the playing position does not override the
     * dragged one.
     */
    private PreViewSeekBar.ActionListener seekListener = new PreViewSeekBar.ActionListener() {
        @Override
        public final void onSeekStart() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        @Override
        public final void onSeekChanged(float offsetRatio, boolean fromUser) {
            if (videoView != null
                    && videoView.getInputOperator() != null
                    && videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                InputRes inputRes = videoView.getInputOperator().getRes(0);
                if (inputRes != null) {
                    // Example: startTime 1000 and endTime 9000 give 8000 ms, so a ratio of 0.25
                    // seeks to 2000. When the end is not after the start, offset is used as the
                    // length instead.
                    long duration = inputRes.endTime - inputRes.startTime;
                    if (duration <= 0) {
                        duration = inputRes.offset;
                    }
                    if (fromUser) {
                        videoView.seekTo((int) (duration * offsetRatio), true);
                    } else {
                        videoView.seekTo((int) (duration * offsetRatio), false);
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the cover view from the stored covers. op is fixed to FILTER, so only filterItems
     * are ever read here. A null list leaves the view empty, and a null container throws.
     */
    public void setCoverContainer(CoverItemStore coverContainer) {
        this.coverContainer = coverContainer;
        if (coverView != null) {
            coverView.clearCovers();
            MainOpAdapter.MainOp op = MainOpAdapter.MainOp.FILTER;
            List<ColorCoverView.Cover> covers = null;
            switch (op) {
                case MAGIC:
                    covers = this.coverContainer.magicItems;
                    break;
                case FILTER:
                    covers = this.coverContainer.filterItems;
                    break;
                case EFFECT:
                    covers = this.coverContainer.effectItems;
                    break;
                case STICKER:
                    covers = new ArrayList<>(this.coverContainer.itemsById.size());
                    for (int index = 0; index < this.coverContainer.itemsById.size(); index++) {
                        covers.add(this.coverContainer.itemsById.valueAt(index));
                    }
                    break;
                default:
                    break;
            }
            if (covers == null) return;
            for (ColorCoverView.Cover cover : covers) {
                coverView.addCover(cover);
            }
        }
    }

    /**
     * Every 100 ms, stretches the open cover's end to the current play ratio and redraws. The end
     * is left alone when playback is before the start, so a backward seek never flips the segment.
     * It keeps reposting itself until removed.
     */
    private Runnable coverUpdater = new Runnable() {
        @Override
        public final void run() {
            if (currentCover != null) {
                float ratio = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.startFraction <= ratio) {
                    currentCover.endFraction = ratio;
                }
            }
            coverView.invalidate();
            postDelayed(coverUpdater, 100);
        }
    };

    /**
     * Runs once at the end: the open cover is extended to 1.0 so it reaches the right edge.
     */
    private Runnable coverFinisher = new Runnable() {
        @Override
        public final void run() {
            if (currentCover != null) {
                float ratio = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.startFraction <= ratio) {
                    currentCover.endFraction = 1.0f;
                }
            }
            if (coverView != null) {
                coverView.invalidate();
            }
            removeCallbacks(coverFinisher);
        }
    };

    @Override
    public final void onGroupToggled(int groupIndex) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(groupIndex + 1);
        }
    }

    /**
     * Starts a new range at the current play time. The renderer, the helper and the cover all
     * begin here. Example: at 2500 ms of 10000 the cover starts and ends at 0.25, then grows as
     * coverUpdater runs.
     */
    @Override
    public final void onFilterSelected(FilterItem filter) {
        if (videoView != null && filter != null) {
            GPUFilterType type = filter.type;
            currentFilterHelper = new FunctionFilterHelper(type);
            filterRenderer = new FunctionFilter();
            currentFilterHelper.state = 1;
            filterHelpers.add(currentFilterHelper);
            int curPlayMs = videoView.getCurPlayMs();
            filterRenderer.setStartTime(curPlayMs);
            currentFilterHelper.startTime = curPlayMs;
            videoView.addFilter(filterRenderer);

            // Checked before the new cover is added, so the back button appears with the first
            // cover.
            if (coverView.getCovers().size() == 0) {
                videoView.setFilterBackVisibility(View.VISIBLE);
            }

            // Playback must run for the range and the cover to grow.
            if (!videoView.isPlaying()) {
                videoView.play();
            }


            int color = getRandomColor();
            currentCover = new ColorCoverView.Cover(color);
            currentCover.startFraction = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
            currentCover.endFraction = currentCover.startFraction;
            if (coverView != null) {
                coverView.addCover(currentCover);
                coverView.invalidate();
            }
            post(coverUpdater);
        }
    }

    /**
     * Closes the open range. A cover that never grew is widened by 0.02 (0.25 becomes 0.27) so it
     * still has width when drawn. The renderer is ended at the current time only if it is still
     * open, so an end already set by onPlayTime stands.
     */
    @Override
    public final void onPreviewReleased() {
        if (coverView != null && currentCover != null) {
            if (currentCover.startFraction == currentCover.endFraction) {
                currentCover.endFraction = currentCover.startFraction + 0.02f;
                coverView.invalidate();
            }
        }
        if (videoView != null && currentFilterHelper != null) {
            int currentTime = videoView.getCurPlayMs();
            if (filterRenderer != null && filterRenderer.endTime == -1) {
                filterRenderer.setEndTime(currentTime);
                currentFilterHelper.endTime = currentTime;
            }
        }
        removeCallbacks(coverUpdater);
        currentCover = null;
    }

    /**
     * Undoes the latest range by dropping the last video filter, the last cover and the last
     * helper together. This relies on the three lists staying in the same order and length.
     */
    @Override
    public final void onBackClick() {
        if (videoView != null && coverView != null && coverView.getCovers().size() > 0) {
            videoView.removeLastFilter();
            // move the last cover over to the removed list
            if (coverView.covers != null) {
                int size = coverView.covers.size();
                if (size > 0) {
                    ColorCoverView.Cover removed = coverView.covers.remove(size - 1);
                    coverView.removedCovers.add(removed);
                }
            }
            coverView.invalidate();
            if (filterHelpers.size() > 0) {
                filterHelpers.remove(filterHelpers.size() - 1);
            }
            // With no covers left there is nothing to undo, so the back button is hidden.
            if (coverView.getCovers().size() <= 0) {
                videoView.setFilterBackVisibility(View.GONE);
            }
        }
    }

    /**
     * Set once the end window has been handled, so the end is closed only once per pass through
     * it.
     */
    boolean reachedEnd = false;


}
