/*
 * Chooses a camera size for a target height and aspect ratio from a supported list, through one
 * lazily created shared instance. chooseVideoSize sorts the caller's list in place by width and
 * takes the narrowest size that is at least targetSize tall and within 0.008 of the ratio. Failing
 * that, it takes the widest size within that tolerance. A null, empty or unmatched list gives
 * null.
 */
package org.syneno.libkiracamera.camera;

import android.hardware.Camera.Size;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraSizeChooser {

    private DescendingWidthComparator descendingComparator = new DescendingWidthComparator();
    private AscendingWidthComparator ascendingComparator = new AscendingWidthComparator();
    private static CameraSizeChooser instance = null;

    private CameraSizeChooser() {
    }

    public static CameraSizeChooser getInstance() {
        if (instance == null) {
            instance = new CameraSizeChooser();
        }
        return instance;
    }

    /**
     * Example with targetSize 720 and ratio 1.78: from 640x480, 1280x720 and 1920x1080, 640x480 is
     * too short and 1280x720 (ratio 1.7778) matches, so it is returned. With targetSize 1440 none
     * is tall enough, and the descending pass returns 1920x1080.
     */
    public Size chooseVideoSize(List<Size> choicesSizes, int targetSize, float aspectRatio) {

        if (choicesSizes == null || choicesSizes.size() <= 0) {
            return null;
        }
        Collections.sort(choicesSizes, ascendingComparator);
        for (Size s : choicesSizes) {
            Log.d("xlb_video_size", "all :" + s.width + "x" + s.height);
        }

        // First pick the narrowest size that is tall enough and matches the aspect ratio.
        int i = 0;
        for (Size s : choicesSizes) {
            if (s.height >= targetSize && matchesAspect(s, aspectRatio)) {
                Log.d("xlb_video_size", "s1 :" + s.width + "x" + s.height);
                break;
            }
            ++i;
        }

        // Otherwise fall back to the widest size with a matching aspect ratio.
        if (i == choicesSizes.size()) {
            Collections.sort(choicesSizes, descendingComparator);
            i = 0;
            for (Size s : choicesSizes) {
                if (matchesAspect(s, aspectRatio)) {
                    Log.d("xlb_video_size", "s2 :" + s.width + "x" + s.height);
                    break;
                }
                ++i;
            }

            if (i == choicesSizes.size()) {
                return null;
            }
        }
        return choicesSizes.get(i);
    }

    /**
     * Compares width over height with float division, e.g. 1280/720 = 1.7778 against 1.78 gives a
     * distance of about 0.0022, inside the tolerance.
     */
    private static boolean matchesAspect(Size size, float targetAspectRatio) {
        float ratio = (float) size.width / size.height;
        float aspectDistance = Math.abs(ratio - targetAspectRatio);
        double supportedDifference = 0.008;
        return aspectDistance <= supportedDifference;
    }

    /**
     * Equal widths compare as equal, so Collections.sort, being stable, keeps their existing
     * order.
     */
    public final class AscendingWidthComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            Size i1 = (Size) a;
            Size i2 = (Size) b;
            if (i1.width == i2.width) {
                return 0;
            } else {
                return i1.width > i2.width?1:-1;
            }
        }
    }
    public final class DescendingWidthComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            Size i1 = (Size) a;
            Size i2 = (Size) b;
            if (i1.width == i2.width) {
                return 0;
            } else {
                return i1.width > i2.width?-1:1;
            }
        }
    }
}
