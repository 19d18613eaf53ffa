/*
 * Animation description for one layer: start and end values for scale, alpha, rotation, position,
 * blur, tint and speed, plus optional key arrays and frame indices. Every array field is null
 * until assigned, so readers must check for null before use.
 */
package com.cynefen.videoeditor.theme.model;

public final class ThemeLayer {
    public String name = null;
    public int type = 0;
    public int textureIndex = -1;
    public int frameCount = 0;
    public int startFrame = 0;
    public int endFrame = 0;
    public int repeatCount = 1;
    public int loopMode = 0;
    public int delay = 0;
    public int flipMode = 0;
    public float startScale = 0.0f;
    public float startAlpha = 0.0f;
    public float startRotation = 0.0f;
    public float startX = 0.0f;
    public float startY = 0.0f;
    public float endScale = 0.0f;
    public float startBlur = 0.0f;
    public float endBlur = 0.0f;
    /**
     * endAlpha is the only end value that starts at 1.0, against a startAlpha of 0.0.
     */
    public float endAlpha = 1.0f;
    public float endRotation = 0.0f;
    public float duration = 0.1f;
    public float endX = 0.0f;
    public float endY = 0.0f;
    public float startTint = 0.0f;
    public float endTint = 0.0f;
    public float startSpeed = 0.0f;
    public float endSpeed = 0.0f;
    public float volume = 0.0f;
    public float endBlurRange = 0.0f;
    public int inputIndex = 0;
    public int outputIndex = 0;
    public int flags = 0;
    public int[] blendModes;
    /**
     * One inner array per entry; both two-dimensional arrays stay null until assigned.
     */
    public float[][] vertexPositions;
    public float[][] texCoords;
    public float[] timeKeys;
    public float[] sizeKeys;
    public float[] pivotKeys;
    public float[] opacityKeys;
    public float[] colorKeys;
    public float[] scaleKeys;
    public float[] blurKeys;
    public float[] alphaKeys;
    public float[] tintKeys;
    public int[] frameIndices;
    public float[] speedKeys;
    public float[] strengthKeys;
    public float[] offsetXKeys;
    public float[] offsetYKeys;
    public float[] rotationKeys;
    public int[] indexOrder;
    public float[] easeKeys;
    public float[] offsetZKeys;
    public float[] frameKeys;
}
