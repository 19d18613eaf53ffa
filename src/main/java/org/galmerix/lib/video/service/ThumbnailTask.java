/*
 * Loads one item's thumbnail on a pool thread and posts it through the manager's handler to the
 * listener; fullSize is set false in the only constructor, so the 120-pixel load is used.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.graphics.Bitmap;

public final class ThumbnailTask implements Runnable {
	final VideoServiceManager manager;
	final BMVideoMediaItem item;
	final VideoServiceManager.ThumbnailListener listener;
	final Context context;

	final boolean fullSize;

	public ThumbnailTask(VideoServiceManager manager, BMVideoMediaItem item, Context context,
			VideoServiceManager.ThumbnailListener listener) {
		this.manager = manager;
		this.item = item;
		this.context = context;
		this.listener = listener;

		this.fullSize = false;
	}

	@Override
	public final void run() {
		// An exception while loading is swallowed, and a null bitmap is dropped at delivery, so in
		// either case the listener is never called.
		try {
			final Bitmap bitmap;

			if (this.fullSize) {
				bitmap = item.loadThumbnail(this.context);
			} else {
				bitmap = item.loadThumbnail(this.context, 120);
			}

			manager.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (listener != null && bitmap != null) {
						listener.onThumbnailLoaded(item, bitmap);
					}
				}
			});
		} catch (Exception ex) {

		}
	}
}
