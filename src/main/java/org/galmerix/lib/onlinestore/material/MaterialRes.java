/*
 * Describes one store material item and manages its files on disk. It starts downloads of its
 * content archive and its icon through FileDownloader, unzips the downloaded archive into a folder
 * named by uniqueName under rootFileName, and removes folders recursively. Download refusals are
 * reported through the callback's onError rather than thrown; deletion and decoding errors are
 * printed and swallowed, so callers get no failure signal from them. Online items decode their
 * icon straight from the downloaded file, and other items fall back to Resource.
 */
package org.galmerix.lib.onlinestore.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.galmerix.lib.onlinestore.download.FileDownloader;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.util.ZipExtractor;

/**
 * 通用的素材结构
 */
public final class MaterialRes extends Resource {

    /**
     * Checked by downloadContent, while downloadIcon checks the inherited sourceType instead.
     */
    SourceType contentType;
    String funName;

    /**
     * 该素材文件夹在主工程下的文件路径父文件夹名
     */
    String rootFileName;
    /**
     * 素材基础信息
     */
    String materialJSONInfo;
    String iconUriPath;
    String contentUriPath;
    String contentFilePath;
    String materialUTC;
    String materialID;
    int contentOrder;
    String contentMinVersion;
    String contentHot;
    String uniqueName;
    String groupID;
    String groupName;
    String uniqueGroupName;
    int groupOrder;
    String groupIconUriPath;
    String groupIconFilePath;
    /**
     * 素材下载资源路径
     */
    String downloadPath;

    Object[] extras;

    /**
     * Downloads contentUriPath into downloadPath. It calls onError at once, with no download, when
     * contentType is not ONLINE or no content URI is set.
     */
    public final void downloadContent(FileDownloader.Callback listener) {

        if (this.contentType != SourceType.ONLINE) {
            listener.onError();
            return;
        }

        if (contentUriPath == null) {
            listener.onError();
            return;
        }

        FileDownloader task = new FileDownloader();
        task.listener = listener;
        task.start2(contentUriPath, downloadPath);
    }

    /**
     * Downloads iconUriPath into assetName, the same path getBitmap later decodes from. A null
     * context, a non-ONLINE sourceType or a null icon URI each end in onError without a download.
     */
    public final void downloadIcon(Context contex, FileDownloader.Callback listener) {
        if (contex == null) {
            listener.onError();
            return;
        }

        if (this.sourceType != SourceType.ONLINE) {
            listener.onError();
            return;
        }

        if (iconUriPath == null) {
            listener.onError();
            return;
        }

        FileDownloader task = new FileDownloader();
        task.listener = listener;
        task.start2(iconUriPath, this.assetName);
    }

    /**
     * Unpacks the archive at downloadPath, so it only has something to work on after
     * downloadContent has written that file. For example, rootFileName "materials/a" and
     * uniqueName "x" give the target "materials/a/x/".
     */
    public final void extractContent() {
        ZipExtractor.unzip(downloadPath, rootFileName + "/" + uniqueName + "/");
    }

    /**
     * Removes the whole material folder, including icon and JSONInfo.txt, unlike clearContent.
     */
    public final void deleteRootFile() {

        deletePath(rootFileName);
    }

    public final void deleteDownload() {
        deletePath(downloadPath);
    }

    /**
     * 删除根目录下除 icon 和 JSONInfo.txt 之外的所有内容
     */
    public final void clearContent() {
        try {
            File file = new File(rootFileName);
            // list() gives null when rootFileName is not a readable directory, which the check
            // below treats as nothing to clear.
            String filesList[] = file.list();

            if (filesList != null) {
                for (String name : filesList) {
                    // These two entries survive, and every other child, whether file or folder, is
                    // deleted.
                    if (name.equals("icon")
                            || name.equals("JSONInfo.txt")) {
                        continue;
                    }
                    String path = rootFileName + "/" + name;
                    deletePath(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file or a whole tree. clearDirectory empties a folder first, because File.delete
     * only removes empty directories. For a plain file, clearDirectory returns at once and delete
     * removes the file. Null paths are ignored.
     */
    private void deletePath(String filePath) {
        if (filePath == null)
            return;
        try {
            // empty the directory, then delete it
            clearDirectory(filePath);
            String filePathString = filePath.toString();
            File myFilePath = new File(filePathString);
            myFilePath.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // given a path, remove all the things in the directory and sub-directory
    private boolean clearDirectory(String filePath) {
        // Becomes true only when at least one subdirectory was found; deleting plain files leaves
        // it false.
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String tempList[] = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the path already ends with one, so "a/" plus "b"
            // gives "a/b".
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList[i]);
            } else {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // delete sub-directory
                clearDirectory(filePath + "/" + tempList[i]);

                deletePath(filePath + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Online resources are decoded from the downloaded icon file.
     */
    @Override
    public final Bitmap getBitmap() {
        if (assetName == null)
            return null;

        // The existence check runs before the source check, so non-online items also return null
        // when assetName is not an existing file.
        if (!(new File(assetName).exists()))
            return null;

        if (sourceType == SourceType.ONLINE) {
            return decodeBitmapFile(assetName);
        }

        return super.getBitmap();
    }

    private static Bitmap decodeBitmapFile(String path) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes at full size (sample size 1) with RGB_565, which uses two bytes per pixel
            // instead of ARGB_8888's four and drops alpha.
            o.inSampleSize = 1;
            o.inPurgeable = true;
            o.inInputShareable = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeStream returns null when the file is not a decodable image, and that null is
            // what the caller receives.
            bitmap = BitmapFactory.decodeStream(inputStream, null, o);

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    public final boolean hasContentFile() {
        String filePath = this.contentFilePath;
        if (filePath == null)
            return false;

        File file = new File(filePath);
        if (file.isDirectory())
            return true;

        return file.exists();
    }

    @Override
    public final boolean equals(Object o) {
        // Two materials are equal when their uniqueName strings match, whatever their other fields
        // hold. Any other object falls back to Resource's equality.
        if (o instanceof MaterialRes) {
            MaterialRes wbRes = (MaterialRes) o;
            return this.uniqueName.equals(wbRes.uniqueName);
        }

        return super.equals(o);
    }

    @Override
    public final String toString() {
        // Lists every field except downloadPath and extras.
        return "WBMaterialRes [contentType=" + contentType + ", funName="
                + funName + ", rootFileName=" + rootFileName
                + ", materialJSONInfo=" + materialJSONInfo + ", iconUriPath="
                + iconUriPath + ", contentUriPath=" + contentUriPath
                + ", contentFilePath=" + contentFilePath + ", materialUTC="
                + materialUTC + ", materialID=" + materialID
                + ", contentOrder=" + contentOrder + ", contentMinVersion="
                + contentMinVersion + ", contentHot=" + contentHot
                + ", uniqueName=" + uniqueName + ", groupID=" + groupID
                + ", groupName=" + groupName + ", uniqueGroupName="
                + uniqueGroupName + ", groupOrder=" + groupOrder
                + ", groupIconUriPath=" + groupIconUriPath
                + ", groupIconFilePath=" + groupIconFilePath + "]";
    }

}
