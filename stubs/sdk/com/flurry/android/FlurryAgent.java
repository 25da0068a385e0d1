// Stand-in for the Flurry analytics agent: no analytics service is reached. It logs what it is
// given through android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        log(Log.INFO, "init " + apiKey);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean logEvents) {
        log(Log.DEBUG, "log events " + logEvents);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * The error is always written to the log, whatever setLogEnabled and setLogLevel say, unlike
     * Flurry, which reports it to its service.
     */
    public static void onError(String errorId, String message, Throwable throwable) {
        Log.e(TAG, "onError " + errorId + ": " + message, throwable);
    }

    private static void log(int priority, String message) {
        if (logEnabled && priority >= logLevel) {
            Log.println(priority, TAG, message);
        }
    }
}
