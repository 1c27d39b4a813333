/*
 * Reports whether the active network's detailed state is BLOCKED; a missing connectivity service
 * or no active network both count as not blocked and give false.
 */
package com.syledor.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkBlocked(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }
}
