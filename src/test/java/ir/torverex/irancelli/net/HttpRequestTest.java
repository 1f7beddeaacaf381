/*
 * Sends HttpRequest calls to a MockWebServer and checks what reaches the server and what reaches
 * the callbacks. The irancelli.server property points the requests at the mock, so URLs naming
 * other hosts still land there with their paths. Callbacks run asynchronously and push into a
 * blocking queue that each test polls with a timeout. Success entries are strings or numbers and
 * failures are the ApiException itself, so the type tells which callback ran.
 */
package ir.torverex.irancelli.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.httplistener.ResultCallback;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.netlistener.JsonCallback;
import ir.torverex.irancelli.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Read when the test instance is built, before start() overwrites the property, so stop() can
     * put it back.
     */
    private final String previousServer = System.getProperty("irancelli.server");

    @Before
    public void start() throws Exception {
        server.start();
        // Set after server.start(), since only then does url() carry the port the mock bound.
        System.setProperty("irancelli.server", server.url("/").toString());
    }

    @After
    public void stop() throws Exception {
        // The property is restored before shutdown, so a later test does not inherit this mock's
        // address.
        StubServer.restore("irancelli.server", previousServer);
        server.shutdown();
    }

    /**
     * Success becomes the string "status body"; failure adds the exception unchanged.
     */
    private JsonCallback json() {
        return new JsonCallback() {
            public void onResponse(HttpResponse response, JSONObject body) {
                results.add(response.getStatusCode() + " " + body);
            }

            public void onFailure(ApiException error) {
                results.add(error);
            }
        };
    }

    @Test
    public void requestGoesToTheConfiguredServerWithItsHeadersAndBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"uuid\":\"u\"}"));
        HttpRequest.post("https://api.service.example/irc-v0/device/otpreq").header("gtoken", "g")
                .jsonBody(new JSONObject().put("mobileNo", "09351234567")).build().execute().enqueue(json());

        // 201 still counts as success; the queue waits up to five seconds for the asynchronous
        // reply.
        assertEquals("201 {\"uuid\":\"u\"}", results.poll(5, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        assertEquals("/irc-v0/device/otpreq", request.getPath());
        assertEquals("g", request.getHeader("gtoken"));
        // The JSON body is sent as compact text, and the header arrives as set.
        assertEquals("{\"mobileNo\":\"09351234567\"}", request.getBody().readUtf8());
    }

    @Test
    public void errorStatusesAndBrokenRepliesGoToTheFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(429).setBody("limit"));
        HttpRequest.post("https://api.service.example/x").build().execute().enqueue(json());
        ApiException limited = (ApiException) results.poll(5, TimeUnit.SECONDS);
        // A 429 goes to onFailure, with its status and body kept in the ApiException.
        assertEquals(429, limited.getStatusCode());
        assertEquals("limit", limited.getBody());

        server.enqueue(new MockResponse().setBody("not json"));
        HttpRequest.get("https://api.service.example/x").build().execute().enqueue(json());
        // A 200 whose body is not JSON also fails, and is reported with status 0.
        assertEquals(0, ((ApiException) results.poll(5, TimeUnit.SECONDS)).getStatusCode());
    }

    public static class Info {
        /**
         * Filled from the reply's build field by execute(Class, callback).
         */
        public int build;
    }

    @Test
    public void retriedRequestReadsItsReplyIntoAType() throws Exception {
        // The mock answers in queue order: a dropped connection, then the 421 body, then an empty
        // 273.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("{\"build\":421}"));
        server.enqueue(new MockResponse().setResponseCode(273));
        ResultCallback<Info> callback = new ResultCallback<Info>() {
            public void onResponse(HttpResponse response, Info body) {
                results.add(body == null ? response.getStatusCode() : body.build);
            }

            public void onFailure(ApiException exception) {
                results.add(exception);
            }
        };
        // withRetry makes the dropped first attempt be repeated, so the callback sees the second
        // reply's build 421.
        HttpRequest.get("https://api.updates.example/latest").addQuery("build", "420").build().withRetry()
                .execute(Info.class, callback);
        assertEquals(421, results.poll(5, TimeUnit.SECONDS));
        HttpRequest.get("https://api.updates.example/latest").build().execute(Info.class, callback);
        // Without a body the parsed value is null and the callback records the status; 273 is
        // delivered to onResponse, not onFailure.
        assertEquals(273, results.poll(5, TimeUnit.SECONDS));
        // The first recorded request is the dropped one; the retry repeats the same path with its
        // query.
        server.takeRequest();
        assertEquals("/latest?build=420", server.takeRequest().getPath());
        // No extra delivery: each request is reported exactly once.
        assertNull(results.poll());
    }
}
