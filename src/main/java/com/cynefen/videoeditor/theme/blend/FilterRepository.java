/*
 * Builds a fixed list of eight filter descriptions once, in the constructor, and serves them
 * either by position through the ResourceDataSource methods or by exact name through findFilter.
 * The list is never changed after construction, so getCount stays at eight and positions 0 to 7
 * follow the order of the add calls below.
 */
package com.cynefen.videoeditor.theme.blend;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

public final class FilterRepository implements ResourceDataSource {
    private List<FilterInfo> filters = new ArrayList<FilterInfo>();
    private Context context = null;

    public FilterRepository() {
        filters.add(this.createFilter("ORI", "", GPUFilterType.NOFILTER));
        filters.add(this.createFilter("B4", "filter/BW/Selium.jpg", GPUFilterType.ASHBY));
        filters.add(this.createFilter("B8", "filter/BW/Kopan.jpg", GPUFilterType.DOGPATCH));
        filters.add(this.createFilter("V4", "filter/Classic/Icy.jpg", GPUFilterType.HUDSON));
        filters.add(this.createFilter("Sunshine", "filter/curve/f6.png", GPUFilterType.F6));
        filters.add(this.createFilter("Chocolate", "filter/curve/f10.png", GPUFilterType.F10));
        filters.add(this.createFilter("Dream", "filter/curve/f13.png", GPUFilterType.F13));
        filters.add(this.createFilter("Ice", "filter/curve/f4.png", GPUFilterType.F4));

    }

    /**
     * Every entry is hidden, has order -1, uses its name as subtitle, and gets FILTERED as source
     * type and ASSERT as icon source type, so entries differ only in name, asset path and GPU
     * filter type.
     */
    private FilterInfo createFilter(String name, String assetName, GPUFilterType filter) {
        FilterInfo item = new FilterInfo();
        item.setContext(this.context);
        item.name = name;
        item.filterType = filter;
        item.assetName = assetName;
        item.sourceType = Resource.SourceType.FILTERED;
        item.setIconSourceType(Resource.SourceType.ASSERT);
        item.subtitle = name;
        item.hidden = true;
        item.order = -1;
        return item;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Resource getResource(int index) {
        return filters.get(index);
    }

    /**
     * Linear scan for a case-sensitive exact match that returns the first hit, or null when none
     * matches; a null name throws NullPointerException from compareTo.
     */
    public Resource findFilter(String name) {
        for (int i = 0; i < filters.size(); i++) {
            Resource result = filters.get(i);
            if (result.name.compareTo(name) == 0) {
                return result;
            }
        }
        return null;
    }
}
