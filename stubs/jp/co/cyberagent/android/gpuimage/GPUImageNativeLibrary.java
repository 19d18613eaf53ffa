// Stand-in for the app's modified GPUImage native library (not available): no native setup, and the blur done in Java.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context config) {
    }

    /** Blurs the ARGB pixels in place: a box blur of the given radius, once across, once down. */
    public static void blur(int[] pixels, int width, int height, int radius) {
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, width, height, radius, 1, width);
        boxBlur(tmp, pixels, height, width, radius, width, 1);
    }

    // Blurs each line of src along one axis into dst; step moves along a line, lineStep between lines.
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int p = src[base + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                dst[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
