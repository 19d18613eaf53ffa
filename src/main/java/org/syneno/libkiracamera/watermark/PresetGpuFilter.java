package org.syneno.libkiracamera.watermark;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * The preset look of the camera's named filters and the photo editor's "bw" preset: the picture
 * drawn through as it is. A class of its own, so callers can tell it from a plain filter.
 */
public class PresetGpuFilter extends GPUImageFilter {
}
