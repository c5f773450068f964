/*
 * Process-wide relay that hands a connect request for a server to whichever listener was
 * registered last. There is one lazily created instance. setListenerConnect must run before
 * startConnectServer, since notifyConnectServer calls the listener without a null check.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;

public class ServerConnect {
    private static ServerConnect mInstance;

    private OnConnectServerInterface mListenerConnect;

    private ServerConnect () {

    }

    public static ServerConnect getInstance() {
        if (mInstance == null) {
            mInstance = new ServerConnect();
        }

        return mInstance;
    }

    public void setListenerConnect(OnConnectServerInterface listener){
        this.mListenerConnect = listener;
    }

    public void startConnectServer(String server, Activity context){
        notifyConnectServer(server, context);
    }

    private void notifyConnectServer(String server, Activity context){
        this.mListenerConnect.connectServer(server, context);
    }

    public interface OnConnectServerInterface {
        void connectServer(String server, Activity context);
    }
}
