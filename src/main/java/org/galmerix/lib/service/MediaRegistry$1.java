/*
 * Decodes on whichever pool thread runs it, then hands the thumbnail to the listener on the
 * registry's handler thread. A null listener or failed decode drops the result.
 */
package org.galmerix.lib.service;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads one photo's 120-pixel thumbnail on a pool thread and posts it to the registry's handler.
 */
public final class MediaRegistry$1 implements Runnable {
	final MediaRegistry registry;
	final BMImageMediaItem item;
	final Context context;
	final MediaRegistry.ThumbnailListener listener;

	public MediaRegistry$1(MediaRegistry registry, BMImageMediaItem item, Context context,
			MediaRegistry.ThumbnailListener listener) {
		this.registry = registry;
		this.item = item;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		// For example, a 1000-pixel-wide photo halves to sample size 8 and decodes 125 wide.
		final Bitmap bitmap = item.decodeBitmap(context, 120, Bitmap.Config.ARGB_4444);
		registry.handler.post(() -> {
			if (listener != null && bitmap != null) {
				listener.onThumbnailLoaded(item, bitmap);
			}
		});
	}
}
