/*
 * Holds a fixed in-memory catalogue of twelve effects, built in the constructor and served by
 * position through both the generic ResourceDataSource interface and getEffect. Each entry comes
 * from createEffect and points to an image under the particle asset folder, names its filter class
 * as a string and carries a group index. The same filter class can appear with different group
 * indexes: GPUImageMirror2Filter is used with 1, 2, 4 and 5. findByName looks up an entry by its
 * exact display name.
 */
package org.cynefen.slideshow.filter.effect;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

public final class SpecialEffectRepository implements ResourceDataSource {

    private List<SpecialEffectRes> effects = new ArrayList<SpecialEffectRes>();

    /**
     * Delegates to getEffect, so a position out of range throws IndexOutOfBoundsException from the
     * list.
     */
    @Override
    public final Resource getResource(int position) {
        return getEffect(position);
    }

    public SpecialEffectRepository() {

        // particle list
        effects.add(createEffect("Ghost", "particle/ghots.png", "GPUImageZoomFilter", 0));
        effects.add(createEffect("Horror", "particle/horror1.png", "GPUImageZoomFilter", 1));
        effects.add(createEffect("Color", "particle/vintage.png", "GPUImageGrayToColorFilter", 0));
        effects.add(createEffect("Split", "particle/split.png", "GPUImageMirror2Filter", 1));
        effects.add(createEffect("SHades", "particle/shades.png", "GPUImageMirror2Filter", 2));
        effects.add(createEffect("3 Mirror", "particle/3mirror.png", "GPUImageMirrorFilter", 3));
        effects.add(createEffect("4 Mirror", "particle/4mirror.png", "GPUImageMirror2Filter", 4));
        effects.add(createEffect("9 Mirror", "particle/9mirror.png", "GPUImageMirror2Filter", 5));
        effects.add(createEffect("Carousel", "particle/carousel.gif", "GPUImageGrayToColorFilter", 1));
        effects.add(createEffect("X-ray", "particle/x-ray.gif", "GPUImageReverseFilter", 0));
        effects.add(createEffect("Flashback", "particle/flashback.gif", "GPUImageReverseFilter", 1));
        effects.add(createEffect("Mirror", "particle/mirror1.png", "GPUImageMirrorFilter", 1));
    }

    /**
     * Marks each entry as an ASSERT source so assetName is read as an asset path; filterType is 0
     * for every entry.
     */
    private static SpecialEffectRes createEffect(String name, String assetName, String filterClassName, int groupIndex) {
        SpecialEffectRes effect = new SpecialEffectRes();
        effect.name = name;
        effect.assetName = assetName;
        effect.sourceType = Resource.SourceType.ASSERT;
        effect.filterClassName = filterClassName;
        effect.groupIndex = groupIndex;
        effect.filterType = 0;
        return effect;
    }

    @Override
    public final int getCount() {
        return effects.size();
    }

    public final SpecialEffectRes getEffect(int position) {
        return effects.get(position);
    }

    /**
     * Linear scan that returns the first entry whose name is exactly equal, case included, so
     * "SHades" matches only that spelling. Returns null when nothing matches; a null argument
     * makes compareTo throw NullPointerException.
     */
    public final SpecialEffectRes findByName(String name) {
        for (int i = 0; i < effects.size(); i++) {
            SpecialEffectRes old = effects.get(i);
            if (old.name.compareTo(name) == 0) {
                return old;
            }
        }
        return null;
    }
}
