/*
 * Verb factories start a RequestBuilder, build turns it into a RequestCall, and either execute
 * path runs it on the client from getClient. Both paths pass the Response through parse and then
 * call exactly one callback method, so onResponse only ever sees parsed JSON.
 */
package com.syledor.tools.net.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds directory requests on okhttp. A 2xx reply's body reaches the callback parsed as JSON
 * (a JSONObject, or a JSONArray); anything else reaches onError with the call.
 */
public final class OkDirectoryHttpUtils {
    private static OkHttpClient client;

    /**
     * Builds the client on first call and returns that same one afterwards; synchronized keeps two
     * first callers from each creating one.
     */
    public static synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder put() {
        return new RequestBuilder("PUT");
    }

    public static RequestBuilder delete() {
        return new RequestBuilder("DELETE");
    }

    public static final class RequestBuilder {
        private final String method;
        private String url;
        private HashMap<String, String> params;

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Params go into the form in HashMap iteration order, not in the order they were put.
         */
        public RequestCall build() {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            // POST and PUT always send a form, an empty one without params.
            boolean hasBody = method.equals("POST") || method.equals("PUT");
            // okhttp's method() throws if POST or PUT lacks a body or GET carries one, which is
            // why the empty form is still built while GET and DELETE get null.
            return new RequestCall(new Request.Builder().url(url).method(method, hasBody ? form.build() : null).build());
        }
    }

    public static final class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Enqueues the request; the callback runs on the main thread.
         */
        public void execute(OkHttpClient client, final OkDirectoryCallback callback) {
            // Bound to the main looper, so both callbacks leave okhttp's dispatcher thread for the
            // main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    handler.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // Parsing happens off the main thread; a non-2xx status or bad JSON lands
                        // in the catch and becomes onError.
                        final Object result = parse(response);
                        handler.post(() -> callback.onResponse(result));
                    } catch (final Exception e) {
                        handler.post(() -> callback.onError(call, e));
                    }
                }
            });
        }

        /**
         * Runs the request on the calling thread; the callback has run when this returns.
         */
        public void syncExecute(OkHttpClient client, OkDirectoryCallback callback) {
            // Blocks the calling thread for the round trip and calls back on it directly, with no
            // posting.
            Call call = client.newCall(request);
            Object result;
            try {
                result = parse(call.execute());
            } catch (Exception e) {
                callback.onError(call, e);
                return;
            }
            // Outside the try, so an exception thrown by the callback itself reaches the caller
            // instead of also triggering onError.
            callback.onResponse(result);
        }
    }

    private static Object parse(Response response) throws Exception {
        // Closes the response and its body on every path, including the thrown error.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            String body = r.body().string().trim();
            // Trimming lets whitespace before a bracket still pick JSONArray, e.g. " [1,2]"; any
            // other body goes to JSONObject, whose constructor throws on text like hello.
            return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
        }
    }
}
