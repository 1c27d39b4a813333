/*
 * Shows a one-button dialog saying the network is blocked, but only while NetworkUtils reports a
 * block. When asked, it shows the dialog no more than once per two days, keeping the last show
 * time in shared preferences.
 */
package com.syledor.tools.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.borobooknet.R;

public final class NetworkBlockDialog {
    private Context context;
    private SharedPreferences prefs;
    public AlertDialog dialog;

    public NetworkBlockDialog(Context context) {
        // A null context falls back to the application context of the app singleton, so later
        // inflation and preference reads still have a context.
        this.context = context == null ? TapatalkApp.getInstance().getApplicationContext() : context;
    }

    public final void checkAndShowBlockDialog(boolean checkLast) {
        prefs = AppPrefs.getPrefs(context);
        // A missing preference reads as 0, so the first checked call always passes the two-day
        // test.
        long lastShowTime = prefs.getLong(AppPrefs.NETWORK_BLOCK_DIALOG_SHOWN_TIME, 0);
        long currentTime = System.currentTimeMillis();

        if (!NetworkUtils.isNetworkBlocked(context)) {
            return;
        }
        // with checkLast, show the dialog at most once every two days
        if (!checkLast || currentTime - lastShowTime > 2 * DateUtils.DAY_IN_MILLIS) {
            try {
                dialog = new AlertDialog.Builder(context).create();
                View v = LayoutInflater.from(context).inflate(R.layout.dialog_network_block, null);
                TtfTypeTextView positiveButton = v.findViewById(R.id.positive_btn);

                dialog.setView(v);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time is saved even when building or showing the dialog threw, and also when
            // checkLast is false, so a later checked call waits two days (172,800,000 ms) from
            // this moment.
            prefs.edit().putLong(AppPrefs.NETWORK_BLOCK_DIALOG_SHOWN_TIME, currentTime).commit();
        }
    }
}
