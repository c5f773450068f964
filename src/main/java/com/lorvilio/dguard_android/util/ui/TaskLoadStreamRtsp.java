/*
 * Looks up a camera's full RTSP URL on a background thread, stores it on the Camera, and reports
 * the URL or the error to a StatusResponse on the UI thread. RtspPlayer starts it when the camera
 * has no URL yet and cancels it before each new setup, and a cancelled task never reaches
 * onPostExecute.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;

import java.lang.ref.WeakReference;

public class TaskLoadStreamRtsp extends AsyncTask<Camera, Void, String> {

    /**
     * Held weakly so the task does not keep a closed activity alive; get() returns null once the
     * activity has been collected.
     */
    private final WeakReference<Activity> mWeakActivity;
    private StatusResponse mListenerResponse;
    private Exception mError;

    public interface StatusResponse {
        void requestCompleted(String url);
        void requestFailed(String message);
    }

    public TaskLoadStreamRtsp(Activity activity, StatusResponse mRtspPlayer) {
        this.mWeakActivity = new WeakReference<>(activity);
        this.mListenerResponse = mRtspPlayer;
    }

    @Override
    protected String doInBackground(Camera... params) {
        // Only the first camera passed to execute is used.
        Camera camera = params[0];
        String resultUrl = null;
        try {
            ServidorBusiness sBusiness = ServidorBusiness.getCurrentInstance(mWeakActivity.get());
            CameraBusiness mCameraBusiness = new CameraBusiness(sBusiness.getServidor(), mWeakActivity.get());
            resultUrl = mCameraBusiness.getFullRtspStream(mCameraBusiness.getPathStreamRtsp(camera.getId()));
            // Cached on the camera so the next initPlayer for it skips the lookup.
            camera.setStream_rtsp(resultUrl);
        } catch (Exception e) {
            // Reported from onPostExecute, on the UI thread, instead of requestCompleted.
            mError = e;
        }
        return resultUrl;
    }

    @Override
    protected void onPostExecute(String mResult) {
        super.onPostExecute(mResult);
        // The exception's message can be null, so requestFailed may receive null.
        if (mError != null) mListenerResponse.requestFailed(mError.getMessage());
        else mListenerResponse.requestCompleted(mResult);
    }
}
