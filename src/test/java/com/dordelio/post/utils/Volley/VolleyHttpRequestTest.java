/*
 * Sends form posts through VolleyHttpRequest.stringRequestPost to a local HTTP server, then checks
 * what reaches the server and what comes back to the VolleyHandler. The /ok context records the
 * request method, Content-Type and body in fields, and answers 200 with JSON text holding
 * non-ASCII characters. The /fail context reads and drops the body and answers 500. post waits by
 * idling the main looper so reqSuccess or reqError can run, and returns their arguments in a
 * two-slot array. The first test then decodes the received form body and compares it with the
 * parameters that were sent.
 */
package com.dordelio.post.utils.Volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** VolleyHttpRequest against a local HTTP server: a form POST and its reply, and a server error. */
@RunWith(RobolectricTestRunner.class)
public class VolleyHttpRequestTest {

    private HttpServer server;
    private String base;
    /**
     * Written by the /ok handler on the server's thread and read after post returns; they stay
     * null if no request reached /ok.
     */
    private String receivedBody;
    private String receivedType;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Records the method and the Content-Type header together, for example "POST
                // application/x-www-form-urlencoded; charset=UTF-8", so one comparison checks
                // both.
                receivedType = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type");
                receivedBody = new String(readAll(ex.getRequestBody()), "UTF-8");
                // No charset in the header: the reply must still be read as UTF-8.
                reply(ex, 200, "{\"code\":0,\"message\":\"收到\"}");
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The request body is read out even though it is unused, so the whole request is
                // consumed before the 500 reply goes out.
                readAll(ex.getRequestBody());
                reply(ex, 500, "{\"error\":\"boom\"}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsFormAndHandsReplyToHandler() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "7");
        // The value mixes a space, an ampersand and non-ASCII text, so it comes back intact only
        // if the form body is URL-encoded as UTF-8; an unencoded & would split it into a second
        // pair.
        params.put("content", "吉他 a&b");
        String[] result = post(base + "ok", params);

        assertEquals("{\"code\":0,\"message\":\"收到\"}", result[0]);
        assertNull(result[1]);
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8", receivedType);
        Map<String, String> received = new LinkedHashMap<>();
        for (String pair : receivedBody.split("&")) {
            // A limit of 2 keeps any further '=' inside the value, and URLDecoder turns '+' back
            // into a space.
            String[] kv = pair.split("=", 2);
            received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Map equality ignores insertion order, so this checks the names and values but not the
        // order they were sent in.
        assertEquals(params, received);
    }

    @Test
    public void serverErrorGoesToReqError() throws Exception {
        String[] result = post(base + "fail", new LinkedHashMap<String, String>());

        assertNull(result[0]);
        // reqError's argument is stored with a "reqError " prefix, so this slot is non-null even
        // when the error text is null; the assertion shows only that reqError was called.
        assertNotNull(result[1]);
    }

    /** Posts through VolleyHttpRequest and idles the main looper until the handler is called. */
    private String[] post(String url, Map<String, String> params) throws InterruptedException {
        // Slot 0 gets the reply passed to reqSuccess and slot 1 the prefixed error passed to
        // reqError; both stay null on timeout.
        final String[] result = new String[2];
        VolleyHttpRequest.stringRequestPost(url, params,
                new VolleyHandler<String>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void reqSuccess(String response) {
                        result[0] = response;
                    }

                    @Override
                    public void reqError(String error) {
                        result[1] = "reqError " + error;
                    }
                }, "test");
        // At most 500 rounds of idle-then-sleep, about ten seconds, ending as soon as either
        // callback has filled its slot; idling the main looper runs whatever has been posted to
        // it.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 only at the end of the stream, and each chunk of n bytes is appended as
        // it is read.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // The length is the UTF-8 byte count, not the character count: "收到" is two characters but
        // six bytes.
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the body stream finishes the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
