/*
 * Wraps an OkTkAjaxAction built from the given context and forwards each GET, POST, PUT, DELETE
 * and synchronous GET call to it with the same URL and callback. Only postObject changes its
 * input, turning a map of any values into string values first.
 */
package com.syledor.tools.net;

import android.content.Context;

import com.syledor.tools.net.okhttp.OkTkAjaxAction;

import java.util.HashMap;
import java.util.Map;

public final class AjaxClient {

    private OkTkAjaxAction ajaxAction;

    public AjaxClient(Context appContext) {
        ajaxAction = new OkTkAjaxAction(appContext);
    }

    public final void getObject(String url, final AjaxCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * The map values are converted with toString(), because OkTkAjaxAction
     * takes a HashMap<String, String>.
     * @param url
     * @param params
     * @param callback
     */
    public final void postObject(final String url, HashMap<String, ?> params, final AjaxCallback callback) {
        // A value that is null throws on toString, and the empty catch skips that entry, so {"a":
        // 1, "b": null} sends only "a"="1". A null map sends an empty one.
        HashMap<String, String> strings = new HashMap<String, String>();
        if (params!=null) {
            for (Map.Entry<String, ?> stringEntry : params.entrySet()) {
                try {
                    strings.put(stringEntry.getKey(), stringEntry.getValue().toString());
                } catch (Exception e) {
                }
            }
        }

        ajaxAction.postObject(url, strings, callback);
    }

    public final void setFallbackEnabled(boolean flag) {
        if (ajaxAction != null) {
            ajaxAction.setFallbackEnabled(flag);
        }
    }

    public final void getObjectSync(String url, AjaxCallback callback) {
        ajaxAction.getObjectSync(url, callback);
    }

    /**
     * Takes exactly the same path as getObject.
     */
    public final void fetchObject(String url, AjaxCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    public final void deleteObject(String url, AjaxCallback callback) {
        ajaxAction.deleteObject(url, callback);
    }

    public final void putObject(String url, AjaxCallback callback) {
        ajaxAction.putObject(url, callback);
    }

}
