package com.lorvilio.dguard_android.util.network;

/**
 * A request to the server that failed. The message is already the text the error dialogs show.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
