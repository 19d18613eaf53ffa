package org.galmerix.lib.onlinestore.material;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galmerix.lib.resource.Resource;

/**
 * Backgrounds downloaded from the store: one folder per background under the app's files folder,
 * holding its "icon" and the unpacked content in a folder of its own name.
 */
public final class BgStore {

    public static List<MaterialRes> loadMaterials(Context context, String storeDir) {
        List<MaterialRes> materials = new ArrayList<MaterialRes>();
        File[] dirs = new File(context.getFilesDir(), storeDir).listFiles();
        // listFiles gives null when the folder is missing or unreadable; that yields an empty
        // list.
        if (dirs == null) {
            return materials;
        }
        // Sorted by path so the list order is the same on every call.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            // Plain files in the store folder are ignored.
            if (!dir.isDirectory()) {
                continue;
            }
            MaterialRes material = new MaterialRes();
            material.setContext(context);
            material.name = dir.getName();
            material.uniqueName = dir.getName();
            material.rootFileName = dir.getAbsolutePath();
            // The content sits in a folder named after the background, e.g. online_bg/sea/sea.
            material.contentFilePath = dir.getAbsolutePath() + "/" + dir.getName();
            material.assetName = dir.getAbsolutePath() + "/icon";
            material.sourceType = Resource.SourceType.ONLINE;
            material.contentType = Resource.SourceType.ONLINE;
            materials.add(material);
        }
        return materials;
    }
}
