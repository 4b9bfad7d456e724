// Stand-in for an internal Google Play services class of the same name, which cannot be had here
// (the old Play services library that had it is not served). Only the member the app calls.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzagz {
    private zzagz() {
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it to the main looper.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
