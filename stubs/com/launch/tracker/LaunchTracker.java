// Stand-in for the LaunchTracker launch-tracking library (an outside library no registry
// serves): counts launches in its own preferences and logs the count. Nothing else.
package com.launch.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class LaunchTracker {
    private static final String PREFS_NAME = "launch_tracker";
    private static final String KEY_LAUNCHES = "launches";

    private LaunchTracker() {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public static void check(Activity activity) {
        int launches = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_LAUNCHES, 0);
        Log.i("LaunchTracker", "Launches: " + launches);
    }
}
