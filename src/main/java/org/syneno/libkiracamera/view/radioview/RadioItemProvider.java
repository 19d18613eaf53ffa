/*
 * Builds a fixed list of three OnlineResource items, each named and backed by a PNG under the
 * assets "radio/" folder. CameraRadioView hands the list as is to CameraRadioAdapter, so its order
 * is the display order.
 */
package org.syneno.libkiracamera.view.radioview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.resource.Resource;

public final class RadioItemProvider {

    List<OnlineResource> items = new ArrayList<>();

    private Context context;

    public RadioItemProvider(Context context) {
        this.context = context;

        items.add(createItem("radio_16_9",
                "radio/radio_16_9.png"));
        items.add(createItem("radio_4_3",
                "radio/radio_4_3.png"));
        items.add(createItem("radio_1_1",
                "radio/radio_1_1.png"));
    }

    private OnlineResource createItem(String name, String asset) {
        OnlineResource resource = new OnlineResource();
        resource.setContext(context);
        resource.name = name;
        // ASSERT marks assetName as the place the item's image comes from.
        resource.sourceType = Resource.SourceType.ASSERT;
        resource.assetName = asset;
        return resource;
    }
}
