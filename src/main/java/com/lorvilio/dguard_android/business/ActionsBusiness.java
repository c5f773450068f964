/*
 * Triggers a custom event on the server and reports the outcome in a dialog. invokeAction shows a
 * progress dialog, builds the trigger URL from the server and the event guid, and sends an
 * authenticated GET through OkHttp without waiting for it. The callback runs off the UI thread, so
 * it only maps the reply to a title and message and hands them to openDialog. openDialog moves to
 * the UI thread, closes the progress dialog and shows the result in the dialog held by the shared
 * MiscUtil.mMaterialDialog field.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.view.View;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

public class ActionsBusiness {

    /**
     * Server whose address, path and login this class uses to build and authenticate the request.
     */
    private Servidor server;

    public ActionsBusiness(Servidor server) {
        this.server = server;
    }

    /**
     * The guid must have at least two characters, because its first and last characters are cut
     * off before it is sent.
     */
    public void invokeAction(String guid, final Activity activity) {
        MiscUtil.showProgressDialog(activity.getString(R.string.lbl_action_load), activity);

        HashMap<String, String> params = new HashMap<>();
        // The guid is expected to come wrapped in one character on each side, so "{1234}" is sent
        // as "1234".
        params.put("guid", guid.substring(1, guid.length() - 1));

        String url = NetworkUtils.getUrl(this.server, NetworkUtils.getCgiNameWithServidor(this.server, "customevents/triggercustomevent.cgi"), params);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC keeps the Authorization header out of the log
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient();
        httpClient.interceptors().add(loggingInterceptor);

        // Credentials.basic encodes the server login and password into a Basic Authorization
        // header value.
        String credential = Credentials.basic(this.server.getLogin(), this.server.getSenha());
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", "DGuard-Android")
                .addHeader("Authorization", credential)
                .url(url)
                .build();

        // enqueue returns at once, and OkHttp runs both callbacks on a worker thread, so every
        // outcome goes through openDialog instead of touching views here.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ActionsBusiness.this.openDialog(activity, R.string.lbl_error, R.string.error_server_connection_unavailable);
            }

            @Override
            public void onResponse(final com.squareup.okhttp.Response response) throws IOException {
                // The whole body is read as one string and matched exactly, so "OK" followed by a
                // newline falls into the default branch.
                String responseStr = response.body().string();

                // "OK" shows the running message and "reNoActionsFound" shows the not-found error;
                // any other text, an HTTP error page included, is reported as the server being
                // unavailable.
                switch (responseStr){
                case "OK":
                    ActionsBusiness.this.openDialog(activity, R.string.msg_actions_running_title, R.string.msg_actions_running_description);
                    break;
                case "reNoActionsFound":
                    ActionsBusiness.this.openDialog(activity, R.string.lbl_error, R.string.error_actions_running_notfound);
                    break;
                default:
                    ActionsBusiness.this.openDialog(activity, R.string.lbl_error, R.string.error_server_connection_unavailable);
                    break;
                }
            }
        });

    }

    /**
     * title and message are string resource ids, which are resolved on the UI thread together with
     * the dialog work.
     */
    private void openDialog(final Activity activity, final int title, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiscUtil.dismissProgressDialog();
                // The new dialog is stored in the shared MiscUtil field so that the OK button's
                // listener can reach it and dismiss it.
                MiscUtil.mMaterialDialog = new MaterialDialog(activity)
                        .setTitle(activity.getString(title))
                        .setMessage(activity.getString(message))
                        .setNegativeButton("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MiscUtil.mMaterialDialog.dismiss();
                                    }
                                }
                        );
                MiscUtil.mMaterialDialog.show();
            }
        });
    }
}
