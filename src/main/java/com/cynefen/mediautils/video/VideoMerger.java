package com.cynefen.mediautils.video;

import com.a.a.a.e;
import com.googlecode.mp4parser.a.d_2;
import com.googlecode.mp4parser.a.g;
import com.googlecode.mp4parser.f;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Joins MP4 files by putting the tracks of each type, in list order, into one output file.
 */
public final class VideoMerger {
    /**
     * These static lists are never used; mergeVideos uses local lists of the same names instead.
     */
    private static List<d_2> containers = new ArrayList<>();
    private static List<g> audioTracks = new ArrayList<>();
    private static List<g> videoTracks = new ArrayList<>();

    /**
     * 合并视频
     *
     * @param videoPaths 视频路径列表
     * @param outPath    合并后的目标视频路径
     * @return 合并后的目标视频路径，null为失败
     */
    public static String mergeVideos(List<String> videoPaths, String outPath) {
        // A single input is returned as is, without copying it to outPath.
        if (videoPaths.size() == 1) {
            return videoPaths.get(0);
        }
        try {
            List<d_2> videos = new ArrayList<>();
            for (String path : videoPaths) {
                videos.add(com.googlecode.mp4parser.a.b.a.a_2.a(new f(new File(path))));
            }
            List<g> videoTracks = new LinkedList<>();
            List<g> audioTracks = new LinkedList<>();
            for (d_2 video : videos) {
                // Only tracks of handler type "soun" and "vide" are kept; any other track is
                // dropped.
                for (g track : video.b) {
                    if ("soun".equals(track.n())) {
                        audioTracks.add(track);
                    }
                    if ("vide".equals(track.n())) {
                        videoTracks.add(track);
                    }
                }
            }
            d_2 result = new d_2();
            if (audioTracks.size() > 0) {
                result.a(new com.googlecode.mp4parser.a.d.a_2(audioTracks.toArray(new g[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.a(new com.googlecode.mp4parser.a.d.a_2(videoTracks.toArray(new g[videoTracks.size()])));
            }

            e out = new com.googlecode.mp4parser.a.a.b_2().a(result);
            FileChannel fc = new RandomAccessFile(String.format(outPath), "rw").getChannel();
            out.b(fc);
            fc.close();
            return outPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // null means some read or write threw; the exception is only printed.
        return null;
    }


}
