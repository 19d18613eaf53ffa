/*
 * Holds, for the whole process, how many times each path has been picked and the limit on total
 * picks (9). ImageGridFragment increments the counts and CommonPhotoGridAdapter reads them to draw
 * its marks.
 */
package org.galmerix.lib.sysphotoselector;

import java.util.HashMap;

public final class SelectionManager {

	private static SelectionManager instance;

	/**
	 * Maps a path to its pick count; a missing key means the path is not picked.
	 */
	public HashMap<String, Integer> selectedCounts;

	int maxCount = 9;

	private SelectionManager() {
		selectedCounts = new HashMap<String, Integer>();
	}

	public static synchronized SelectionManager getInstance() {
		if (instance == null) {
			instance = new SelectionManager();
		}
		return instance;
	}

	public boolean isSelected(String path) {
		return selectedCounts.containsKey(path);
	}

	/**
	 * Returns 0 for a path that has not been picked.
	 */
	public int getSelectedCount(String url) {
		if(isSelected(url)) {
			return selectedCounts.get(url).intValue();
		}
		return 0;
	}
}
