package com.cynefen.videoeditor.theme.model;

/**
 * Blend description. blendMode and opacityMode default to -100, which marks them as unset.
 * shaderName defaults to "blend_1_1".
 */
public final class ThemeBlend {

    public float[] weights;
    public int[] indices;
    public int layer = -1;
    public int id = -1;
    public int blendMode = -100;
    public String shaderName = "blend_1_1";
    public float[] colors = null;
    public int kind = 0;
    public int startFrame = 0;
    public int endFrame = 0;
    public int opacityMode = -100;
    public int flags = 0;
    public int repeat = 0;
    public float[] startValues = null;
    public float[] endValues = null;
    public int order = 0;
    public float[] extra = null;

}
