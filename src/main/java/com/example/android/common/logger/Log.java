/*
 * Forwards debug lines unchanged to android.util.Log under the caller's tag.
 */
package com.example.android.common.logger;

/**
 * The app's logger: hands each line on to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
