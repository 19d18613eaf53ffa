package com.cynefen.videoeditor.theme.model;

/**
 * Geometry for one draw call. The defaults describe a four-vertex triangle strip with two
 * coordinates per vertex.
 */
public final class ThemeShape {
    public int index = -1;
    public String drawMode = "TRIANGLE_STRIP";

    public int offset = 0;
    public int vertexCount = 4;
    public int coordsPerVertex = 2;
    public float[] vertices = null;
    public float[] texCoords = null;
    public int stride = 2;
    public int xOffset = 0;
    public int yOffset = 0;
    public int repeat = 1;
}
