/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (ExoPlayer is served by no registry here):
 * reads a URI over HTTP with the given user agent.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory {

    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
        this.mUserAgent = userAgent;
    }

    /**
     * Sends a GET for the URI and throws unless the reply is 2xx. The body is not read.
     */
    public void load(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", mUserAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) throw new IOException("Response code: " + code);
        } finally {
            connection.disconnect();
        }
    }
}
