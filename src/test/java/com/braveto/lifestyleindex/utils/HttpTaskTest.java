/*
 * Runs a com.sun HttpServer on a free local port and points the base-URL system property at it, so
 * the URLs that Config builds reach it: under /account/ it echoes the method, path, content type
 * and body, and under /lifestyle/ it answers 500 with no body. A listener records the order of the
 * callbacks and the thread of the result, while run() starts the task and idles the main looper
 * until an answer arrives. The property's earlier value is put back after each test.
 */
package com.braveto.lifestyleindex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The form POST every server job goes through, to the addresses Config builds on the base-URL
 * property: its values, its answer and its errors, delivered on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class HttpTaskTest {
    private static final String BASE_URL = "lifestyle.base_url";
    private HttpServer server;
    private String previousBase;
    /**
     * The synchronized list and the volatile result let run() see what the callbacks stored, even
     * if they were written from another thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private volatile HttpServerResponse result;

    private final HttpTask.IHTTP listener = new HttpTask.IHTTP() {
        @Override
        public void onPreExecute() {
            events.add("pre");
        }

        @Override
        public void onResults(HttpServerResponse response) {
            // Records which thread delivered the answer; run() expects "ui".
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "ui" : "background");
            result = response;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the account server echoes what it got; the lifestyle server fails
        server.createContext("/account/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // The echo is "METHOD URI Content-Type", a newline, then the raw body, so one string
            // comparison covers the whole request.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/lifestyle/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Kept so stopServer can put back whatever was set before, or clear the property.
        previousBase = System.getProperty(BASE_URL);
        System.setProperty(BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (previousBase == null)
            System.clearProperty(BASE_URL);
        else
            System.setProperty(BASE_URL, previousBase);
    }

    @Test
    public void postsTheUtf8FormAndDeliversTheAnswerOnTheUiThread() throws Exception {
        HttpTask task = new HttpTask(Config.pin(), listener);
        // The value must arrive percent-encoded as UTF-8: ä becomes %C3%A4, + becomes %2B and @
        // becomes %40, while the long and int values go out as plain digits.
        task.add("email", "ä+b@x.example");
        task.add("limit", 100L);
        task.add("challengeStatus", 2);
        // The pair from HttpHelper.pin lands last in the body, so parameters are sent in the order
        // they were added.
        task.add(HttpHelper.pin("12345"));
        task.print = true;
        task.setDescription("echo");
        HttpServerResponse response = run(task);

        assertFalse(response.hasError());
        assertEquals("POST /account/pin application/x-www-form-urlencoded; charset=UTF-8\n"
                + "email=%C3%A4%2Bb%40x.example&limit=100&challengeStatus=2&pin=12345", response.response());
    }

    @Test
    public void serverErrorsAndRefusedConnectionsComeBackAsErrorsOnTheUiThread() throws Exception {
        HttpServerResponse broken = run(new HttpTask(Config.reset_index(), listener));
        assertTrue(broken.hasError());
        // A failed answer still gives an empty string rather than null, and the log text names the
        // status code.
        assertEquals("", broken.response());
        assertTrue(broken.logText(), broken.logText().contains("500"));

        // the base URL is read at each call
        try (ServerSocket socket = new ServerSocket(0)) {
            // The try block closes the socket before the request is made, so nothing listens on
            // that port and the connection is refused.
            System.setProperty(BASE_URL, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        HttpServerResponse refused = run(new HttpTask(Config.resend_pin(), listener));
        assertTrue(refused.hasError());
        // A refused connection carries its exception in excemption, and the response is still
        // empty.
        assertNotNull(refused.excemption);
        assertEquals("", refused.response());
    }

    /** exec() on the UI thread, then idles it until the answer is delivered (5 s at most). */
    private HttpServerResponse run(HttpTask task) throws InterruptedException {
        // Cleared first, so a result from an earlier call cannot end the wait early.
        result = null;
        events.clear();
        task.exec();
        // 500 rounds of idling plus 10 ms give the five-second limit; idling runs any delivery
        // waiting on the main looper.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result);
        // Exactly "pre" then "ui": the start callback came first and the answer arrived once, on
        // the main thread.
        assertEquals(List.of("pre", "ui"), events);
        return result;
    }
}
