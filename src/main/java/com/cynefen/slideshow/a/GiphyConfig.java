/*
 * Holds Giphy request settings that Gson fills from a JSON asset.
 */
package com.cynefen.slideshow.a;

public class GiphyConfig {
    String apiKey;
    String query;
    String rating;
    String language;
    String format;
    int limit;
}
