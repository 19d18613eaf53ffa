/*
 * Finds bright spots in a camera frame by visiting grid points and comparing a small square of
 * samples around each point with a wider, multi-scale average of the area around it.
 * detectHighlightsYuv reads luma bytes straight from an NV21 buffer and, for each hit, samples the
 * chroma plane through sampleU and sampleV to build a colour. detectHighlightsBitmap runs the same
 * test on a Bitmap through getPixel and luma, and averages the sampled channels instead. Both
 * return one float[4] per hit holding the corner brightness, two position fractions and a packed
 * colour, and both share the static weights array, which sets every sampling scale.
 */
package org.syneno.libkiracamera.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class HighlightDetector {

    public static float thresholdHigh = 160f; 
    public static float thresholdLow = 35f;

    public static float scaleFactor = 1f;

    public static float minDistance = 100f;

    /**
     * Each weight scales the grid step to give one ring of four corner samples, so three weights
     * make twelve samples per region; the detect methods divide by a fixed 12 while sampleU and
     * sampleV divide by weights.length, so the array's length and those divisors must change
     * together.
     */
    public static float[] weights = new float[]{1.0f, 0.6f, 0.2f};

    /**
     * nv21Data must hold width*height luma bytes followed by width*height/2 interleaved chroma
     * bytes, and both thresholds are on the 0–255 luma scale. scaleFactor must not exceed width or
     * height, or a step becomes zero and the grid loops never advance.
     */
    public static List<float[]> detectHighlightsYuv(int width, int height, byte[] nv21Data, float globalThreshold, float scaleFactor, float kernelRadius, float localContrast, boolean isBackCamera, boolean isSoftwarePreview) {
        Log.d("HightLightUtilNew", "=========StaTime:" + System.currentTimeMillis());
        List<float[]> results = new ArrayList<>();

        // Steps are truncated to int: 640x480 with scaleFactor 4 gives steps 160 and 120, visiting
        // x 0, 160, 320, 480 and y 0, 120, 240, 360, while scaleFactor 1 checks only (0,0).
        int regionWidth = (int) (width / scaleFactor);
        int regionHeight = (int) (height / scaleFactor);

        for (int y = 0; y < height; y += regionHeight) {
            for (int x = 0; x < width; x += regionWidth) {
                float sumLuminance = 0.0f;

                // Sample the region corners at several scaled offsets
                for (float weight : weights) {
                    // For weight w the span reaches w steps either side of the point, cut to 0 on
                    // the low side and to width minus w steps on the high side, which keeps every
                    // index inside the luma plane; at x=160 with step 160, weight 1.0 gives 0..320
                    // and weight 0.6 gives 64..256.
                    int startX = Math.max(0, (int) (x - (weight * regionWidth)));
                    int endX = (int) Math.min(width - (weight * regionWidth), x + (weight * regionWidth));
                    int startY = Math.max(0, (int) (y - (weight * regionHeight)));
                    int endY = (int) Math.min(height - (weight * regionHeight), y + (weight * regionHeight));

                    int topLeftIndex = (startY * width) + startX;  // Top-left
                    int topRightIndex = (startY * width) + endX;  // Top-right
                    int bottomLeftIndex = (endY * width) + startX; // Bottom-left
                    int bottomRightIndex = (endY * width) + endX; // Bottom-right

                    // Masking with 0xFF turns the signed byte into its unsigned 0–255 luma value.
                    sumLuminance += (nv21Data[topLeftIndex] & 0xFF);
                    sumLuminance += (nv21Data[topRightIndex] & 0xFF);
                    sumLuminance += (nv21Data[bottomLeftIndex] & 0xFF);
                    sumLuminance += (nv21Data[bottomRightIndex] & 0xFF);
                }

                // Final average luminance for the region
                int avgLuminance = (int) (sumLuminance / 12.0f);

                // Calculate luminance in corner regions
                int cornerLeft = Math.max(0, (int) (x - kernelRadius));
                // The corner square uses kernelRadius instead of the grid step, so it probes a
                // tighter neighbourhood than the ring average, clamped the same way.
                int cornerRight = (int) Math.min(width - kernelRadius, x + kernelRadius);
                int cornerTop = Math.max(0, (int) (y - kernelRadius));
                int cornerBottom = (int) Math.min(height - kernelRadius, y + kernelRadius);

                int topLeftY = (cornerTop * width) + cornerLeft;
                int topRightY = (cornerTop * width) + cornerRight;
                int bottomLeftY = (cornerBottom * width) + cornerLeft;
                int bottomRightY = (cornerBottom * width) + cornerRight;

                float cornerLuminance = 0f;
                cornerLuminance += (nv21Data[topLeftY] & 0xFF);
                cornerLuminance += (nv21Data[topRightY] & 0xFF);
                cornerLuminance += (nv21Data[bottomLeftY] & 0xFF);
                cornerLuminance += (nv21Data[bottomRightY] & 0xFF);
                // The int cast and shift divide the four-sample sum by 4 with truncation, e.g.
                // 201+202+203+203=809 gives 202.
                cornerLuminance = ((int) cornerLuminance) >> 2;  // Average luminance in corner regions

                // Threshold detection: check if corner luminance exceeds threshold and global conditions
                if (cornerLuminance > (avgLuminance + localContrast) && cornerLuminance > globalThreshold) {

                    // Extract U and V components from NV21 data
                    int uValue = sampleU(nv21Data, x, y, regionWidth, regionHeight, width, height);
                    // sampleU reads the even byte of each chroma pair and sampleV the odd byte
                    // after it, both over the same twelve ring positions as the luma average.
                    int vValue = sampleV(nv21Data, x, y, regionWidth, regionHeight, width, height);

                    // Convert YUV to RGB
                    int luminance = Math.max(16, avgLuminance);  // Ensure luminance >= 16 for valid RGB conversion
                    // This is the BT.601 limited-range conversion: luma is offset by 16 and scaled
                    // by 1.164, each chroma term is centred on 128, and the floor of 16 keeps the
                    // offset luma from going negative. E.g. average 200 with both chroma at 128
                    // gives 184*1.164, rounded to 214, in all three channels.
                    int yValue = luminance - 16;

                    float r = yValue * 1.164f;
                    int redChannel = Math.round(r + (1.596f * (vValue - 128)));
                    int greenChannel = Math.round(r - (0.813f * (vValue - 128)) - (0.391f * (uValue - 128)));
                    int blueChannel = Math.round(r + (2.018f * (uValue - 128)));

                    // Clamp RGB values between 0 and 255
                    redChannel = (redChannel < 0) ? 0 : (redChannel > 255) ? 255 : redChannel;
                    greenChannel = (greenChannel < 0) ? 0 : (greenChannel > 255) ? 255 : greenChannel;
                    blueChannel = (blueChannel < 0) ? 0 : (blueChannel > 255) ? 255 : blueChannel;

                    // Combined color with full alpha; blue in bits 16-23, red in the low byte
                    int combinedColor = 0xFF << 24 | (blueChannel << 16) | (greenChannel << 8) | redChannel;

                    // The reported weight is the corner-square brightness, not the region average.
                    final float highlightWeight = cornerLuminance;
                    // Add to results only if all thresholds are met
                    if (cornerLuminance > (avgLuminance + localContrast) && cornerLuminance > globalThreshold) {
                        // Fractions come as row then column; back camera with software preview
                        // keeps them, back camera otherwise mirrors both, front camera mirrors
                        // only the row. E.g. x=160 of 640, y=120 of 480 gives (0.25, 0.25), (0.75,
                        // 0.75) and (0.75, 0.25).
                        if (isBackCamera) {
                            if (isSoftwarePreview) {
                                results.add(new float[]{highlightWeight, ((float) y) / ((float) height), ((float) x) / ((float) width), combinedColor});
                            } else {
                                results.add(new float[]{highlightWeight, (1f - ((float) y) / ((float) height)), (1f - ((float) x) / ((float) width)), combinedColor});
                            }
                        } else {
                            results.add(new float[]{highlightWeight, (1f - ((float) y) / ((float) height)), ((float) x) / ((float) width), combinedColor});
                        }
                    }

                }
            }
        }
        // The start and end log lines bracket one full scan in milliseconds.
        Log.d("HightLightUtilNew", "=========Endtime:" + System.currentTimeMillis());
        return results;
    }

    // Sample U component (from NV21 format)
    private static int sampleU(byte[] nv21Data, int startX, int startY, int regionWidth, int regionHeight, int width, int height) {
        // The sum covers twelve unsigned bytes, so it peaks at 12*255 = 3060 before the divisions.
        int avgU = 0;

        // Loop over multiple weights for sampling U
        for (float weight : weights) {
            int sampleXStart = Math.max(0, (int) (startX - (weight * regionWidth)));
            int sampleXEnd = (int) Math.min(width - (weight * regionWidth), startX + (weight * regionWidth));
            int sampleYStart = Math.max(0, (int) (startY - (weight * regionHeight)));
            int sampleYEnd = (int) Math.min(height - (weight * regionHeight), startY + (weight * regionHeight));

            // The chroma plane starts right after the width*height luma bytes.
            int uvOffset = (width * height);

            // One chroma row serves two luma rows, hence y>>1, and is width bytes long because
            // each pixel pair shares a two-byte entry; x & -2 lands on the pair's first byte. E.g.
            // x=161, y=121 with width 640 reads 640*480 + 60*640 + 160.
            int topLeftUIndex = uvOffset + ((sampleYStart >> 1) * width) + (sampleXStart & -2);
            avgU += (nv21Data[topLeftUIndex] & 0xFF);

            int topRightUIndex = uvOffset + ((sampleYStart >> 1) * width) + (sampleXEnd & -2);
            avgU += (nv21Data[topRightUIndex] & 0xFF);

            int bottomLeftUIndex = uvOffset + ((sampleYEnd >> 1) * width) + (sampleXStart & -2);
            avgU += (nv21Data[bottomLeftUIndex] & 0xFF);

            int bottomRightUIndex = uvOffset + ((sampleYEnd >> 1) * width) + (sampleXEnd & -2);
            avgU += (nv21Data[bottomRightUIndex] & 0xFF);
        }

        // Two integer divisions truncate twice: a sum of 1535 gives 383 and then 127.
        avgU /= 4;  // Average the U values from 4 corners
        avgU /= weights.length;  // Normalize by number of weights

        return (int) avgU;
    }

    // Sample V component (from NV21 format)
    private static int sampleV(byte[] nv21Data, int startX, int startY, int regionWidth, int regionHeight, int width, int height) {
        int avgV = 0;

        // Loop over multiple weights for sampling V
        for (float weight : weights) {
            int sampleXStart = Math.max(0, (int) (startX - (weight * regionWidth)));
            int sampleXEnd = (int) Math.min(width - (weight * regionWidth), startX + (weight * regionWidth));
            int sampleYStart = Math.max(0, (int) (startY - (weight * regionHeight)));
            int sampleYEnd = (int) Math.min(height - (weight * regionHeight), startY + (weight * regionHeight));

            int uvOffset = (width * height);

            int topLeftUIndex = uvOffset + ((sampleYStart >> 1) * width) + (sampleXStart & -2);
            // Same positions as sampleU, but each read is one byte later, the second byte of the
            // chroma pair.
            int topLeftVIndex = topLeftUIndex + 1;
            avgV += (nv21Data[topLeftVIndex] & 0xFF);

            int topRightUIndex = uvOffset + ((sampleYStart >> 1) * width) + (sampleXEnd & -2);
            int topRightVIndex = topRightUIndex + 1;
            avgV += (nv21Data[topRightVIndex] & 0xFF);

            int bottomLeftUIndex = uvOffset + ((sampleYEnd >> 1) * width) + (sampleXStart & -2);
            int bottomLeftVIndex = bottomLeftUIndex + 1;
            avgV += (nv21Data[bottomLeftVIndex] & 0xFF);

            int bottomRightUIndex = uvOffset + ((sampleYEnd >> 1) * width) + (sampleXEnd & -2);
            int bottomRightVIndex = bottomRightUIndex + 1;
            avgV += (nv21Data[bottomRightVIndex] & 0xFF);

        }

        avgV /= 4;  // Average the V values from 4 corners
        avgV /= weights.length;  // Normalize by number of weights

        return (int) avgV;
    }


    /**
     * Same grid and ring test as detectHighlightsYuv, but pixels come from getPixel in ARGB form;
     * each hit's colour is the mean of the twelve ring pixels, and the fractions are column then
     * row with no mirroring.
     */
    public static List<float[]> detectHighlightsBitmap(Bitmap bitmap, float thresholdHigh, float scaleFactor, float detectionRadius, float localContrast) {
        List<float[]> highlightRegions = new ArrayList<>();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Loop over the bitmap, stepping through based on scaleFactor
        int stepX = (int) (width / scaleFactor);
        // As in the YUV scan, scaleFactor must stay at most width and height so both steps are at
        // least 1.
        int stepY = (int) (height / scaleFactor);

        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {

                // Calculate average luminance for the current region
                int totalLuminance = 0;
                for (float weight : weights) {
                    int x1 = Math.max(0, (int) (x - (weight * stepX)));
                    int x2 = (int) Math.min(width - (weight * stepX), x + (weight * stepX));
                    int y1 = Math.max(0, (int) (y - (weight * stepY)));
                    int y2 = (int) Math.min(height - (weight * stepY), y + (weight * stepY));

                    // Sample four corners of the region
                    totalLuminance += luma(bitmap.getPixel(x1, y1));  // Top-left
                    // luma weights red by 38, green by 75 and blue by 15, which sum to 128, then
                    // shifts right by 7; white gives 255 and pure red gives 9690>>7 = 75.
                    totalLuminance += luma(bitmap.getPixel(x2, y1));  // Top-right
                    totalLuminance += luma(bitmap.getPixel(x1, y2));  // Bottom-left
                    totalLuminance += luma(bitmap.getPixel(x2, y2));  // Bottom-right
                }

                // Normalize by number of samples
                totalLuminance /= 12.0f;  // 4 samples for each of the 3 weights

                // Calculate corner luminance for additional comparison
                int cx1 = Math.max(0, (int) (x - detectionRadius));
                int cx2 = (int) Math.min(width - detectionRadius, x + detectionRadius);
                int cy1 = Math.max(0, (int) (y - detectionRadius));
                int cy2 = (int) Math.min(height - detectionRadius, y + detectionRadius);

                // Calculate corner average luminance
                float cornerLuminance = luma(bitmap.getPixel(cx1, cy1));
                cornerLuminance += luma(bitmap.getPixel(cx2, cy1));
                cornerLuminance += luma(bitmap.getPixel(cx1, cy2));
                cornerLuminance += luma(bitmap.getPixel(cx2, cy2));

                cornerLuminance = ((int) cornerLuminance) >> 2;

                // totalLuminance is an int, so the compound division by 12.0f truncated it before
                // this comparison; a sum of 2000 became 166.
                if (cornerLuminance > (totalLuminance + localContrast) && cornerLuminance > thresholdHigh) {

                    // Each channel is pulled by mask and shift from the same twelve ring pixels
                    // used for the luma average.
                    int totalRed = 0, totalGreen = 0, totalBlue = 0;
                    for (float weight : weights) {
                        int x1 = Math.max(0, (int) (x - (weight * stepX)));
                        int x2 = (int) Math.min(width - (weight * stepX), x + (weight * stepX));
                        int y1 = Math.max(0, (int) (y - (weight * stepY)));
                        int y2 = (int) Math.min(height - (weight * stepY), y + (weight * stepY));

                        // Sample four corners of the region
                        totalRed += (bitmap.getPixel(x1, y1) & 0x00FF0000) >> 16;  // Top-left red
                        totalRed += (bitmap.getPixel(x2, y1) & 0x00FF0000) >> 16;  // Top-right red
                        totalRed += (bitmap.getPixel(x1, y2) & 0x00FF0000) >> 16;  // Bottom-left red
                        totalRed += (bitmap.getPixel(x2, y2) & 0x00FF0000) >> 16;  // Bottom-right red

                        totalGreen += (bitmap.getPixel(x1, y1) & 0x0000FF00) >> 8;  // Top-left green
                        totalGreen += (bitmap.getPixel(x2, y1) & 0x0000FF00) >> 8;  // Top-right green
                        totalGreen += (bitmap.getPixel(x1, y2) & 0x0000FF00) >> 8;  // Bottom-left green
                        totalGreen += (bitmap.getPixel(x2, y2) & 0x0000FF00) >> 8;  // Bottom-right green

                        // Blue channel
                        totalBlue += (bitmap.getPixel(x1, y1) & 0x000000FF);  // Top-left blue
                        totalBlue += (bitmap.getPixel(x2, y1) & 0x000000FF);  // Top-right blue
                        totalBlue += (bitmap.getPixel(x1, y2) & 0x000000FF);  // Bottom-left blue
                        totalBlue += (bitmap.getPixel(x2, y2) & 0x000000FF);  // Bottom-right blue

                    }

                    // Average the channels
                    int redAvg = (int) (totalRed / 12.0f);
                    int greenAvg = (int) (totalGreen / 12.0f);
                    int blueAvg = (int) (totalBlue / 12.0f);

                    // Ensure values are within the valid range for color formation
                    redAvg = (redAvg < 0) ? 0 : (redAvg > 255) ? 255 : redAvg;
                    greenAvg = (greenAvg < 0) ? 0 : (greenAvg > 255) ? 255 : greenAvg;
                    blueAvg = (blueAvg < 0) ? 0 : (blueAvg > 255) ? 255 : blueAvg;

                    // Combine the RGB values into a single int value, with full alpha (255)
                    int highlightColor = ((0xFF) << 24) |  // Alpha
                            (redAvg << 16) |     // Red
                            (greenAvg << 8) |    // Green
                            blueAvg;             // Blue

                    // Add highlight region to results
                    highlightRegions.add(new float[]{cornerLuminance, (float) x / (float) width, (float) y / (float) height, highlightColor});
                }
            }
        }

        // Entries follow grid order, top row first and left to right; an empty list means no grid
        // point passed both tests.
        return highlightRegions;
    }

    // Method to calculate average luminance (gray value) for a pixel
    private static int luma(int color) {
        // Use weighted average to calculate luminance
        return ((((color & 0x00FF0000) >> 16) * 0x26) + (((color & 0x0000FF00) >> 8) * 0x4B) + ((color & 0xFF) * 0x0F)) >> 7;
    }
}
