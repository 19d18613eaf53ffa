/*
 * Binds each VideoItem to a grid cell showing its thumbnail and formatted duration, and reports a
 * tap on the thumbnail to listener. The thumbnail comes from the item's cached thumbnailUri, else
 * from VideoMediaUtils by videoId, else from the video's content URI.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import kada.negativeimage.InvertImage.R;

public final class VideoListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference; getItemCount reads its size on every call.
     */
    private List<VideoItem> videos;

    /**
     * May be null; a tap then does nothing.
     */
    OnVideoClickListener listener;

    public VideoListAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public final int getItemCount() {
        return videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.plus_layout_gallery_video_item, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        final VideoItem video = videos.get(position);
        Uri thumb = video.thumbnailUri;
        if (thumb == null) {
            thumb = VideoMediaUtils.getThumbnailUri(context, video.videoId);
            if (thumb != null) {
                File thumbFile = new File(thumb.getPath());
                // Only a thumbnail whose file exists is cached on the item, so a missing one is
                // looked up again on the next bind.
                if (thumbFile.exists()) {
                    video.thumbnailUri = thumb;
                } else {
                    // No thumbnail file or no lookup result: Glide is given the video's own
                    // content URI.
                    thumb = video.contentUri;
                }
            } else {
                thumb = video.contentUri;
            }
        }
        Glide.with(context).load(thumb).into(holder.thumbView);

        holder.titleText.setText(VideoMediaUtils.formatDuration(video.durationMs));

        // A new listener per bind captures this row's item, so a recycled holder reports the video
        // it now shows.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onVideoClicked(video);
                }
            }
        });
    }

    public interface OnVideoClickListener {
        void onVideoClicked(VideoItem item);
    }

    final class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        TextView titleText;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.imageView);
            titleText = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
