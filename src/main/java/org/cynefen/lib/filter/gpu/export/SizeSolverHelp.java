/*
 * Finds an output size the encoder accepts by repeated probing. probe checks that the source's
 * video track decodes and that an H.264 encoder configures at the size given, then passes the
 * answer to probeCallback. On a failed answer, that SizeProbeCallback calls reduceSize and probes
 * again with the smaller width and height. The width and height fields are the state shared by
 * both classes, and probeCallback must be set before the first probe.
 */
package org.cynefen.lib.filter.gpu.export;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds an output size the device's H.264 encoder accepts, stepping the longer side down through
 * 1920, 1280, 720 and 640.
 */
public final class SizeSolverHelp {

    /**
     * Receives the end of the probe loop: either a size the encoder took, or failure once the size
     * has dropped to 10 pixels or less.
     */
    public interface SizeListener {
        void onSizeResolved(int width, int height);

        void onSizeFailed();
    }

    public float aspectRatio;
    /**
     * The current candidate size; reduceSize overwrites it in place, and the callback reports it
     * on success.
     */
    public int width;
    public int height;
    public SizeProbeCallback probeCallback;
    public long probeStartMs;

    public static int estimateBitrate(int width, int height, int fps) {
        // For 1280 x 720 at 30 fps this is 27,648,000 * 0.07 * 5.8, about 11.2 million bits per
        // second.
        return (int) (width * height * fps * 1.0F * 0.07F * 5.8F);
    }

    public static boolean isEncoderSupported(String mime, int width, int height, int fps, int bitrate, int iFrameInterval) {
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            // Any exception from creating or configuring the encoder counts as unsupported; the
            // finally block releases the codec on both paths, including after return true.
            codec = MediaCodec.createEncoderByType(mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (codec != null) codec.release();
        }
    }

    /**
     * Steps the longer side down one level and keeps the shape, rounding to even sizes; below 640
     * the size becomes 0.
     */
    public void reduceSize() {
        int longSide = Math.max(width, height);
        // 1920 x 1080 gives target 1280 and then 1280 x 720; 1000 x 600 gives target 720 and then
        // 720 x 432.
        int target = longSide > 1920 ? 1920 : longSide > 1280 ? 1280 : longSide > 720 ? 720 : longSide > 640 ? 640 : 0;
        if (width >= height) {
            // The long cast keeps target * height inside range, and Math.max avoids dividing by
            // zero once the size has already reached 0.
            height = (int) ((long) target * height / Math.max(width, 1));
            width = target;
        } else {
            width = (int) ((long) target * width / Math.max(height, 1));
            height = target;
        }
        width -= width % 2;
        height -= height % 2;
    }

    /**
     * Checks that the video of path can be decoded and that the encoder takes width x height, and
     * hands the answer to probeCallback.
     */
    public void probe(String path, int width, int height) {
        boolean supported = false;
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            // Only the first video track is tried, because setting supported ends the loop.
            for (int i = 0; i < extractor.getTrackCount() && !supported; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    supported = true;
                }
            }
        } catch (Exception e) {
            // A failing data source, decoder creation or configure leaves supported false, and the
            // && below then skips the encoder check.
            supported = false;
        } finally {
            if (decoder != null) decoder.release();
            extractor.release();
        }
        // The width and height arguments, not the fields, go to the encoder check; a callback
        // bitrate of 0 or less is replaced by estimateBitrate for that size.
        probeCallback.onProbed(supported && isEncoderSupported("video/avc", width, height, probeCallback.fps,
                probeCallback.bitrate > 0 ? probeCallback.bitrate : estimateBitrate(width, height, probeCallback.fps),
                probeCallback.iFrameInterval));
    }
}
