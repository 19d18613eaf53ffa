/*
 * Plain holder for one theme configuration whose preset defaults stay in place unless assigned;
 * data points to the ThemeData it describes.
 */
package com.cynefen.videoeditor.theme.model;

public final class ThemeConfig {

    public String title = null;
    public int startTime = 0;
    public int maxDuration = 9999999;
    public int maxItems = 1000;

    public String resourcePath = null;
    public int loop = 1;
    public int offset = 0;
    public int index = 0;

    public String configFile = "config.json";
    public ThemeData data;

    public int count = 0;
    public float[] values = null;
    public int mode = 0;

    public int layerIndex = -1;
    public int bufferCount = 0;
    public int endTime = 0;
    public int version = 3;
}
