/*
 * Reacts to the filter theme preview bar. Picking an item swaps the activity's colour filter, and
 * pulling the bar down hides it and brings the toolbar back. A selection writes the new filter
 * type to both the activity and CameraSettings, and it shows the filter name on screen. It then
 * builds the matching GPU filter and calls rebuildFilterChain so the renderer uses it.
 */
package org.syneno.libkiracamera.activity;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.syneno.libkiracamera.camerautil.CameraSettings;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;
import org.syneno.libkiracamera.widget.filterbar.FilterBarThemePreviewView;

final class FilterThemeClickListener implements FilterBarThemePreviewView.OnFilterBarThemePreviewItemClickListener {
    final TemplateKiraPicVideoActivity activity;

    FilterThemeClickListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int pathindex, FilterInfo filterInfo) {
        // A null item is ignored, leaving the current filter and chain untouched.
        if (filterInfo != null) {
            activity.currentFilterType = filterInfo.filterType;
            CameraSettings.setFilterType(activity.currentFilterType);
            activity.showMessage(filterInfo.name);
            activity.filterName = filterInfo.name;
            activity.isSpecialFilter = false;
            activity.filterApplied = true;
            // Filters are recognised by display name. Vivien and Audrey use PresetGpuFilter and
            // set isSpecialFilter, which rebuildFilterChain casts on; any other name loads a
            // lookup table from filterInfo.title.
            if("Original".equals(activity.filterName)){
                activity.filter = new GPUImageFilter();
            } else if("Vivien".equals(activity.filterName)){
                activity.filter = new PresetGpuFilter();
                activity.isSpecialFilter = true;
                activity.filterApplied = false;
            } else if("Audrey".equals(activity.filterName)){
                activity.filter = new PresetGpuFilter();
                activity.isSpecialFilter = true;
                activity.filterApplied = false;
            } else {
                activity.filter = FilterFactory.loadLookupTableFilter(activity.getApplicationContext(), filterInfo.title);
            }
            activity.themeIndex = pathindex;

            // This call must come after filter and isSpecialFilter are set, because the chain is
            // rebuilt from those two fields.
            activity.rebuildFilterChain();
        }
    }

    @Override
    public final void onPullClick() {
        // The bar is closed before the toolbar is shown again. toggleFilterBars only animates when
        // needsLayout was set by opening the bar.
        activity.toggleFilterBars(false);
        activity.setToolbarVisible(true);
    }
}
