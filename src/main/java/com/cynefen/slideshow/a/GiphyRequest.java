/*
 * Builds Giphy sticker URLs for trending or search results. buildUrl picks TrendingRequest when
 * the query is empty and SearchRequest otherwise. Both constructors read settings from the
 * gif/giphy_config.json asset and add them as query parameters on one shared GiphyRequest. Builder
 * derives the scheme and host from NetworkHelper.gifServer() and starts the path at /v1/stickers;
 * subclasses append path segments, and build() then joins the scheme, host, path and encoded
 * params. Params live in a HashMap, so a repeated key keeps only its last value and the parameter
 * order in the URL is not fixed.
 */
package com.cynefen.slideshow.a;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cynefen.slideshow.c.NetworkHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GiphyRequest {
    public static final class SearchRequest extends TrendingRequest {

        public SearchRequest(Context context) {
            super(context);

            // drop the "/trending" segment appended by the parent constructor
            request.path = "/v1/stickers";
            // With the reset above, the final path is /v1/stickers/search.
            appendPath("/search");
            // The config is read again here to get a default search term; a later setQuery call
            // replaces q, because addParam overwrites by key.
            GiphyConfig config = loadConfig(context);
            if (config != null) {
                addParam("q", config.query);
            }
        }

        @Override
        public Builder setQuery(String query) {
            return addParam("q", query);
        }
    }

    public static class TrendingRequest extends Builder {

        public TrendingRequest(Context context) {
            super();

            // Gives the path /v1/stickers/trending for this class.
            appendPath("/trending");

            // When the asset cannot be opened, loadConfig returns null and none of the api_key,
            // limit, rating, fmt or lang params are added.
            GiphyConfig config = loadConfig(context);
            if (config != null) {
                addParam("api_key", config.apiKey);
                // limit is a primitive int, so a JSON file without it yields limit=0.
                addParam("limit", String.valueOf(config.limit));
                addParam("rating", config.rating);
                addParam("fmt", config.format);
                addParam("lang", config.language);
            }
        }

        /**
         * Trending ignores the query, so the setQuery call chained in buildUrl changes nothing for
         * this class.
         */
        @Override
        public Builder setQuery(String query) {
            return this;
        }

        /**
         * Joins scheme, host, path and params; values are URL-encoded, so query text with
         * spaces or '&' stays a single parameter value.
         */
        @Override
        public final String build() {
            String url = request.scheme + request.host + request.path;

            if (request.params.size() > 0) {
                url += "?";

                Iterator<String> keys = request.params.keySet().iterator();
                while (keys.hasNext()) {
                    String param = keys.next();
                    url += param;
                    url += "=";
                    url += Uri.encode(request.params.get(param));
                    // The separator goes only between pairs, so the URL never ends in '&'; for
                    // example, {offset=0, q=cat} gives ?offset=0&q=cat or ?q=cat&offset=0,
                    // depending on HashMap order.
                    if (keys.hasNext()) {
                        url += "&";
                    }
                }
            }

            return url;
        }
    }

    public abstract static class Builder {
        final GiphyRequest request;

        Builder() {
            String server = NetworkHelper.gifServer();
            request = new GiphyRequest(server.substring(server.indexOf("://") + 3), "/v1/stickers");
            request.scheme = server.substring(0, server.indexOf("://") + 3);
        }

        public abstract Builder setQuery(String query);

        public final Builder setOffset(int offset) {
            return addParam("offset", String.valueOf(offset));
        }

        public final Builder appendPath(String path) {
            request.path += path;
            return this;
        }

        /**
         * Replaces any earlier value for the same key, so caller values set after construction win
         * over config defaults.
         */
        final Builder addParam(String key, String value) {
            request.params.put(key, value);
            return this;
        }

        public abstract String build();
    }

    final Map<String, String> params = new HashMap<String, String>();
    final String host;

    String scheme = "https://";
    String path = "";

    private GiphyRequest(String host, String path) {
        this.host = host;
        this.path = path;
    }

    /**
     * Parses the asset with Gson and returns null if it cannot be opened or read; the stream is
     * closed in finally on both paths.
     */
    static GiphyConfig loadConfig(Context context) {
        InputStream inputStream = null;
        GiphyConfig config = null;
        try {
            Gson gson = new Gson();
            inputStream = context.getAssets().open("gif/giphy_config.json");
            config = gson.fromJson(new InputStreamReader(inputStream), GiphyConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    /**
     * A null or empty query selects trending; for example, query "cat" with offset 25 yields a
     * search URL carrying q=cat and offset=25 plus the config params.
     */
    public static String buildUrl(Context context, String query, int offset) {
        Builder builder =
                TextUtils.isEmpty(query) ? new TrendingRequest(context) : new SearchRequest(context);
        builder.setQuery(query).setOffset(offset);
        return builder.build();
    }
}
