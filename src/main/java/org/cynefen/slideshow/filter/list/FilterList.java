/*
 * Builds a fixed, ordered catalogue of 28 FilterInfo entries served through ResourceDataSource.
 * The catalogue holds one NOFILTER entry, twelve C entries, eight B entries and seven V entries.
 * Each entry is made by createFilter, which pairs a label, an asset path and a GPU filter type,
 * and marks the entry as filtered with its icon read from assets. getCount and getResource index
 * straight into the list, so positions follow the order of the add calls below.
 */
package org.cynefen.slideshow.filter.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

/**
 * 过滤器集合实现了加载集合的函数
 */
public final class FilterList implements ResourceDataSource {

    /**
     * List contains the list of filters in the group.
     */
    private List<FilterInfo> filters = new ArrayList<FilterInfo>();

    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public FilterList(Context context) {
        // The context is stored first because createFilter reads it for every entry added below.
        this.context = context;
        // Index 0 is the NOFILTER entry, and the remaining entries follow in this order.
        this.filters.add(createFilter("ORI", "", GPUFilterType.NOFILTER));
        this.filters.add(createFilter("C1", "filter/Film/Agx100/map.png", GPUFilterType.LOFI));
        this.filters.add(createFilter("C2", "filter/Film/Kuc100.jpg", GPUFilterType.XPRO2));
        this.filters.add(createFilter("C3", "filter/Era/1977.jpg", GPUFilterType.Y1977));
        this.filters.add(createFilter("C4", "filter/Vintage/Weson.jpg", GPUFilterType.EARLYBIRD));
        this.filters.add(createFilter("C5", "filter/Vintage/Lethe.jpg", GPUFilterType.SUTRO));
        this.filters.add(createFilter("C6", "filter/Era/1970.jpg", GPUFilterType.Y1970));
        this.filters.add(createFilter("C7", "filter/Era/1974.jpg", GPUFilterType.Y1975));
        this.filters.add(createFilter("C8", "filter/Classic/Alone.jpg", GPUFilterType.KELVIN));
        this.filters.add(createFilter("C9", "filter/Classic/Passion.jpg", GPUFilterType.HEFE));
        this.filters.add(createFilter("C10", "filter/Classic/Vigour.jpg", GPUFilterType.TOASTER));
        this.filters.add(createFilter("C11", "filter/Classic/Drama.jpg", GPUFilterType.BRANNAN));
        this.filters.add(createFilter("C12", "filter/Classic/Pizazz.jpg", GPUFilterType.NASHVILLE));


        // Several entries share an asset and differ only by filter type; for example, B1, B6, B7
        // and B8 all use Kopan.jpg.
        this.filters.add(createFilter("B1", "filter/BW/Kopan.jpg", GPUFilterType.CHARMES));
        this.filters.add(createFilter("B2", "filter/BW/BWRetro.jpg", GPUFilterType.GINGHAM));
        this.filters.add(createFilter("B3", "filter/BW/Selium.jpg", GPUFilterType.WILLOW));
        this.filters.add(createFilter("B4", "filter/BW/Selium.jpg", GPUFilterType.ASHBY));
        this.filters.add(createFilter("B5", "filter/BW/BWRetro.jpg", GPUFilterType.BWRetro));
        this.filters.add(createFilter("B6", "filter/BW/Kopan.jpg", GPUFilterType.CLARENDON));
        this.filters.add(createFilter("B7", "filter/BW/Kopan.jpg", GPUFilterType.INKWELL));
        this.filters.add(createFilter("B8", "filter/BW/Kopan.jpg", GPUFilterType.DOGPATCH));


        this.filters.add(createFilter("V1", "filter/Classic/Fade.jpg", GPUFilterType.VALENCIA));
        this.filters.add(createFilter("V2", "filter/Classic/Gloss.jpg", GPUFilterType.AMARO));
        this.filters.add(createFilter("V3", "filter/Classic/Pale.jpg", GPUFilterType.WALDEN));
        this.filters.add(createFilter("V4", "filter/Classic/Icy.jpg", GPUFilterType.HUDSON));
        this.filters.add(createFilter("V5", "filter/Classic/Versa.jpg", GPUFilterType.MAYFAIR));
        this.filters.add(createFilter("V6", "filter/Classic/Listless.jpg", GPUFilterType.RISE));
        this.filters.add(createFilter("V7", "filter/Classic/Mild.jpg", GPUFilterType.SIERRA));
    }

    /**
     * 创建滤镜
     *
     * @param name
     * @param resId
     * @param type
     */
    private FilterInfo createFilter(String name, String resId, GPUFilterType type) {
        FilterInfo filter = new FilterInfo();
        // Each entry gets the same context that this list was built with.
        filter.setContext(this.context);
        filter.name = name;
        filter.filterType = type;
        filter.assetName = resId;
        // The entry itself is a filtered resource; its icon is read from assets.
        filter.sourceType = Resource.SourceType.FILTERED;
        filter.setIconSourceType(Resource.SourceType.ASSERT);
        // The label doubles as the subtitle, which is the text the adapter shows under each item.
        filter.subtitle = name;
        // Every entry is marked hidden with order -1; nothing in this list reads these values.
        filter.hidden = true;
        filter.order = -1;
        return filter;
    }

    /**
     * Get the number of filters in the group.
     *
     * @return The number of filters.
     */
    @Override
    public int getCount() {
        // Always 28, since entries are only added in the constructor.
        return filters.size();
    }

    /**
     * Get a filter from the group.
     *
     * @param index
     *            The index of the filter to retrieve.
     *
     * @return The filter.
     */
    @Override
    public Resource getResource(final int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to 27.
        return filters.get(index);
    }
}
