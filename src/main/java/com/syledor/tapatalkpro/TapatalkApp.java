/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it.
 */
package com.syledor.tapatalkpro;

import android.app.Application;

/**
 * The Application that the manifest names; the host creates it.
 */
public class TapatalkApp extends Application {
    private static TapatalkApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TapatalkApp getInstance() {
        return instance;
    }
}
