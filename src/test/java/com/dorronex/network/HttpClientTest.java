/*
 * Checks the Authorization header that HttpClient sends, using a local JDK HttpServer that records
 * each request's path and header and answers every request with an empty code-200 reply. listen
 * points AppConfig at that server's port and clears any saved token. sentHeader makes one GET and
 * returns the recorded path and header.
 */
package com.dorronex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.config.AppConfig;
import com.dorronex.util.AesCrypto;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The Authorization header: the plain prefix, then the AES text of the whole token. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer http;
    private final BlockingQueue<String> headers = new ArrayBlockingQueue<>(4);

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is then read back to build the
        // base URL.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            headers.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"code\":200,\"msg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        AppConfig.Companion.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort());
        UserTokenModel.Companion.clear();
    }

    @After
    public void close() {
        http.stop(0);
        UserTokenModel.Companion.clear();
    }

    private String[] sentHeader() throws InterruptedException {
        HttpClient.getInstance().get("/lots", new ResponseCallbackTest.Recorder<>(String.class));
        String sent = headers.poll(5, TimeUnit.SECONDS);
        // Drains the main looper's queue before the header is checked and before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        String[] pathAndAuth = sent.split(" ", 2);
        // The client is given "/lots" and must send it under the "/v1" prefix.
        assertEquals("/v1/lots", pathAndAuth[0]);
        return pathAndAuth;
    }

    @Test
    public void guestAndLoggedInUserHeaders() throws Exception {
        String guest = sentHeader()[1];
        // With no saved token, the header is the guest prefix followed by the encryption of the
        // whole guest token, prefix included.
        assertTrue(guest.startsWith("system|"));
        assertEquals("system|systemtoken", AesCrypto.decrypt(guest.substring("system|".length())));

        // After a token with id 7 and type "user" is saved, the plain prefix carries the type and
        // id, and the encrypted part is again prefix plus token, "custom|user|7|tok".
        UserTokenModel.Companion.save(new UserTokenModel("tok", 7, "user"));
        String user = sentHeader()[1];
        assertTrue(user.startsWith("custom|user|7|"));
        assertEquals("custom|user|7|tok", AesCrypto.decrypt(user.substring("custom|user|7|".length())));
    }
}
