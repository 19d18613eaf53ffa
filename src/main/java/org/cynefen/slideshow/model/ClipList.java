/*
 * Holds three clip lists that are treated as one sequence in the order primary, secondary,
 * tertiary. getClip maps a flat index into that sequence, findClipById searches the lists in the
 * same order, and getClipCount adds up their sizes, so valid indices run from 0 to count - 1. A
 * null primary or secondary list counts as empty, while tertiaryClips is read with no null check
 * and so must be set.
 */
package org.cynefen.slideshow.model;

import java.util.List;

public final class ClipList {
    public List<Clip> primaryClips;
    public List<Clip> secondaryClips;
    public List<Clip> tertiaryClips;

    /**
     * Subtracts the size of each list it passes from i; for example, with 3 primary and 2
     * secondary clips, i = 4 becomes 1 and returns secondaryClips.get(1). A negative index or one
     * past the end returns null.
     */
    public final Clip getClip(int i) {
        if (i < 0) {
            return null;
        }

        if (primaryClips != null) {
            if (i < primaryClips.size()) {
                return primaryClips.get(i);
            } else {
                i -= primaryClips.size();
            }
        }
        if (secondaryClips != null) {
            if (i < secondaryClips.size()) {
                return secondaryClips.get(i);
            } else {
                i -= secondaryClips.size();
            }
        }
        if (i < tertiaryClips.size()) {
            return tertiaryClips.get(i);
        }
        return null;
    }

    /**
     * Returns the first match in list order, so when ids repeat, a primary clip hides later clips
     * with the same id; returns null when no clip matches.
     */
    public final Clip findClipById(int i) {
        if (primaryClips != null && primaryClips.size() > 0) {
            for (int index = 0; index < primaryClips.size(); index++) {
                Clip item = primaryClips.get(index);
                if (item.clipId == i) {
                    return item;
                }
            }
        }
        if (secondaryClips != null && secondaryClips.size() > 0) {
            for (int index = 0; index < secondaryClips.size(); index++) {
                Clip item = secondaryClips.get(index);
                if (item.clipId == i) {
                    return item;
                }
            }
        }
        if (tertiaryClips.size() > 0) {
            for (int index = 0; index < tertiaryClips.size(); index++) {
                Clip item = tertiaryClips.get(index);
                if (item.clipId == i) {
                    return item;
                }
            }
        }
        return null;


    }

    /**
     * The total equals the number of indices getClip can resolve, with null primary or secondary
     * lists adding 0.
     */
    public final int getClipCount() {
        int i = 0;
        if (primaryClips != null) {
            i = primaryClips.size();
        }
        if (secondaryClips != null) {
            i += secondaryClips.size();
        }
        return i + tertiaryClips.size();
    }
}
