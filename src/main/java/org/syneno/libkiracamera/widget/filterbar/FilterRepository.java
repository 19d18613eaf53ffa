/*
 * Builds a fixed list of 24 filter entries from bundled assets and serves them by index as a
 * ResourceDataSource; getInstance creates it once and reuses it. The first entry, "Original", has
 * no lookup file. Each of the other 23 points to a curve asset through its title, which the filter
 * bar uses to load a lookup-table filter. initData fills filters and keeps a copy of the list in
 * allFilters.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

public class FilterRepository implements ResourceDataSource {

    /**
     * Public and mutable; getResource and getCount read it directly, so changes made by callers
     * change what is served.
     */
    public List<FilterInfo> filters;
    /**
     * A separate list holding the same FilterInfo objects as filters right after initData. Adds or
     * removes on filters later do not reach it, but changes to an entry's fields do.
     */
    List<FilterInfo> allFilters;

    private static FilterRepository instance;

    private Context context;

    /**
     * Double-checked so only the first calls take the lock; it stores the application context so
     * the long-lived instance does not hold on to the caller's context.
     */
    public static FilterRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (FilterRepository.class) {
                if (instance == null) {
                    instance = new FilterRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public FilterRepository(Context context) {
        this.context = context;
        filters = new ArrayList<FilterInfo>();
        allFilters = new ArrayList<FilterInfo>();
        initData();
    }

    private void initData() {

        // Clearing first means a repeat call rebuilds the list instead of appending a second copy.
        filters.clear();

        FilterInfo info = null;
        String thumbPath = "filter/filtericons/normal.webp";
        GPUFilterType workFilter = GPUFilterType.NOFILTER;
        {
            // The original entry has no lookup file.
            String name = "Original";
            // Built inline rather than with buildFilter, so title stays unset for this entry and
            // no lookup path is attached.
            info = new FilterInfo();
            info.setContext(context);
            info.name = name;
            info.assetName = thumbPath;
            info.sourceType = Resource.SourceType.ASSERT;
            info.filterType = workFilter;
            info.hidden = true;
            info.subtitle = "Original";
            filters.add(info);
        }

        // Display names and lookup files do not always match, and names can share a file: "B&W"
        // and "Angel" both use the same curve. Every entry shares one thumbnail asset and is
        // marked hidden.
        filters.add(buildFilter("B&W", "filter/filtericons/normal.webp", "filter/camera_filter/11angel.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("whiten", "filter/filtericons/normal.webp", "filter/camera_filter/whiten.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Milk", "filter/filtericons/normal.webp", "filter/camera_filter/milk_white.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Memory", "filter/filtericons/normal.webp", "filter/camera_filter/1memory.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Pink", "filter/filtericons/normal.webp", "filter/camera_filter/3pink.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Taylor", "filter/filtericons/normal.webp", "filter/camera_filter/Taylor.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Chocolate", "filter/filtericons/normal.webp", "filter/camera_filter/4chocolate.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Princess", "filter/filtericons/normal.webp", "filter/camera_filter/8princess.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Ice", "filter/filtericons/normal.webp", "filter/camera_filter/15ice.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Garbo", "filter/filtericons/normal.webp", "filter/camera_filter/Garbo.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Sunshine", "filter/filtericons/normal.webp", "filter/camera_filter/17sunshine.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Baby", "filter/filtericons/normal.webp", "filter/camera_filter/18baby.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Love", "filter/filtericons/normal.webp", "filter/camera_filter/21love.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Angel", "filter/filtericons/normal.webp", "filter/camera_filter/11angel.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Grace", "filter/filtericons/normal.webp", "filter/camera_filter/Suri.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Romance", "filter/filtericons/normal.webp", "filter/camera_filter/6romance.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Judy", "filter/filtericons/normal.webp", "filter/camera_filter/Alsa.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Sophia", "filter/filtericons/normal.webp", "filter/camera_filter/Sophia.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Monroe", "filter/filtericons/normal.webp", "filter/camera_filter/Monroe.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Shirley", "filter/filtericons/normal.webp", "filter/camera_filter/Shirley.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Hepburn", "filter/filtericons/normal.webp", "filter/camera_filter/Hepburn.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Joan", "filter/filtericons/normal.webp", "filter/camera_filter/Miho.acv", GPUFilterType.NOFILTER));
        filters.add(buildFilter("Marlene", "filter/filtericons/normal.webp", "filter/camera_filter/Lily.acv", GPUFilterType.NOFILTER));

        // ArrayList.clone is shallow: it makes a new list that refers to the same FilterInfo
        // objects.
        this.allFilters = (List<FilterInfo>)((ArrayList<FilterInfo>)filters).clone();

    }

    /**
     * Fills the common fields for a curve-based entry; the name doubles as subtitle and the lookup
     * path goes into title.
     */
    private FilterInfo buildFilter(String name, String path, String lookup, GPUFilterType workFilter) {

        FilterInfo info = new FilterInfo();
        info.setContext(context);
        info.name = name;
        info.assetName = path;
        info.sourceType = Resource.SourceType.ASSERT;
        info.filterType = workFilter;
        info.hidden = true;
        info.subtitle = name;
        info.title = lookup;
        return info;
    }

    /**
     * resId is a list index, not an id: getResource(0) returns "Original", and an index outside 0
     * to getCount() - 1 throws IndexOutOfBoundsException.
     */
    @Override
    public Resource getResource(int resId) {

        return filters.get(resId);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

}
