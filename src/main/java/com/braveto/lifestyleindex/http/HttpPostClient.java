/*
 * Sends one URL-encoded form by POST over HttpURLConnection and turns every outcome into an
 * HttpServerResponse, so callers never see an exception. postRequest builds the body, writes it
 * with a fixed length, and reads the answer through read only when the status is 2xx. The
 * connection is disconnected in finally, whichever way the method returns.
 */
package com.braveto.lifestyleindex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpPostClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds: 30 s each.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Blocking: posts the values as a UTF-8 form and returns the body. An HTTP status outside 2xx,
     * or a failure to connect or read, gives an error response carrying the cause in excemption.
     */
    public static HttpServerResponse postRequest(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined in the map's iteration order, e.g. {a=1, b=x y} gives "a=1&b=x+y";
            // with HttpTask's LinkedHashMap that is the order the values were added.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                // String.valueOf turns a null value into the text "null" rather than failing.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends this byte count as Content-Length, so it must come from the
            // encoded bytes and not from the string's length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            // Any status outside 200..299 falls through to an error response whose cause reads
            // "HTTP " plus the code, e.g. "HTTP 404".
            boolean ok = code >= 200 && code < 300;
            if (ok)
                return new HttpServerResponse(read(connection.getInputStream()));
            HttpServerResponse response = new HttpServerResponse(true);
            response.excemption = new IOException("HTTP " + code);
            return response;
        } catch (Exception e) {
            HttpServerResponse response = new HttpServerResponse(true);
            response.excemption = e;
            return response;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Copies the stream in 4 KB chunks until end of stream, closes it, and decodes all the bytes
     * at once as UTF-8, so a character split across two chunks still decodes whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
