/*
 * Declares the callback a font download uses to report success or failure.
 */
package org.galmerix.instatextview.online;

public final class DownloadCallbacks {

	interface DownloadCallback{
		public void onSuccess();
		public void onFailure();
	}
}
