/*
 * Builds one shared Picasso for the app, backed by OkHttp and a fixed pool of 12 threads, that
 * adds the caller's headers plus the session cookie to each image request. On a "401 Access
 * Denied" failure the listener clears SessionManager and starts reloadSessionToken, guarded by a
 * static reloading flag that reloadSessionToken clears when it ends. kill shuts the instance and
 * its pool down and empties responseData, so the next with builds a new one.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PabloPicasso {

    private static Picasso instance;
    private static ExecutorService executor;
    private static int port;

    private static boolean isReloading;

    private PabloPicasso() {
        throw new AssertionError("No instances.");
    }

    public static Picasso with(final Activity context, final Map<String, String> headers) {

        // A client is built on each call, but only the first call's client, headers map and
        // activity go into the Picasso; later calls return the existing instance unchanged.
        OkHttpClient okHttpClient = new OkHttpClient();

        // A 1 second connect timeout makes an unreachable server fail fast, while reads may take
        // up to 60 seconds.
        okHttpClient.setConnectTimeout(1L, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new LoggingInterceptor());
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                if (headers != null) {
                    if (!SessionManager.isEmpty()) {
                        // The cookie is written into the caller's own map, so it is refreshed from
                        // SessionManager on each request and stays in the map between requests.
                        headers.put("Cookie", SessionManager.getInstance().getSession());
                    }
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        // addHeader appends, so a header of the same name already on the request
                        // is kept next to this one.
                        builder.addHeader(e.getKey(), e.getValue());
                    }
                }
                return chain.proceed(builder.build());
            }
        });

        if (instance == null) {
            PabloPicasso.responseData = new HashMap<>();

            instance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(okHttpClient))
                    .loggingEnabled(true)
                    .executor(executor = Executors.newFixedThreadPool(12))
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            if (exception instanceof Downloader.ResponseException) {
                                // Only this exact message starts a reload; any other download
                                // failure is ignored here.
                                if (exception.getMessage().equals("401 Access Denied")) {
                                    if (!isReloading()) {
                                        // A reload starts when the session is older than 10
                                        // seconds or was never set, or was set within 10 seconds
                                        // but is empty; for example a non-empty session set 3
                                        // seconds ago skips the reload, so images already queued
                                        // before a reload finished do not start another one.
                                        if ((SessionManager.getInstance().isFreshSession() && SessionManager.isEmpty()) || !SessionManager.getInstance().isFreshSession()) {
                                            // The flag is set before the reload so further 401s
                                            // skip this block until reloadSessionToken clears it.
                                            PabloPicasso.setReloading();
                                            SessionManager.reset();
                                            SessionManager.reloadSessionToken(context);
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .build();
        }
        return instance;
    }

    /**
     * Replaced rather than cleared, both when with builds the first instance and in kill.
     */
    public static HashMap<String, DataResponse> responseData = new HashMap<String, DataResponse>();

    public static void setReloading() {
        isReloading = true;
    }

    public static void stopReloading() {
        isReloading = false;
    }

    public static boolean isReloading() {
        return isReloading;
    }

    /**
     * Shuts down the shared Picasso and its threads and drops cached responses. The next with()
     * builds a new instance.
     */
    public static void kill(Context context) {
        // Without a built instance kill does nothing.
        if (instance != null) {
            instance.shutdown();
            executor.shutdown();
            instance = null;
            responseData = new HashMap<String, DataResponse>();
        }
    }
}
