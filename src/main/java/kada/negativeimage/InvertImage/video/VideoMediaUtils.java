/*
 * Reads video entries from the Android media store, turns them into the app's list items and
 * library media items, and uses FFmpegMediaMetadataRetriever for rotation, dimensions and
 * thumbnail frames. queryVideos builds the VideoItem list. toVideoMediaItem and toImageMediaItem
 * look a VideoItem's id up again to fill a library item. readVideoMetadata completes a list of
 * video items from the files themselves, and extractScaledFrame grabs one frame sized to a target
 * box. All methods are static and keep nothing between calls.
 */
package kada.negativeimage.InvertImage.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.galmerix.lib.media.BMMediaItemRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.video.service.BMVideoMediaItem;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoMediaUtils {
    public static Stack<String> pathStack = new Stack<>();

    public static Uri getThumbnailUri(Context context, long myID) {
        Uri imageUri = null;
        ContentResolver localContentResolver = context.getContentResolver();
        String str = "video_id = " + myID;
        Cursor locCursor = localContentResolver.query(//查询video读取缩略图
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                str, null, null);
        if (locCursor != null) {
            if (locCursor.moveToFirst()) {
                imageUri = Uri.parse("file://" + locCursor.getString(0));
            }
            locCursor.close();
        }
        return imageUri;
    }

    /**
     * 读取手机里的视频
     */
    public static List<VideoItem> queryVideos(Context context) {
        List<VideoItem> videoItemList = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = {MediaStore.Video.Media.DATA, BaseColumns._ID,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
        assert context != null;
        ContentResolver resolver = context.getContentResolver();
        // Only clips longer than 999 ms, that is of one second or more, are listed, ordered by
        // DATE_TAKEN with the newest first.
        Cursor cursor = resolver.query(uri, columns, MediaStore.Video.Media.DURATION + " > 999", null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    VideoItem item = new VideoItem();
                    String masterFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    item.contentUri = Uri.parse("file://" + masterFilePath);
                    item.videoId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    item.durationMs = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    videoItemList.add(item);
                    item.isSelected = true;
                    item.isHidden = false;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return videoItemList;
    }

    /**
     * Formats milliseconds as MM:SS with two-digit padding. Example: 65000 gives minutes 1 and
     * seconds 5, so "01:05"; 60000 gives seconds 0, raised to 1, so "01:01". Minutes are not
     * capped at 59 or turned into hours, so 6000000 gives "100:01".
     */
    public static String formatDuration(int duration) {
        int minutes;
        int seconds;

        minutes = (duration / 1000) / 60;
        seconds = duration / 1000 - minutes * 60;
        seconds = seconds == 0 ? 1 : seconds; // 秒数为0时按1秒显示
        String time = "";
        // Integer division by 10 is 0 for one-digit values, which then get a leading zero.
        if (minutes / 10 <= 0) {
            time += Integer.toString(0) + Integer.toString(minutes) + ":";
        } else {
            time += Integer.toString(minutes) + ":";
        }
        if (seconds / 10 <= 0) {
            time += Integer.toString(0) + Integer.toString(seconds);
        } else {
            time += Integer.toString(seconds);
        }
        return time;
    }

    /**
     * Starts a BMVideoMediaItem from the VideoItem, then looks the id up again in the video table.
     * Returns null when the row exists but the file is gone, or when a clip of one second or more
     * has no extension or one outside the MP4/M4V/3GP/3GPP/3G2/3GPP2/WMV list. With no row, or a
     * shorter clip, the partly filled item is returned.
     */
    public static BMVideoMediaItem toVideoMediaItem(Context context, VideoItem videoItem) {
        if (videoItem == null)
            return null;
        BMVideoMediaItem mediaRes = new BMVideoMediaItem();
        mediaRes.duration = videoItem.durationMs;
        // The file path, not a MIME type, goes into the mime-type field; it is read back as the
        // path below.
        mediaRes.setMimeType(videoItem.contentUri.getPath());
        mediaRes.setMediaId(Integer.toString(videoItem.videoId));
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT
                },
                MediaStore.Video.Media._ID + " = " + videoItem.videoId, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int bucketIDIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int bucketDisplayIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            // These four use getColumnIndexOrThrow, so a missing column throws instead of giving
            // -1; the two bucket lookups above do not.
            int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int widthCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
            int heightCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);

            long dur = cursor.getLong(durationCol);
            String path = mediaRes.getMimeType();
            File file = new File(path);
            if (!file.exists()) {
                cursor.close();
                return null;
            }
            // duration check
            if (dur >= 1000) {
                // format check
                int index = path.lastIndexOf(".");
                if (index < 0) {
                    cursor.close();
                    return null;
                }
                String format = path.substring(index + 1);
                if (!"MP4".equalsIgnoreCase(format)
                        && !"M4V".equalsIgnoreCase(format)
                        && !"3GP".equalsIgnoreCase(format)
                        && !"3GPP".equalsIgnoreCase(format) && !"3G2".equalsIgnoreCase(format)
                        && !"3GPP2".equalsIgnoreCase(format) && !"WMV".equalsIgnoreCase(format)) {
                    cursor.close();
                    return null;
                }
                mediaRes.setBucketId(cursor.getString(bucketIDIndex));
                mediaRes.setBucketDisplayName(cursor.getString(bucketDisplayIndex));
                mediaRes.setMimeType(path);
                // Overwrites the int duration copied from the VideoItem with the long value from
                // the store.
                mediaRes.duration = dur;
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, stored
                // through setDateAdded.
                mediaRes.setDateAdded(cursor.getLong(dateModifiedCol) * 1000);
                mediaRes.width2 = cursor.getInt(widthCol);
                mediaRes.height2 = cursor.getInt(heightCol);
                cursor.close();
            }
        }
        // Closes the cursor on the paths that did not close it above: no row, or a clip under one
        // second.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mediaRes;
    }

    /**
     * Builds a BMImageMediaItem from the VideoItem's id and path, then fills bucket, modification
     * time in milliseconds, orientation and size from the image-table row with that same id; with
     * no such row the item keeps only id and path.
     */
    public static BMImageMediaItem toImageMediaItem(Context context, VideoItem videoItem) {
        if (videoItem == null)
            return null;
        BMImageMediaItem imageItem = new BMImageMediaItem();
        imageItem.setMediaId(Integer.toString(videoItem.videoId));
        imageItem.setMimeType(videoItem.contentUri.getPath());
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED},
                MediaStore.Images.Media._ID + " = " + videoItem.videoId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int bucketIDIndex = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketDisplayName = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dateModifiedCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                int orientationCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int sizeCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);

                imageItem.setBucketId(c.getString(bucketIDIndex));
                imageItem.setBucketDisplayName(c.getString(bucketDisplayName));
                imageItem.setDateModified(c.getLong(dateModifiedCol) * 1000);
                imageItem.setOrientation(c.getInt(orientationCol));
                imageItem.setSize(c.getInt(sizeCol));
            }
            c.close();
        }
        return imageItem;
    }

    /**
     * Fills in each video item of the list from its file, in place. The loop walks a copy, so an
     * item whose data source is rejected can be removed from the list without breaking the
     * iteration. Any other exception, such as a non-numeric metadata value, ends the whole pass
     * and leaves later items unvisited; the retriever is released in every case.
     */
    public static void readVideoMetadata(List<BMMediaItemRes> list) {
        FFmpegMediaMetadataRetriever ff = new FFmpegMediaMetadataRetriever();
        try {
            if (list != null) {
                for (BMMediaItemRes item : new ArrayList<>(list)) {
                    BMVideoMediaItem res = (BMVideoMediaItem) item;
                    if (item != null) {
                        try {
                            ff.setDataSource(item.getMimeType());
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            list.remove(item);
                            continue;
                        }
                        String rotationStr = ff.extractMetadata("rotate");
                        int rotation = TextUtils.isEmpty(rotationStr) ? 0 : Integer.parseInt(rotationStr);
                        // Normalises the rotation: -90 becomes 270 and 450 becomes 90; exactly 360
                        // stays 360, since only values above it are reduced.
                        while (rotation < 0) {
                            rotation += 360;
                        }
                        while (rotation > 360) {
                            rotation -= 360;
                        }
                        int height = res.height2;
                        int width = res.width2;
                        // Dimensions are read from the file only when the store gave a zero width
                        // or height, and both are then replaced.
                        if (height == 0 || width == 0) {
                            width = Integer.parseInt(ff.extractMetadata("video_width"));
                            res.height2 = Integer.parseInt(ff.extractMetadata("video_height"));
                            res.width2 = width;
                        }
                        item.setHeight(rotation);  // 存储旋转角度
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ff.release();
        }
    }

    /**
     * 根据指定的视频文件的路径，缩略图的宽高获取视频指定时间的帧，并缩放
     */
    public static Bitmap extractScaledFrame(String path, int time, int width, int height) {
        if (path == null || path.length() == 0 || width < 0 || height < 0 || time < 0)
            return null;
        FFmpegMediaMetadataRetriever ff = new FFmpegMediaMetadataRetriever();
        try {
            ff.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int rotation = 0;
        String rotationStr = ff.extractMetadata("rotate");
        if (!TextUtils.isEmpty(rotationStr)) {
            try {
                rotation = Integer.parseInt(rotationStr);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        String widthStr = ff.extractMetadata("video_width");
        if (TextUtils.isEmpty(widthStr)) {
            return null;
        }
        int w = Integer.parseInt(widthStr);
        String heightStr = ff.extractMetadata("video_height");
        if (TextUtils.isEmpty(heightStr)) {
            return null;
        }
        int h = Integer.parseInt(heightStr);
        Matrix matrix = new Matrix();
        Bitmap bitmap;
        // For sideways video the stored size is swapped so the ratios compare the displayed
        // orientation.
        if (rotation == 90 || rotation == 270) {
            int temp = w;
            w = h;
            h = temp;
        }
        // Example: a 1920x1080 video with rotation 0 into a 320x320 box gives ratios 6 and 3.375;
        // the width ratio is larger, so width becomes 1920/3.375 = 568 and height stays 320.
        float widthRatio = w * 1.f / width;
        float heightRatio = h * 1.f / height;
        if (widthRatio > heightRatio && heightRatio > 0) {
            width = (int) (w / heightRatio);
        } else if (widthRatio > 0) {
            height = (int) (h / widthRatio);
        }
        // Swapped back because the frame is decoded in stored orientation; with rotation 90 the
        // same video gives 1080x1920 and height 568, so 568x320 is requested and the matrix turns
        // it into 320x568.
        if (rotation == 90 || rotation == 270) {  // 方向是横过来的
            int temp = width;
            width = height;  // 交换宽高
            height = temp;
        }
        // 先按微秒取帧
        bitmap = ff.getScaledFrameAtTime(time * 1000, width, height);
        if (bitmap == null) { // 取不到时再按毫秒取帧
            bitmap = ff.getScaledFrameAtTime(time, 3, width, height);
        }
        if (bitmap != null && (rotation == 90 || rotation == 270)) {
            // Rotates around the bitmap centre; createBitmap with this matrix produces a new
            // bitmap with width and height exchanged.
            matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ff.release();
        return bitmap;
    }
}
