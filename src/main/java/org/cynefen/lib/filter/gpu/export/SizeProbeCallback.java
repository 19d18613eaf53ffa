package org.cynefen.lib.filter.gpu.export;

/**
 * Answer of one SizeSolverHelp.probe: a supported size is handed to the listener, otherwise the
 * size is reduced and probed again until it is 10 pixels or less.
 */
final class SizeProbeCallback {
    final SizeSolverHelp helper;
    final int bitrate;
    final int fps;
    final int iFrameInterval;
    final String path;
    final SizeSolverHelp.SizeListener listener;

    SizeProbeCallback(SizeSolverHelp helper, int bitrate, int fps, int iFrameInterval, String path,
                      SizeSolverHelp.SizeListener listener) {
        this.helper = helper;
        this.bitrate = bitrate;
        this.fps = fps;
        this.iFrameInterval = iFrameInterval;
        this.path = path;
        this.listener = listener;
    }

    void onProbed(boolean supported) {
        if (supported) {
            listener.onSizeResolved(helper.width, helper.height);
            return;
        }
        // reduceSize changes the helper's width and height in place, so the next probe and the
        // resolved size both read them back from the helper.
        helper.reduceSize();
        // Once the long side is 640 or less, reduceSize gives 0, so a failed probe at 640 ends in
        // onSizeFailed and the loop always stops.
        if (helper.width > 10 && helper.height > 10) {
            helper.probe(path, helper.width, helper.height);
        } else {
            listener.onSizeFailed();
        }
    }
}
