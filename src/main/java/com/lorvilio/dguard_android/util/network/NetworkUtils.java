package com.lorvilio.dguard_android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request to the surveillance server and to the cloud goes through here.
 */
public class NetworkUtils {

    /**
     * Replies come as "a=b&c=d". Empty entries are dropped, so an empty reply gives no entries.
     */
    public static final Splitter ampersandSplitter = Splitter.on('&').omitEmptyStrings();
    /**
     * Splits only on the first '=', so a value may hold '=' itself.
     */
    public static final Splitter equalSignSplitter = Splitter.on('=').limit(2);

    /**
     * Every reply of the server carries the seconds left in the session; 0 with a 401 means the
     * session has expired.
     */
    private static final String HEADER_TIME_LEFT = "X-Session-Timeleft";

    private static OkHttpClient client = new OkHttpClient();

    public static String executeRequest(Servidor server, Context context, String cgi) throws NetworkException {
        return executeRequest(server, context, cgi, null);
    }

    /**
     * Sends the server's login and the current session cookie, keeps the cookie and the time left
     * the reply brings, and returns the reply body. An expired session also sends the user back
     * to the server list.
     */
    public static String executeRequest(Servidor server, Context context, String cgi, Map<String, String> params) throws NetworkException {
        Request.Builder builder = newRequest(server, getUrl(server, getCgiNameWithServidor(server, cgi), params));
        if (!SessionManager.isEmpty()) {
            builder.addHeader("Cookie", SessionManager.getInstance().getSession());
        }

        Response response = execute(context, builder.build());

        String cookie = response.header("Set-Cookie");
        if (cookie != null) {
            // Only "name=value" goes back in the Cookie header.
            SessionManager.getInstance().setSession(cookie.split(";")[0]);
        }
        String timeLeft = response.header(HEADER_TIME_LEFT);
        if (timeLeft != null) {
            SessionTimeOutUtil.updateTimeLeft(Integer.valueOf(timeLeft));
            if (response.code() == 401 && timeLeft.equals("0")) {
                // The expired cookie is dropped, so the next connection starts a new session.
                SessionManager.reset();
                SessionTimeOutUtil.setTimeout(0);
            }
        }
        return body(context, response);
    }

    /**
     * For replies of the form "key=value&key=value".
     */
    public static HashMap<String, String> executeRequestMap(Servidor server, Context context, String cgi, Map<String, String> params) throws NetworkException {
        HashMap<String, String> map = new HashMap<>();
        for (String entry : ampersandSplitter.split(executeRequest(server, context, cgi, params))) {
            List<String> parts = equalSignSplitter.splitToList(entry);
            map.put(parts.get(0), parts.size() > 1 ? parts.get(1) : "");
        }
        return map;
    }

    /**
     * A redirector is reached on its host alone; any other server on its address and port. The
     * values are percent-encoded, so the URL is already in the form OkHttp gives back for it.
     */
    public static String getUrl(Servidor server, String cgi, Map<String, String> params) {
        String address = server.isRedirecionador() ? server.getHost() : server.getEnderecoIp() + ":" + server.getPorta();
        return "http://" + address + cgi + query(params);
    }

    public static String getCgiNameWithServidor(Servidor server, String cgi) {
        return "/" + cgi;
    }

    /**
     * A cloud server is one whose address is the monuv_host string.
     */
    public static boolean isCloud(Servidor server, Context context) {
        return server != null && server.getEnderecoIp().equals(context.getString(R.string.monuv_host));
    }

    /**
     * The cameras of the cloud account whose login is the server's, each with its live stream
     * URL and the digest the recordings are asked with.
     */
    public static ArrayList<Camera> getCamerasCloud(Servidor server, Context context) throws NetworkException {
        String reply = body(context, execute(context, newRequest(server, context.getString(R.string.monuv_host) + "cameras").build()));

        ArrayList<Camera> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(reply).getJSONArray("DATA");
            for (int i = 0; i < data.length(); i++) {
                JSONObject camera = data.getJSONObject(i);
                list.add(new Camera(camera.optString("id"), camera.optString("name"), camera.optString("url"), camera.optString("digest")));
            }
        } catch (JSONException e) {
            throw new NetworkException(context.getString(R.string.error_server_communication_crash));
        }
        return list;
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The stream path the server gave, on its RTSP port, with its login in the URL.
     */
    public static String getUrlStreamRtsp(Servidor server, String path, Map<String, String> params) {
        return "rtsp://" + Uri.encode(server.getLogin()) + ":" + Uri.encode(server.getSenha()) + "@"
                + server.getEnderecoIp() + ":" + server.getPorta_rtsp() + path + query(params);
    }

    private static String query(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(Uri.encode(e.getKey())).append("=").append(Uri.encode(e.getValue()));
        }
        return query.toString();
    }

    private static Request.Builder newRequest(Servidor server, String url) {
        return new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "DGuard-Android")
                .addHeader("Authorization", Credentials.basic(server.getLogin(), server.getSenha()));
    }

    private static Response execute(Context context, Request request) throws NetworkException {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            throw new NetworkException(context.getString(R.string.error_server_connection_unavailable));
        }
    }

    /**
     * A 401 is a refused login or session; any other HTTP error is a communication failure.
     */
    private static String body(Context context, Response response) throws NetworkException {
        try {
            if (response.code() == 401) {
                response.body().close();
                throw new NetworkException(context.getString(R.string.error_server_access_denied));
            }
            if (!response.isSuccessful()) {
                response.body().close();
                throw new NetworkException(context.getString(R.string.error_server_communication_crash));
            }
            return response.body().string();
        } catch (IOException e) {
            throw new NetworkException(context.getString(R.string.error_server_connection_unavailable));
        }
    }
}
