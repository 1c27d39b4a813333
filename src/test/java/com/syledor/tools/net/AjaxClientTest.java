/*
 * Drives AjaxClient and OkTkAjaxAction against a local HttpServer whose reply depends on the path
 * ending: array gives [1,2], text gives hello, fail gives status 500, others {"ok":true}. The
 * server logs every request into seen, and tracker events are read back from the Robolectric log,
 * so tests check both what was sent and what was tracked.
 */
package com.syledor.tools.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syledor.tapatalkpro.bean.AccountInfo;
import com.syledor.tools.net.okhttp.OkTkAjaxAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AjaxClientTest {
    /**
     * Sentinel so a callback delivering null differs from no callback at all.
     */
    private static final Object NONE = new Object();
    /**
     * Written on the server's thread and read by the test, hence a concurrent list, kept in
     * arrival order.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private AjaxClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; base uses the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = (path.endsWith("array") ? "[1,2]" : path.endsWith("text") ? "hello" : "{\"ok\":true}")
                    .getBytes(StandardCharsets.UTF_8);
            // fail changes only the status and keeps a JSON body, so a null result there comes
            // from the 500 alone.
            exchange.sendResponseHeaders(path.endsWith("fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        client = new AjaxClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts a request and runs the main looper until its callback has run; the result must arrive on the main thread. */
    private Object await(Consumer<AjaxCallback> request) throws InterruptedException {
        // One-element array so the lambda can store the result.
        Object[] result = {NONE};
        request.accept(r -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result[0] = r;
        });
        // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper so results posted
        // from the network thread get delivered.
        for (int i = 0; i < 1000 && result[0] == NONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", result[0] != NONE);
        return result[0];
    }

    private List<String> trackedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapatalkTracker")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void getObjectAndGetArrayDeliverParsedJson() throws Exception {
        JSONObject object = (JSONObject) await(cb -> client.getObject(base + "obj", cb));
        assertTrue(object.getBoolean("ok"));
        JSONObject fetched = (JSONObject) await(cb -> client.fetchObject(base + "obj", cb));
        assertTrue(fetched.getBoolean("ok"));
        OkTkAjaxAction action = new OkTkAjaxAction(RuntimeEnvironment.getApplication());
        JSONArray array = (JSONArray) await(cb -> action.getArray(base + "array", cb));
        assertEquals(2, array.getInt(1));
        // The third request, after two object fetches; GET carries no body, leaving the trailing
        // space.
        assertEquals("GET /array ", seen.get(2));
    }

    @Test
    public void getObjectSyncHasCalledBackWhenItReturns() {
        Object[] result = {NONE};
        // No looper idling: the result must already be set when getObjectSync returns.
        client.getObjectSync(base + "obj", r -> result[0] = r);
        assertTrue(result[0] instanceof JSONObject);
    }

    @Test
    public void postObjectSendsFormAndDropsNullValues() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 7);
        // A null value is expected to be dropped, so only id=7 reaches the form.
        params.put("gone", null);
        assertTrue(await(cb -> client.postObject(base + "post", params, cb)) instanceof JSONObject);
        // Null params should still send a POST, with an empty form.
        await(cb -> client.postObject(base + "post", null, cb));
        assertEquals("POST /post id=7", seen.get(0));
        assertEquals("POST /post ", seen.get(1));
    }

    @Test
    public void failedRequestOrNonJsonGivesNullAndIsTracked() throws Exception {
        // Account values the error event is expected to carry as uid and username.
        AccountInfo.getInstance().setUserId(42);
        AccountInfo.getInstance().setUsername("ann");
        assertNull(await(cb -> client.getObject(base + "fail", cb)));
        assertNull(await(cb -> client.getObject(base + "text", cb)));
        List<String> events = trackedEvents();
        // One event per failure: the 500 and the non-JSON body are both tracked.
        assertEquals(2, events.size());
        String event = events.get(0);
        assertTrue(event, event.startsWith("dev_directory_request_error "));
        // method holds the full request URL; reason is only checked for presence.
        for (String part : new String[] {"host=127.0.0.1", "method=" + base + "fail", "uid=42", "username=ann", "reason="}) {
            assertTrue(event, event.contains(part));
        }
    }

    @Test
    public void deleteAndPutGoOutUnderTheirMethods() throws Exception {
        assertTrue(await(cb -> client.deleteObject(base + "item", cb)) instanceof JSONObject);
        assertTrue(await(cb -> client.putObject(base + "item", cb)) instanceof JSONObject);
        assertEquals("DELETE /item ", seen.get(0));
        assertEquals("PUT /item ", seen.get(1));
    }

    @Test
    public void fallbackRetriesOnceAtTheFallbackOriginOnlyWhenEnabled() throws Exception {
        client.setFallbackEnabled(false);
        // An .example host never resolves, so every attempt fails and only the number of tracked
        // events differs.
        assertNull(await(cb -> client.getObject("http://apis.example/api/x", cb)));
        assertEquals(1, trackedEvents().size());
        client.setFallbackEnabled(true);
        assertNull(await(cb -> client.getObject("http://apis.example/api/x", cb)));
        List<String> events = trackedEvents();
        // Three in total: one from the disabled run, then the original error for apis.example and
        // a retry error naming search.example.
        assertEquals(3, events.size());
        assertTrue(events.get(1), events.get(1).contains("host=apis.example"));
        assertTrue(events.get(2), events.get(2).startsWith("dev_director_retry_request_error "));
        assertTrue(events.get(2), events.get(2).contains("host=search.example"));
    }
}
