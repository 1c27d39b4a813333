/*
 * Single-method callback, so callers can pass it as a lambda.
 */
package com.syledor.tools.net;

/**
 * Receives the parsed reply of a request, or null when it failed.
 */
public interface AjaxCallback {
    void onResult(Object result);
}
