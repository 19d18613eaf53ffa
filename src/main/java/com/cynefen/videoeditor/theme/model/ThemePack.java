/*
 * Holder for a pack of theme configurations plus display data such as title, icon, preview and
 * thumbnail paths; configs is null until assigned, and selectedIndex starts at -1, which is no
 * valid list position.
 */
package com.cynefen.videoeditor.theme.model;

import java.util.List;

public class ThemePack {
    public String title;
    public String description;
    public String author;
    public int columns = 0;
    public int spacing = 16;
    public int rows = 0;
    public int depth = 0;
    public int flags = 0;
    public String icon = null;
    public int sortOrder = 0;
    public int groupId = 0;
    public String category = null;
    public String previewPath = null;
    public String thumbPath = null;
    public int count = 0;
    public int selectedIndex = -1;
    public List<ThemeConfig> configs = null;
    public int revision = 0;

}
