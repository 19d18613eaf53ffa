/*
 * Geometry description whose defaults give a triangle strip of four vertices with two components
 * each, starting at vertex 0; vertices and texCoords stay null until assigned.
 */
package com.cynefen.videoeditor.theme.model;

public final class ThemeShape {
    public int id = -1;
    public String drawMode = "TRIANGLE_STRIP";

    public int first = 0;
    public int count = 4;
    public int componentCount = 2;
    public int vertexSize = 2;
    public int normalized = 0;
    public int lineWidth = 1;
    public float[] vertices = null;
    public float[] texCoords = null;
    public int stride = 2;
    public int xOffset = 0;
    public int yOffset = 0;
    public int repeat = 1;
}
