package org.galmerix.lib.onlinestore.activity;

/**
 * The online background store. Its screen is not part of this code; the manager screen reads the
 * folder, under the app's files folder, that the store downloads backgrounds into.
 */
public final class BMOnlineBgStoreActivity {
	/**
	 * A folder name relative to the app's files folder, not a full path.
	 */
	public static String storeDir = "online_bg";
}
