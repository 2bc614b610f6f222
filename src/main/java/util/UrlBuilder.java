package util;

import android.net.Uri;

/**
 * Builds a relative URL such as "/restful/v2/peer/abc?appkey=k": a base path, then path segments
 * and query parameters, each encoded. build() may be called again after more parts are added.
 */
public class UrlBuilder {

    private final Uri.Builder builder;

    private UrlBuilder(String path) {
        builder = new Uri.Builder().encodedPath(path);
    }

    public static UrlBuilder of(String path) {
        return new UrlBuilder(path);
    }

    public UrlBuilder segment(String segment) {
        builder.appendPath(segment);
        return this;
    }

    public UrlBuilder param(String key, Object value) {
        builder.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    public String build() {
        return builder.build().toString();
    }
}
