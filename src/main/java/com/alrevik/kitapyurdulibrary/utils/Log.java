/*
 * Wraps the platform Log in static methods with the same tag and message arguments.
 */
package com.alrevik.kitapyurdulibrary.utils;

import com.alrevik.kitapyurdulibrary.main.App;

/**
 * Passes messages to android.util.Log only while App.DEBUG is on.
 */
public class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        if (App.DEBUG) {
            // String.valueOf turns a null message into "null", since the platform call rejects
            // null messages.
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (App.DEBUG) {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }
}
