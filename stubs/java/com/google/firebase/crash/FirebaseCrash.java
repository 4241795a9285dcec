// Stand-in for Firebase Crash Reporting (not served by any registry here; a crash-reporting service is
// not rebuilt): the members the app calls, writing to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logcat(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    /**
     * Only logs; Firebase Crash Reporting also uploads it as non-fatal.
     */
    public static void report(Throwable error) {
        Log.e(TAG, "report", error);
    }
}
