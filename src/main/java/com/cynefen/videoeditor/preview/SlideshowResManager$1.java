/*
 * Moves one entry of a SlideshowResManager's resList from fromIndex to toIndex when run, then
 * signals the DoneListener. The list is read at run time rather than at construction, so the
 * indices are checked against its size at that moment. A null list or any index outside 0..size-1
 * leaves the list untouched, yet onDone is still called, so whoever waits on the listener is
 * released on every path.
 */
package com.cynefen.videoeditor.preview;

import com.cynefen.videoeditor.resouce.InputRes;

public final class SlideshowResManager$1 implements Runnable {
    final SlideshowResManager manager;
    final SlideshowResManager.DoneListener listener;
    final int fromIndex;
    final int toIndex;

    public SlideshowResManager$1(
            final SlideshowResManager manager,
            final SlideshowResManager.DoneListener listener,
            final int fromIndex, final int toIndex) {
        this.manager = manager;
        this.listener = listener;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        if (manager.resList == null) {
            if (listener != null) {
                listener.onDone();
            }
            return;
        }
        int size = manager.resList.size();
        // Both indices must lie in 0..size-1 of the current list; for a 3-item list, fromIndex 0
        // with toIndex 3 exits here with nothing moved.
        if (fromIndex < 0 || fromIndex >= size
                || toIndex < 0 || toIndex >= size
                ) {
            if (listener != null) {
                listener.onDone();
            }
            return;
        }
        InputRes inputRes = null;
        // Adjacent forward move: taking the later item and inserting it at fromIndex swaps the
        // pair, e.g. [A,B,C] with 0→1 gives [B,A,C], the same as moving A down one place.
        if (toIndex - fromIndex == 1) {
            if (toIndex < manager.resList.size() && fromIndex >= 0) {
                inputRes = manager.resList.remove(toIndex);
                manager.resList.add(fromIndex, inputRes);
            }
        } else if (fromIndex - toIndex == 1) {
            if (fromIndex < manager.resList.size() && toIndex >= 0) {
                inputRes = manager.resList.remove(fromIndex);
                manager.resList.add(toIndex, inputRes);
            }
        } else if (fromIndex > toIndex) {
            if (fromIndex >= 0 && fromIndex < manager.resList.size()) {
                inputRes = manager.resList.remove(fromIndex);
            }

            if (inputRes != null) {
                if (toIndex >= 0 && toIndex < manager.resList.size()) {
                    manager.resList.add(toIndex, inputRes);
                } else if (toIndex < 0) {
                    manager.resList.add(0, inputRes);
                } else {
                    manager.resList.add(inputRes);
                }
            }
        } else {
            if (fromIndex >= 0 && fromIndex < manager.resList.size()) {
                inputRes = manager.resList.remove(fromIndex);
            }
            if (inputRes != null) {
                if (toIndex >= 0 && toIndex < manager.resList.size()) {
                    manager.resList.add(toIndex, inputRes);
                } else if (toIndex < 0) {
                    manager.resList.add(0, inputRes);
                } else {
                    manager.resList.add(inputRes);
                }
            }
        }

        if (listener != null) {
            listener.onDone();
        }
    }
}
