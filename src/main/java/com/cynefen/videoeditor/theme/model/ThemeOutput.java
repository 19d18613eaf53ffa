/*
 * Output target description; size defaults to 1024 by 1024 with a single row and column, and id
 * and blendMode default to -1 and -100.
 */
package com.cynefen.videoeditor.theme.model;

public final class ThemeOutput {

    public int id = -1;
    public int blendMode = -100;
    public String path = null;
    public String name = null;
    public int width = 1024;
    public int height = 1024;
    public int rows = 1;
    public int columns = 1;
    public int minFilter = 1;
    public int magFilter = 1;

}
