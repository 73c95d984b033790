/*
 * Passes info-level messages to android.util.Log with the same tag and text.
 */
package com.zenmebex.android.util;

/**
 * The app's logging, handed on to android.util.Log.
 */
public class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
