package com.lorvilio.dguard_android.interfaces;

/**
 * Implemented by the activity that hosts the section fragments. ListCameraFragment refuses any
 * other host.
 */
public interface OnFragmentInteractionListener {
}
