/*
 * Static store of the camera screen's choices; every field is static, so all callers in the
 * process read and write the same values, which last until the process ends and are not saved
 * anywhere. Most values are plain setter and getter pairs. The one derived value is the filter
 * level, which refresh recomputes from the filter type. setFilterType leaves the level untouched,
 * so callers set the filter and then call refresh. No setter checks its argument.
 */
package org.syneno.libkiracamera.camerautil;

import org.galmerix.lib.filter.gpu.GPUFilterType;

/**
 * The camera's choices, kept for the life of the process so that each camera screen starts the
 * way the last one was left.
 */
public final class CameraSettings {

    /** The screen ratio chosen with the ratio button. */
    public static final class RadioMode {
        /**
         * Values meant for radioMode; nothing here stops a caller from storing other numbers.
         */
        public static final int FULL = 0;
        public static final int FOUR_THREE = 1;
        public static final int SQUARE = 2;
    }

    /**
     * Public as well as settable, so it can change without going through setRadioMode; it starts
     * at FULL.
     */
    public static int radioMode = RadioMode.FULL;
    private static int radioType;
    /**
     * Null until set; refresh treats null the same as NOFILTER.
     */
    private static GPUFilterType filterType;
    /**
     * Starts at 1 even though filterType starts null, so the level only matches the filter after
     * the first refresh.
     */
    private static float filterLevel = 1.0F;
    private static float picRatio = 1.7777778F;
    private static boolean frontCamera;
    private static boolean vignetteOn;
    private static boolean gridLineOn;
    private static boolean touchCapture;
    private static int countdown;
    private static boolean borderEnabled;
    private static int borderIndex;
    private static int borderStyle;

    public static void setRadioMode(int mode) {
        radioMode = mode;
    }

    public static void setRadioType(int type) {
        radioType = type;
    }

    public static GPUFilterType getFilterType() {
        return filterType;
    }

    public static void setFilterType(GPUFilterType type) {
        filterType = type;
    }

    public static float getFilterLevel() {
        return filterLevel;
    }

    /**
     * Derives the filter level from the chosen filter: none for the original picture, full
     * otherwise.
     */
    public static void refresh() {
        // For example, after setFilterType(NOFILTER) this gives 0, and after any other non-null
        // type it gives 1; no other value is produced.
        filterLevel = filterType == null || filterType == GPUFilterType.NOFILTER ? 0.0F : 1.0F;
    }

    public static float getPicRatio() {
        return picRatio;
    }

    public static void setPicRatio(float ratio) {
        picRatio = ratio;
    }

    public static boolean isFrontCamera() {
        return frontCamera;
    }

    public static void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public static boolean isVignetteOn() {
        return vignetteOn;
    }

    public static void setVignetteOn(boolean on) {
        vignetteOn = on;
    }

    public static boolean isGridLineOn() {
        return gridLineOn;
    }

    public static void setGridLineOn(boolean on) {
        gridLineOn = on;
    }

    public static boolean isTouchCapture() {
        return touchCapture;
    }

    public static void setTouchCapture(boolean on) {
        touchCapture = on;
    }

    public static int getCountdown() {
        return countdown;
    }

    public static void setCountdown(int seconds) {
        countdown = seconds;
    }

    public static boolean isBorderEnabled() {
        return borderEnabled;
    }

    public static void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
    }

    public static int getBorderIndex() {
        return borderIndex;
    }

    public static void setBorderIndex(int index) {
        borderIndex = index;
    }

    public static void setBorderStyle(int style) {
        borderStyle = style;
    }
}
