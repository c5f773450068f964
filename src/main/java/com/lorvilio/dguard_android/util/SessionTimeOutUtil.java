/*
 * Keeps static session state. updateTimeLeft records the remaining time along with the moment it
 * was set. init stores the activity used for navigation and clears that state. setTimeout opens
 * ServerListActivity_ with the popup flag and the timeout value. init must run before setTimeout,
 * which reads the stored activity.
 */
package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.content.Intent;

import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.Date;

/* Tracks the remaining session time and sends the user back to the server list on timeout */
public class SessionTimeOutUtil {

    /**
     * -1 means no time has been reported since init or class load.
     */
    private static Integer TIMELEFT = -1;
    private static Date LAST_DATE_UPDATE = null;
    private static Activity context;
    public static String TIMEOUT = "TIMEOUT";
    public static String SHOW_POPUP = "SHOW_POPUP";

    public static Servidor server = null;

    public static void updateTimeLeft(Integer timeLeft) {
        SessionTimeOutUtil.TIMELEFT = timeLeft;
        SessionTimeOutUtil.LAST_DATE_UPDATE = new Date();
    }


    public static Integer getTimeLeft() {
        return TIMELEFT;
    }

    public static Date getLastDateUpdate() {
        return LAST_DATE_UPDATE;
    }

    public static void init(Activity activity) {
        context = activity;
        TIMELEFT = -1;
        LAST_DATE_UPDATE = null;
    }

    public synchronized static void setTimeout(Integer timeout) {
        // Does nothing when the stored activity is already finishing.
        if (!context.isFinishing()) {
            Intent i = new Intent(context, ServerListActivity_.class);
            // Reuse an existing server list activity instead of stacking a duplicate on top
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(SHOW_POPUP, true);
            i.putExtra(TIMEOUT, timeout);
            context.startActivity(i);
        }
    }

    public static Servidor getServer() {
        return server;
    }

    public static void setServer(Servidor server) {
        SessionTimeOutUtil.server = server;
    }

}
