package org.syneno.libkiracamera.Border.data;

import org.galmerix.lib.resource.Resource;

/**
 * One frame of the frame list: its picture, the frame layout it composes and the height over
 * width ratio of the picture it holds.
 */
public final class BorderItem extends Resource {

    public static final class Kind {
        public static final int DEFAULT = 0;
    }

    public int alpha;
    public int shadowAlpha;
    public int highlightAlpha;
    public int kind;
    public String category;
    public int borderType;
    /**
     * The ratio is height over width: 1.5 for a 2:3 portrait picture.
     */
    public float ratio;
    /** The preview picture and where it is read from. */
    public String previewPath;
    public SourceType previewSource;

    public void setPath(String path) {
        this.previewPath = path;
    }

    public void setSource(SourceType source) {
        this.previewSource = source;
    }
}
