/*
 * Concatenates MP4 files into one with the mp4parser library. mergeVideos parses each path into a
 * Movie and collects the tracks whose handler is "soun" or "vide". It appends each group, in list
 * order, into a single AppendTrack, builds the container with DefaultMp4Builder and writes it to
 * outPath. It returns outPath on success and null when any step throws.
 */
package com.cynefen.mediautils.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class VideoMerger {
    private static List<Movie> containers = new ArrayList<>();
    private static List<Track> audioTracks = new ArrayList<>();
    private static List<Track> videoTracks = new ArrayList<>();

    /**
     * 合并视频
     *
     * @param videoPaths 视频路径列表
     * @param outPath    合并后的目标视频路径
     * @return 合并后的目标视频路径，null为失败
     */
    public static String mergeVideos(List<String> videoPaths, String outPath) {
        // A single path is returned unchanged without copying, so outPath is not written. An empty
        // list goes on to build a movie with no tracks.
        if (videoPaths.size() == 1) {
            return videoPaths.get(0);
        }
        try {
            List<Movie> videos = new ArrayList<>();
            for (String path : videoPaths) {
                videos.add(MovieCreator.build(new FileDataSourceImpl(new File(path))));
            }
            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            for (Movie video : videos) {
                for (Track track : video.getTracks()) {
                    // Tracks with any other handler type are dropped; the order of the input paths
                    // becomes the play order of the result.
                    if ("soun".equals(track.getHandler())) {
                        audioTracks.add(track);
                    }
                    if ("vide".equals(track.getHandler())) {
                        videoTracks.add(track);
                    }
                }
            }
            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);
            // Opened read-write, which creates the file if absent, and written from position 0.
            FileChannel fc = new RandomAccessFile(String.format(outPath), "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
            return outPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
