package org.galmerix.lib.filter.gpu.util;

/** Rotation of a texture relative to the output. */
public enum Rotation {
    /**
     * Each value picks one coordinate table in TextureRotationUtil.getRotation.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
