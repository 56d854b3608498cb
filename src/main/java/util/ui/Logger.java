/*
 * Provides a shared logger whose logLong method writes long messages to Log.i under the tag
 * "Logger", the class's simple name, in pieces of at most 1024 characters.
 */
package util.ui;

import android.util.Log;

/*  Log (利用 Android 补充日志工具) */
public final class Logger {
    public static final Logger INSTANCE = new Logger();
    public static final String TAG = Logger.class.getSimpleName();

    public final void logDebug(String msg) {
    }

    public final void logTagged(String logTag, String msg) {
    }

    public final void logInfo(String msg) {
    }

    public final void logError(String logTag, String msg, Exception e) {
    }

    public final void logWarning(String msg) {
    }

    public final void logTaggedVerbose(String logTag, String msg) {
    }

    public final void logLong(String message) {
        // Each recursive call emits one piece. A 2500-character message is logged as 1024, 1024
        // and 452 characters.
        if (message.length() > 1024) {
            String firstPart = message.substring(0, 1024);
            Log.i(TAG, firstPart);
            String secondPart = message.substring(1024);
            logLong(secondPart);
        } else {
            Log.i(TAG, message);
        }
    }
}
