/*
 * Holds the video settings used for export. The static fields (a 720x720 frame at 25 fps and an
 * output path under external storage) are read directly by the exporter. The lazily built
 * singleton confirms that the device has an H.264 (video/avc) encoder and holds the fixed bitrate
 * (4 * 1024 * 1024 = 4,194,304), key-frame interval and MIME type.
 */
package org.cynefen.slideshow.save;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Environment;

public final class VideoEncodeConfig {
    public static int videoWidth = 720;
    public static int videoHeight = 720;
    public static int frameRate = 25;

    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String defaultOutputPath = storageRoot + "/1Test_720x720_4.mp4";

    public static int fixedOffset = 0;
    public static int fixedPercent = 100;

    public final int bitRate = 4 * 1024 * 1024;
    public final int iFrameInterval = 1;
    public final String outputPath = defaultOutputPath;
    public final String mimeType;


    private static volatile VideoEncodeConfig instance = null;
    private static final Object instanceLock = new Object();

    private VideoEncodeConfig() {
        // Scans every codec the platform lists and keeps the AVC type if any encoder supports it.
        // If none does, it throws UnsupportedOperationException, which getInstance passes on to
        // its caller.
        int numCodecs = MediaCodecList.getCodecCount();
        String mimeType = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
                    mimeType = type;
                }
            }
        }

        if (mimeType == null) {
            throw new UnsupportedOperationException(String.format("Not support MIME: %s", MediaFormat.MIMETYPE_VIDEO_AVC));
        }

        this.mimeType = mimeType;
    }

    /**
     * Double-checked locking on a volatile field builds the instance at most once, even when
     * several threads call at the same time.
     */
    public static VideoEncodeConfig getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VideoEncodeConfig();
                }
            }
        }
        return instance;
    }
}
