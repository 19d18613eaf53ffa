package org.syneno.libkiracamera.camerautil;

import android.os.CountDownTimer;

/**
 * A one-second countdown of the given length, ticking on the main thread.
 */
public abstract class CountdownTimer extends CountDownTimer {

    public CountdownTimer(long millisInFuture) {
        // Ticks every 1000 ms; millisInFuture is the whole length, e.g. 3000 for three seconds.
        super(millisInFuture, 1000L);
    }
}
