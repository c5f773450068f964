/*
 * Drives pan-tilt-zoom from a pressed control: a press sends a move for the listener's action and
 * camera, and a release or cancel sends a stop. Each command runs as a background task that looks
 * up the current server when it runs. Every failure is caught and dropped, so the user gets no
 * feedback.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.androidannotations.api.BackgroundExecutor;

class MoveListener implements View.OnTouchListener {
    private PTZBusiness.PTZAction action;
    private Activity context;
    private Camera camera;

    public MoveListener(PTZBusiness.PTZAction action, Activity context, Camera camera){
        this.action = action;
        this.context = context;
        // Keeps the instance returned by Camera.getNormalInstance rather than the camera passed
        // in, and uses it for both move and stop.
        this.camera = Camera.getNormalInstance(camera);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch event, moves included, before the action is checked.
        MiscUtil.makeAnimationImageView(v, context);

        // Touch actions other than down, up and cancel send nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            Servidor server = ServidorBusiness.getCurrentInstance(context).getServidor();
                            PTZBusiness biz = new PTZBusiness(server, context);
                            // Any Throwable from the lookup or the move is caught and ignored.
                            biz.move(action, camera);

                        } catch (final Throwable e) {

                        }
                    }
                });


                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stop is sent with a short delay after the touch is released or cancelled
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {
                    @Override
                    public void execute() {
                        try {
                            Servidor server = ServidorBusiness.getCurrentInstance(context).getServidor();
                            PTZBusiness biz = new PTZBusiness(server, context);
                            // A failed stop is likewise dropped without notice.
                            biz.stop(camera);
                        } catch (final Throwable e) {
                        }
                    }
                });
                break;
        }
        // Returning true for ACTION_DOWN is what makes the platform deliver the later UP or CANCEL
        // that sends the stop.
        return true;
    }


}
