/*
 * Keeps one process-wide session cookie string and the time it was last set, in a lazily created
 * singleton that reset replaces with an empty one. PabloPicasso reads the session for its Cookie
 * header and, on a 401, calls reset and then reloadSessionToken. reloadSessionToken runs a camera
 * listing off the UI thread and clears PabloPicasso's reloading flag afterwards. isFreshSession
 * tells callers whether the session was set within the last 10 seconds.
 */
package com.lorvilio.dguard_android.util.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import java.util.Date;

public class SessionManager {

    private static SessionManager instance;

    private String session;
    private Date updateSessionDate;

    public static SessionManager getInstance() {
        if (instance == null) reset();
        return instance;
    }

    /**
     * Dropping the instance drops both the session and its timestamp, so isEmpty is true and
     * isFreshSession false until setSession is called again.
     */
    public static void reset() {
        instance = new SessionManager();
    }

    public String getSession() {
        return session;
    }

    public static void reloadSessionToken(final Activity activity) {
        try {
            // PabloPicasso resets the session just before calling this, so on that path the
            // listing always runs.
            if (!SessionManager.isEmpty()) return;
            // The work runs off the UI thread. The reloading flag is cleared whether listAll
            // returns or throws, so that a later 401 can start another reload.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new CameraBusiness(ServidorBusiness.getCurrentInstance(activity)
                                .getServidor(), activity).listAll();
                        PabloPicasso.stopReloading();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PabloPicasso.stopReloading();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling the task itself throws, the flag is still cleared here.
            PabloPicasso.stopReloading();
        }
    }

    public void setSession(String session) {
        // The timestamp is what isFreshSession measures against.
        this.updateSessionDate = new Date();
        this.session = session;
    }

    public static boolean isEmpty() {
        return instance == null || (instance != null && instance.getSession() == null) || (instance != null && instance.getSession() != null && instance.getSession().equals(""));
    }

    public boolean isFreshSession() {
        if(updateSessionDate == null) return false;
        // The elapsed milliseconds are wrapped in a Date only to be read back; integer division
        // truncates, so 9999 ms gives 9 and counts as fresh, while 10000 ms gives 10 and does not.
        Date result = new Date(new Date().getTime() - updateSessionDate.getTime());
        return (result.getTime() / 1000) < 10;
    }
}
