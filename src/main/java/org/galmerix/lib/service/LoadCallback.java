package org.galmerix.lib.service;

/**
 * Receives a photo scan result on the loader's handler thread. The result is null when the scan
 * failed.
 */
public interface LoadCallback {
	/**
	 * result may be null, so check it before reading its buckets.
	 */
	void onLoaded(MediaResult result);
}
