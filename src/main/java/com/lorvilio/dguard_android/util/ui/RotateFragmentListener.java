/*
 * A base fragment that requires its activity to implement OnRotateListenerInterface and registers
 * itself as the selected fragment each time it starts. onRotate reloads settings for the activity
 * through ReloaderSettings.
 */
package com.lorvilio.dguard_android.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvilio.dguard_android.util.ReloaderSettings;

public class RotateFragmentListener extends Fragment {

    public interface OnRotateListenerInterface {
        void setSelectedFragment(RotateFragmentListener rotateFragmentListener);
    }

    public OnRotateListenerInterface rotateInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking in onCreate makes a host without the interface fail at creation instead of
        // later in onStart.
        if (getActivity() instanceof OnRotateListenerInterface) {
            rotateInterface = (OnRotateListenerInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement RotateFragmentListener");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the fragment that started last is the selected one.
        rotateInterface.setSelectedFragment(this);
    }

    public void onRotate() {
        ReloaderSettings.reload(getActivity());
    }
}
