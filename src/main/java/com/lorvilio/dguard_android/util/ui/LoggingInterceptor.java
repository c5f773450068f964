package com.lorvilio.dguard_android.util.ui;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * Keeps, for each image URL Picasso requests, what the reply said: its Last-Modified (the time of
 * the frame), its Content-Type and, for a text reply, the body. The screens read it from
 * PabloPicasso.responseData by the same URL.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        String contentType = response.header("Content-Type");
        // Picasso's last retry asks the cache only, and OkHttp's 504 then carries no Content-Type,
        // which DataResponse.isText needs: only the server's replies are kept.
        if (contentType == null) {
            return response;
        }
        DataResponse data = new DataResponse();
        data.setLastModified(response.header("Last-Modified"));
        data.setContentType(contentType);

        if (contentType.startsWith("text/")) {
            // The body can be read only once, so the reply goes on with a copy of it.
            String body = response.body().string();
            data.setBodyString(body);
            response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }

        PabloPicasso.responseData.put(request.urlString(), data);
        return response;
    }
}
