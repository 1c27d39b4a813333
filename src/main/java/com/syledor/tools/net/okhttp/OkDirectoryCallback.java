/*
 * Two-way result callback; OkDirectoryHttpUtils calls exactly one of its methods for each request.
 */
package com.syledor.tools.net.okhttp;

import okhttp3.Call;

/**
 * Receives the reply parsed as JSON, or the error and the call that failed.
 */
public abstract class OkDirectoryCallback {
    public abstract void onResponse(Object response);

    public abstract void onError(Call call, Exception e);
}
