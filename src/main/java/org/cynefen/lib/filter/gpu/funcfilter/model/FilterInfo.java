/*
 * Fields of a filter folder's info.json, filled by JSON parsing.
 */
package org.cynefen.lib.filter.gpu.funcfilter.model;

public class FilterInfo {
    public String name;
    public String typeName;
    public int minValue;
    public int maxValue;
}
