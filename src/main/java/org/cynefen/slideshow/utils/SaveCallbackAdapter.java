/*
 * Wraps a BitmapSaver.SaveCallback so the BitmapSaver instance is released before a result or
 * error is forwarded; with no wrapped callback it only releases.
 */
package org.cynefen.slideshow.utils;

import java.util.List;

final class SaveCallbackAdapter implements BitmapSaver.SaveCallback {
    final BitmapSaver.SaveCallback callback;

    public SaveCallbackAdapter(BitmapSaver.SaveCallback saveCallback) {
        this.callback = saveCallback;
    }

    @Override
    public final void onSaved(List<String> list) {
        BitmapSaver.releaseInstance();
        if (this.callback != null) {
            this.callback.onSaved(list);
        }
    }

    @Override
    public final void onError(Exception exc) {
        BitmapSaver.releaseInstance();
        if (this.callback != null) {
            this.callback.onError(exc);
        }
    }
}
