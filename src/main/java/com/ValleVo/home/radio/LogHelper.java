/*
 * Writes debug messages to logcat, all under the single tag "Radio".
 */
package com.ValleVo.home.radio;

import android.util.Log;

public class LogHelper {

    public static void log(String message) {
        Log.d("Radio", message);
    }
}
