/*
 * Opens the private preferences file app_prefs and names one key kept in it, so callers share one
 * file and one key spelling.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs {
    public static final String NETWORK_BLOCK_DIALOG_SHOWN_TIME = "network_block_dialog_shown_time";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}
