/*
 * Theme description holder; enabled defaults to true and filterType to ThemeFilter, while the
 * output, blend, group, object and shape lists stay null until assigned.
 */
package com.cynefen.videoeditor.theme.model;

import java.util.List;

public class ThemeData {

    public String name = null;
    public String version = null;
    public String filterType = "ThemeFilter";

    public String author = null;
    public boolean enabled = true;

    public List<ThemeOutput> outputs;
    public List<ThemeBlend> blends;
    public List<ThemeGroup> groups;
    public List<Object> objects;
    public List<ThemeShape> shapes;

}
