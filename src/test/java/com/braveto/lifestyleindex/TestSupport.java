/*
 * Helpers shared by the Robolectric tests. They start the shared StandInServer and talk to it over
 * plain HttpURLConnection. They put the app into a signed-in state by writing the preferences the
 * sign-in flow would write. Server-side data goes in as JSON through the upload path. waitFor
 * drives the main looper, so the app's queued callbacks run while a test polls for a result.
 * server() returns the base that each path is appended to, and calling it first ensures the server
 * is up before any helper builds a URL.
 */
package com.braveto.lifestyleindex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer;

/** What the tests share: the stand-in server, its upload and outbox paths, a signed-in user. */
public final class TestSupport {
    /**
     * Seeded from the clock and scaled by 100, so each run starts at a different point. For
     * example, nanoTime ending in 123456 starts at 12345600, and the first newId() gives 12345601.
     * The AtomicLong keeps ids unique across threads.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.nanoTime() % 1000000 * 100);

    private TestSupport() {
    }

    /** A user id no other test has used in this JVM (the stand-in lives as long as the JVM). */
    public static long newId() {
        return NEXT_ID.incrementAndGet();
    }

    public static String server() {
        return StandInServer.startShared();
    }

    /** POSTs a JSON body to the stand-in's upload path (accounts and measurements). */
    public static String upload(String json) throws Exception {
        return http("standin/upload", json);
    }

    /** The last PIN the stand-in sent to an address, or "" when none was sent. */
    public static String lastPin(String to) throws Exception {
        String answer = http("standin/outbox?to=" + java.net.URLEncoder.encode(to, "UTF-8"), null);
        // Takes the digits of the first "pin":"..." pair in the outbox answer; an answer without
        // one gives "".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"pin\":\"(\\d+)\"").matcher(answer);
        return m.find() ? m.group(1) : "";
    }

    /** Uploads a confirmed account and stores the sign-in the way PinVerification does. */
    public static void signIn(long id, String name, String email) throws Exception {
        // Name and email are pasted into the JSON without escaping, so they must not contain
        // quotes or backslashes.
        upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"confirmed\":true,\"tcFlag\":\"1\"}]}");
        AppPreferences.getInstance().setvalue("SEEDORN_UserIDHelo", String.valueOf(id));
        AppPreferences.getInstance().setvalue("user_account", email);
        // Written with commit so that code reading the GDPR file right after sees the flag.
        App.getInstance().getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putBoolean("Accepted", true).commit();
        LoginActivity.setlogin(true, String.valueOf(id), email);
    }

    /** Uploads one measurement for a user at the given time (epoch seconds). */
    public static void measure(long userId, long time, int steps, int mood) throws Exception {
        upload("{\"measurements\":[{\"userId\":" + userId + ",\"time\":" + time + ",\"systolic\":120,"
                + "\"diastolic\":80,\"heartRate\":70,\"breathRate\":15,\"sleepMinutes\":480,\"steps\":"
                + steps + ",\"mood\":" + mood + ",\"energy\":0}]}");
    }

    /** Lets the app ask the stand-in for the index of the measurements uploaded so far. */
    public static void requestIndex() throws Exception {
        // Zeroing the timestamp first makes the wait below detect this request's answer rather
        // than one from an earlier request.
        LifeStylePreferences.getInstance().putLong("com.braveto.last_index_time", 0);
        LifeStyleHelper.requestLifeStyleIndex();
        // Throws instead of returning false so that a missing index fails the test at this call.
        if (!waitFor(() -> LifeStylePreferences.getInstance().getLong("com.braveto.last_index_time", 0) > 0))
            throw new AssertionError("no index came");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give about ten seconds, plus the time the idle runs and
        // the checks take. An exception from the condition ends the wait and propagates.
        for (int i = 0; i < 200; i++) {
            // idle() runs every task already queued on the main looper, such as AsyncTask results
            // and broadcasts, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static String http(String path, String body) throws Exception {
        // Without a body the request is a plain GET. With a body, setDoOutput makes
        // HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // From status 400 upward the body comes on the error stream, and getInputStream would
        // throw there.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    /** The text of the last PIN message the stand-in sent to an address (the SMS / mail body). */
    public static String lastMessage(String to) throws Exception {
        String answer = http("standin/outbox?to=" + java.net.URLEncoder.encode(to, "UTF-8"), null);
        // The capture stops at the next quote character, so the text comes back without its
        // surrounding quotes.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"message\":\"([^\"]*)\"").matcher(answer);
        return m.find() ? m.group(1) : "";
    }

    /** POSTs a JSON body to one of the stand-in's paths as another user's app would, e.g. "lifestyle/accept_reject". */
    public static String post(String path, String json) throws Exception {
        return http(path, json);
    }
}
