/*
 * Stand-in for com.google.android.gms.internal.zzir of Google Play services (an obfuscated
 * internal helper class that the app calls directly); the library is not available from the
 * package registries. Only the member the app calls: runOnUiThread(Runnable).
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzir {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private zzir() {
    }

    /** Runs the runnable on the main (UI) thread: it is posted to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
