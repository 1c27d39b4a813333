/*
 * Sends GET, POST, PUT and DELETE requests through OkDirectoryHttpUtils and hands each response to
 * an AjaxCallback, routing every failure to one shared handler. That handler reports the failure
 * to the tracker. If fallback is enabled and the failed URL's origin has a known fallback origin,
 * it replays the same action on the rewritten URL with the same callback; otherwise the callback
 * receives null. All requests of one instance share the fallbackEnabled and redirected fields, and
 * both are read at failure time.
 */
package com.syledor.tools.net.okhttp;

import android.content.Context;

import com.syledor.tapatalkpro.bean.AccountInfo;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tools.net.AjaxCallback;

import java.net.URI;
import java.util.HashMap;

import okhttp3.Call;

public final class OkTkAjaxAction {
    Context appContext;
    boolean fallbackEnabled = false;
    /**
     * Set to true when a fallback retry starts. It picks the tracker event name for later failures
     * and returns to false only when, with fallback enabled, a failed origin has no fallback.
     */
    boolean redirected = false;

    /**
     * Names the request kind, so the error handler knows which method to replay on the fallback
     * URL.
     */
    enum Action {
        GetObject, GetArray, PostObject, PostArray, DeleteObject, PutObject, SyncGetObject
    }

    public OkTkAjaxAction(Context appContext) {
        // Only the application context is kept, so the instance holds no reference to a
        // shorter-lived context passed in.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Tracks the failed request and, when fallback is enabled and a fallback host is known,
     * retries it there; otherwise the callback gets a null result.
     */
    private void onRequestError(final String url, final HashMap<String, String> params, Action action,
                                final AjaxCallback callback, Call call, Exception e) {
        // Any exception while building or sending the tracking event is swallowed, so tracking
        // problems never stop the retry and callback steps below.
        try {
            String method;
            if (call.request().url().toString().contains("api/user/info/")) {
                method = "api/user/info/";
            } else if ("GET".equalsIgnoreCase(call.request().method())) {
                method = call.request().url().toString().replaceAll(".*?\\.com/?(.*?)\\?.*", "$1");
            } else if ("POST".equalsIgnoreCase(call.request().method())) {
                method = call.request().url().toString().replaceAll(".*?\\.com/?(.*?)", "$1");
            } else {
                method = null;
            }
            HashMap<String, String> trackParams = new HashMap<>();
            trackParams.put("host", call.request().url().host());
            if (method != null) {
                trackParams.put("method", method);
            }
            trackParams.put("uid", String.valueOf(AccountInfo.getInstance().getUserId()));
            trackParams.put("username", String.valueOf(AccountInfo.getInstance().getUsername()));
            trackParams.put("reason", e.toString());
            // The event name depends on redirected, which stays true after any started retry until
            // it is reset below.
            if (redirected) {
                TapatalkTracker.getInstance().trackEvent("dev_director_retry_request_error", trackParams,
                        TapatalkTracker.TrackerType.ALL);
            } else {
                TapatalkTracker.getInstance().trackEvent("dev_directory_request_error", trackParams,
                        TapatalkTracker.TrackerType.ALL);
            }
        } catch (Exception ignored) {
        }
        if (fallbackEnabled) {
            HashMap<String, String> fallbackHosts = new HashMap<>();
            fallbackHosts.put("http://apis.example", "https://search.example");
            URI uri = URI.create(url);
            String origin = uri.getScheme() + "://" + uri.getHost();
            String fallbackOrigin = fallbackHosts.get(origin);
            // The fallback origin is not itself a key in the map. A retried request that fails
            // again therefore finds no entry here, resets redirected and ends with a null result,
            // so each failure gets at most one retry.
            if (fallbackOrigin != null) {
                redirected = true;
                final String fallbackUrl = url.replace(origin, fallbackOrigin);
                // Each case returns, so a started retry delivers its own response or null to the
                // callback, and the null result below is skipped.
                switch (action) {
                    case GetObject:
                        getObject(fallbackUrl, callback);
                        return;
                    case GetArray:
                        getArray(fallbackUrl, callback);
                        return;
                    case PostObject:
                        postObject(fallbackUrl, params, callback);
                        return;
                    case PostArray:
                        // PostArray has no public method here, so its retry is built inline.
                        OkDirectoryHttpUtils.post().url(fallbackUrl).params(params).build()
                                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                                    @Override
                                    public void onResponse(Object response) {
                                        if (callback != null) {
                                            callback.onResult(response);
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A failed inline retry goes back through this handler,
                                        // just like failures of the public methods.
                                        onRequestError(fallbackUrl, params, Action.PostArray, callback, call, e);
                                    }
                                });
                        return;
                    case DeleteObject:
                        deleteObject(fallbackUrl, callback);
                        return;
                    case PutObject:
                        putObject(fallbackUrl, callback);
                        return;
                    case SyncGetObject:
                        getObjectSync(fallbackUrl, callback);
                        return;
                    default:
                        break;
                }
            } else {
                redirected = false;
            }
        }
        // Reached when fallback is off or no fallback origin matches; a null callback is ignored.
        if (callback != null) {
            callback.onResult(null);
        }
    }

    public final void getObject(final String url,
                                final AjaxCallback callback) {

        // A success passes the response on, skipping a null callback. A failure hands the call and
        // exception to onRequestError with the original URL, GetObject and null params.
        OkDirectoryHttpUtils.get().url(url).build()
                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, null, Action.GetObject, callback, call, e);
                    }
                });

    }

    public final void postObject(final String url,
                                 final HashMap<String, String> params, final AjaxCallback callback) {

        // The params are kept in the failure callback so that a fallback retry can post the same
        // form fields.
        OkDirectoryHttpUtils.post().url(url).params(params).build()
                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, params, Action.PostObject, callback, call, e);
                    }

                });

    }


    public final void setFallbackEnabled(boolean flag) {
        this.fallbackEnabled = flag;
    }

    public final void getObjectSync(final String url,
                                    final AjaxCallback callback) {

        // Uses syncExecute instead of execute. Failures are tagged SyncGetObject, so a fallback
        // retry also runs through getObjectSync.
        OkDirectoryHttpUtils.get().url(url).build()
                .syncExecute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, null, Action.SyncGetObject, callback, call, e);
                    }
                });

    }

    public final void getArray(final String url,
                               final AjaxCallback callback) {
        // Same as getObject except that failures are tagged GetArray, which maps back to this
        // method on retry.
        OkDirectoryHttpUtils.get().url(url).build()
                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, null, Action.GetArray, callback, call, e);
                    }
                });

    }

    public final void putObject(final String url,
                                final AjaxCallback callback) {
        // Sends a PUT with no params; a failure is replayed through putObject on the fallback URL.
        OkDirectoryHttpUtils.put().url(url).build()
                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, null, Action.PutObject, callback, call, e);
                    }
                });

    }

    public final void deleteObject(final String url,
                                   final AjaxCallback callback) {


        // Sends a DELETE with no params; a failure is replayed through deleteObject on the
        // fallback URL.
        OkDirectoryHttpUtils.delete().url(url).build()
                .execute(OkDirectoryHttpUtils.getClient(appContext), new OkDirectoryCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        onRequestError(url, null, Action.DeleteObject, callback, call, e);
                    }
                });

    }


}
