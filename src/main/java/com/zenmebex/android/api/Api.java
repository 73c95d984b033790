/*
 * Builds connections to the API by appending a relative path to the base URL from the api_base_url
 * string resource, and reads a whole response body as UTF-8 text. open only creates the
 * connection; nothing is sent until a caller writes, asks for the response code or calls read.
 */
package com.zenmebex.android.api;

import android.content.res.Resources;

import com.zenmebex.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connections to the gathering API, whose base URL is the api_base_url string resource.
 */
public class Api {
    public static HttpURLConnection open(Resources resources, String path) throws IOException {
        return (HttpURLConnection) new URL(resources.getString(R.string.api_base_url) + path).openConnection();
    }

    public static String read(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException on an error status, so callers see HTTP errors as
        // IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
