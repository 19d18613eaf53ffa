package com.cynefen.videoeditor.theme.model;

/**
 * Blend description. blendMode and opacityMode default to -100, which marks them as unset.
 * blendName defaults to "blend_1_1"; inputId and secondInputId -100 mean no input.
 */
public final class ThemeBlend {

    public float[] weights;
    public int[] indices;
    public int layer = -1;
    public int id = -1;
    public int blendMode = -100;
    public String blendName = "blend_1_1";
    public float[] color = null;
    public float[] clearColor;
    public float[] scale;
    public float[] texCoords;
    public float[] maskTexCoords;
    public int[] blendFactors;
    public int inputId = -100;
    public int secondInputId = -100;
    public int aspectMode;
    public int maskMode;
    public int moveWithTransform;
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
