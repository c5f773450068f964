/*
 * Stand-in for LibVLC's LibVLC (LibVLC is native Android code that cannot load on the JVM): the
 * library instance the players are made from. It holds no native state, so its options do
 * nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
