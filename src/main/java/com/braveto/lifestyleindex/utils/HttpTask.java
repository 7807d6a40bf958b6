/*
 * Collects form values, then runs one HttpPostClient.postRequest through AsyncTaskHelper and
 * reports to an IHTTP listener. The order of calls is: construct, add the values, optionally set
 * description and print, then exec(). doInBackground reads params on a pool thread, so every add
 * must come before exec().
 */
package com.braveto.lifestyleindex.utils;

import android.os.AsyncTask;

import com.braveto.lifestyleindex.http.HttpPostClient;
import com.braveto.lifestyleindex.http.HttpServerResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One form POST to url with the values added before exec(). The request runs on a background
 * thread; onPreExecute runs on the thread that calls exec(), and onResults on the UI thread with
 * the response or the error.
 */
public class HttpTask extends AsyncTask<Void, Void, HttpServerResponse> {

    public interface IHTTP {
        void onPreExecute();

        void onResults(HttpServerResponse response);
    }

    private final String url;
    private final IHTTP listener;
    /**
     * The LinkedHashMap keeps insertion order, which becomes the order of the posted form. Adding
     * a key twice keeps its first position with the last value.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private String description = "";
    /**
     * When true, the request and its response are written to the log.
     */
    public boolean print;

    public HttpTask(String url, IHTTP listener) {
        this.url = url;
        this.listener = listener;
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void add(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void add(Map<String, String> values) {
        params.putAll(values);
    }

    /**
     * Names the request in the log.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void exec() {
        // An AsyncTask runs only once, and a second exec() on the same object throws
        // IllegalStateException; each request needs a new HttpTask.
        AsyncTaskHelper.execute(this);
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected HttpServerResponse doInBackground(Void... voids) {
        return HttpPostClient.postRequest(url, params);
    }

    @Override
    protected void onPostExecute(HttpServerResponse response) {
        // Logging happens on the UI thread after the answer arrives, so the request line and its
        // response appear next to each other.
        if (print) {
            Logs.v("LifeStyle", description + " " + url + " " + params);
            response.print();
        }
        // The listener is called on error too, and must check hasError() before using response().
        listener.onResults(response);
    }
}
