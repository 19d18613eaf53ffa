/*
 * Base for the sticker kinds. A subclass's loadStickers fills the shared list through
 * createSticker, and readers then use getCount with getSticker, or getResource, which returns the
 * same sticker typed as Resource.
 */
package org.galmerix.lib.sticker.model.source;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.source.ResourceDataSource;

public abstract class StickerSource implements ResourceDataSource {
    @Override
    public final Resource getResource(int index) { return this.getSticker(index); }

    List<OnlineResource> stickers;

    public Context context;

    public StickerSource()
    {
        this.stickers = new ArrayList<OnlineResource>();
    }

    public abstract void loadStickers();


    @Override
    public final int getCount() { return this.stickers.size(); }

    public final OnlineResource getSticker(int index) { return this.stickers.get(index); }

    /**
     * Reads context at call time, so the context must be set first. The icon path goes to
     * assetName, the full image path goes to setUrl, and both the sourceType field and setType get
     * ASSERT.
     */
    protected final OnlineResource createSticker(String name, String icon, String bitmap)
    {
        OnlineResource sticker = new OnlineResource();
        sticker.setContext(this.context);
        sticker.name = name;
        sticker.assetName = icon;
        sticker.sourceType = Resource.SourceType.ASSERT;
        sticker.setUrl(bitmap);
        sticker.setType(Resource.SourceType.ASSERT);
        return sticker;
    }
}
