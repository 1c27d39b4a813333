/*
 * Checks NetworkBlockDialog against a network Robolectric reports as BLOCKED: the first check
 * shows the dialog and its positive button dismisses it, a later check passing true shows nothing,
 * and passing false shows it anyway.
 */
package com.syledor.tools.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syledor.tapatalkpro.TapatalkApp;
import com.tapatalk.borobooknet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkBlockDialogTest {

    private void blockNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a wifi NetworkInfo whose detailed state is BLOCKED, which isNetworkBlocked
        // reports as true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.BLOCKED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void blockedNetworkShowsNoticeOnceInTwoDaysUnlessNotCheckingLast() {
        // Confirms Robolectric created TapatalkApp as the application, so the dialog can be tested
        // with a null context.
        assertSame(RuntimeEnvironment.getApplication(), TapatalkApp.getInstance());
        blockNetwork();
        NetworkBlockDialog notice = new NetworkBlockDialog(null);
        notice.checkAndShowBlockDialog(true);
        assertTrue(notice.dialog.isShowing());
        notice.dialog.findViewById(R.id.positive_btn).performClick();
        assertFalse(notice.dialog.isShowing());

        NetworkBlockDialog again = new NetworkBlockDialog(null);
        again.checkAndShowBlockDialog(true);
        // A fresh instance still sees the earlier showing, so that state lives outside the dialog
        // object.
        assertNull(again.dialog);
        again.checkAndShowBlockDialog(false);
        assertTrue(again.dialog.isShowing());
    }

    @Test
    public void openNetworkShowsNothing() {
        NetworkBlockDialog notice = new NetworkBlockDialog(RuntimeEnvironment.getApplication());
        notice.checkAndShowBlockDialog(true);
        // Without a blocked network no dialog is ever created.
        assertNull(notice.dialog);
    }
}
