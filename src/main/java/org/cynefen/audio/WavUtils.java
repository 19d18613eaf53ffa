/*
 * Works on 16-bit little-endian PCM files with a 44-byte header. Positions in milliseconds become
 * byte offsets of 44 + frames × block align, using the sample rate and block align read from
 * header offsets 24 and 32. trimWav and mixWav write into an existing dst in place; scaleWav
 * rewrites dst from its start.
 */
package org.cynefen.audio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 16-bit PCM WAV helpers for the composer: every file has the 44-byte header that header() writes,
 * and positions in milliseconds are turned into whole sample frames.
 */
public final class WavUtils {

    public static int dataSize(int durationMs, int sampleRate, int sampleFmt, int channels) {
        // sampleFmt is bytes per sample; 1500 ms at 44100 Hz, 2 bytes, 2 channels gives 66150
        // frames and 264600 bytes.
        return (int) ((long) durationMs * sampleRate / 1000L) * sampleFmt * channels;
    }

    public static byte[] header(int dataSize, int sampleRate, int channels, int bitsPerSample) {
        int blockAlign = channels * bitsPerSample / 8;
        int byteRate = sampleRate * blockAlign;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        // The RIFF size counts everything after its first 8 bytes: the 36 remaining header bytes
        // plus the data.
        putInt(h, 4, dataSize + 36);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        // Format 1 is PCM; only the low byte is written for channels, block align and bits, and
        // the high bytes stay 0 from the new array.
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) blockAlign;
        h[34] = (byte) bitsPerSample;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataSize);
        return h;
    }

    /**
     * Copies the range cutStartMs..cutEndMs of src into the data of dst starting at startMs,
     * overwriting what is there and never growing dst.
     */
    public static void trimWav(String src, String dst, int cutStartMs, int cutEndMs, int startMs) {
        try (RandomAccessFile in = new RandomAccessFile(src, "r"); RandomAccessFile out = new RandomAccessFile(dst, "rw")) {
            byte[] h = new byte[44];
            in.readFully(h);
            int rate = getInt(h, 24), align = h[32];
            // Milliseconds become whole frames before multiplying by align, so every offset lands
            // on a frame boundary: 1000 ms at 44100 Hz with align 4 is 44 + 176400.
            long from = 44 + (long) cutStartMs * rate / 1000 * align;
            long to = Math.min(in.length(), 44 + (long) cutEndMs * rate / 1000 * align);
            long at = 44 + (long) startMs * rate / 1000 * align;
            byte[] buf = new byte[8192];
            in.seek(from);
            out.seek(at);
            // Copying stops at the end of dst or at a short read from src.
            while (from < to && at < out.length()) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, Math.min(to - from, out.length() - at)));
                if (n <= 0) break;
                out.write(buf, 0, n);
                from += n;
                at += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the samples of src, scaled by srcVolume, to those of dst scaled by dstVolume, over the
     * first durationMs of dst, clipping to 16 bits.
     */
    public static void mixWav(String src, float srcVolume, String dst, float dstVolume, int durationMs) {
        try (FileInputStream in = new FileInputStream(src); RandomAccessFile out = new RandomAccessFile(dst, "rw")) {
            byte[] h = new byte[44];
            out.readFully(h);
            long end = Math.min(out.length(), 44 + (long) durationMs * getInt(h, 24) / 1000 * h[32]);
            // src's own header is skipped unread, and its samples are paired with dst's from the
            // first data byte.
            in.skip(44);
            byte[] a = new byte[8192], b = new byte[8192];
            long pos = 44;
            while (pos < end) {
                // Masking to an even count keeps whole samples; a 1-byte read becomes 0 and end of
                // stream (-1) becomes -2, and both end the loop.
                int n = in.read(a, 0, (int) Math.min(a.length, end - pos)) & ~1;
                if (n <= 0) break;
                out.seek(pos);
                out.readFully(b, 0, n);
                for (int i = 0; i < n; i += 2) {
                    // The sum is taken before clipping: 20000 + 20000 at volume 1 gives 40000,
                    // which is written as 32767.
                    putSample(b, i, sample(a, i) * srcVolume + sample(b, i) * dstVolume);
                }
                out.seek(pos);
                out.write(b, 0, n);
                pos += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void scaleWav(String src, String dst, float volume) {
        try (FileInputStream in = new FileInputStream(src); RandomAccessFile out = new RandomAccessFile(dst, "rw")) {
            byte[] buf = new byte[8192];
            int n = in.read(buf, 0, 44);
            // dst is emptied first so none of its old bytes outlast the new data.
            out.setLength(0);
            out.write(buf, 0, n);
            while ((n = in.read(buf) & ~1) > 0) {
                for (int i = 0; i < n; i += 2) {
                    putSample(buf, i, sample(buf, i) * volume);
                }
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int sample(byte[] b, int i) {
        // The low byte is masked and the high byte keeps its sign, giving -32768..32767.
        return (short) ((b[i] & 0xff) | (b[i + 1] << 8));
    }

    private static void putSample(byte[] b, int i, float v) {
        // Clamped first, then cut toward zero by the int cast.
        int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        b[i] = (byte) s;
        b[i + 1] = (byte) (s >> 8);
    }

    private static int getInt(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    private static void putInt(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
        b[i + 2] = (byte) (v >> 16);
        b[i + 3] = (byte) (v >> 24);
    }
}
