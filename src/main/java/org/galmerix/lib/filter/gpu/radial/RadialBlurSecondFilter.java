package org.galmerix.lib.filter.gpu.radial;

import android.graphics.PointF;

/**
 * The other half of a radial blur: blurs where the mask is bright and keeps the dark part.
 */
public class RadialBlurSecondFilter extends RadialBlurFilter {

    public RadialBlurSecondFilter(PointF center, float level) {
        super(center, level);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Set after the parent's setup so this is the last value written; 1 inverts which side of
        // the mask gets blurred.
        setFloat(invertedLocation, 1.0F);
    }
}
