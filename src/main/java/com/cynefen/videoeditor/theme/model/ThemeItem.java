/*
 * Pairs one layer with a duration, 1000 by default.
 */
package com.cynefen.videoeditor.theme.model;

public final class ThemeItem {
    public ThemeLayer layer;
    public int duration = 1000;
}
