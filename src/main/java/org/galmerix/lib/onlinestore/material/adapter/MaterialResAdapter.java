/*
 * Serves materials to the resource framework as a ResourceDataSource, giving the list size as the
 * count and its items by index. Callers fill the public list directly.
 */
package org.galmerix.lib.onlinestore.material.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.onlinestore.material.MaterialRes;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

/**
 * 在线素材的adapter
 */
public final class MaterialResAdapter implements ResourceDataSource {

    public List<MaterialRes> materials;
    Context context;

    public MaterialResAdapter(Context context) {
        this.context = context;
        this.materials = new ArrayList<MaterialRes>();
    }

    @Override
    public final int getCount() {
        return this.materials.size();
    }

    @Override
    public final Resource getResource(int i) {
        // An index at or past the end yields null rather than an exception.
        if (this.materials != null && this.materials.size() > i)
            return this.materials.get(i);
        return null;
    }

}
