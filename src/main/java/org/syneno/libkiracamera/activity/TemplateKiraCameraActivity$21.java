/*
 * Applies the filter chosen from the filter bar. It stores the filter type in CameraSettings,
 * shows and records the filter name, picks a GPU filter by that name and rebuilds the filter
 * chain. A null FilterInfo is ignored, and every field keeps its value.
 */
package org.syneno.libkiracamera.activity;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.syneno.libkiracamera.camerautil.CameraSettings;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;
import org.syneno.libkiracamera.widget.filterbar.FilterBarTheme2View;

final class TemplateKiraCameraActivity$21
  implements FilterBarTheme2View.OnFilterBarTheme2ItemClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$21(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onItemClick(int paramInt, FilterInfo paramFilterInfo)
  {
    if (paramFilterInfo != null)
    {
      this.owner.filterType = paramFilterInfo.filterType;
      CameraSettings.setFilterType(this.owner.filterType);
      this.owner.showMessage(paramFilterInfo.name);
      this.owner.filterName = paramFilterInfo.name;
      // Both flags are first reset to the regular-filter case, so only the two preset names need
      // to change them.
      this.owner.isSpecialFilter = false;
      this.owner.isRegularFilter = true;
      // Names are matched exactly, case included. "Original" is a plain pass-through GPU filter;
      // "Vivien" and "B&W" use PresetGpuFilter and clear isRegularFilter; every other name is loaded
      // from its assetPath.
      if ("Original".equals(this.owner.filterName))
      {
        this.owner.currentFilter = new GPUImageFilter();
      }
      else if ("Vivien".equals(this.owner.filterName))
      {
        this.owner.currentFilter = new PresetGpuFilter();
        this.owner.isSpecialFilter = true;
        this.owner.isRegularFilter = false;
      }
      else if ("B&W".equals(this.owner.filterName))
      {
        this.owner.currentFilter = new PresetGpuFilter();
        this.owner.isSpecialFilter = true;
        this.owner.isRegularFilter = false;
      }
      else
      {
        TemplateKiraCameraActivity localTemplateKiraCameraActivity = this.owner;
        // The lookup table is loaded by the FilterInfo title, not by the name tested above.
        localTemplateKiraCameraActivity.currentFilter = FilterFactory.loadLookupTableFilter(localTemplateKiraCameraActivity.getApplicationContext(), paramFilterInfo.title);
      }
      // filterPosition takes the bar index passed in, even when the name matched a preset.
      this.owner.filterPosition = paramInt;
      // The chain is rebuilt after currentFilter and filterPosition are both set.
      this.owner.rebuildFilterChain();
    }
  }
}
