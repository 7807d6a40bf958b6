/*
 * Holds one request's outcome. HttpPostClient builds it with the package-private body constructor
 * on success, and with the public constructor plus excemption on failure.
 */
package com.braveto.lifestyleindex.http;

import com.braveto.lifestyleindex.utils.Logs;

/**
 * The outcome of one request: the body text the server sent, or an error. response() is never
 * null; it is "" when no body was read.
 */
public class HttpServerResponse {
    private final boolean error;
    /**
     * Starts as "" so that an error response still gives a non-null body.
     */
    private String response = "";
    /**
     * What made the request fail, when it failed with an exception; null otherwise.
     */
    public Exception excemption;

    public HttpServerResponse(boolean error) {
        this.error = error;
    }

    /**
     * A successful answer with its body.
     */
    HttpServerResponse(String response) {
        this(false);
        this.response = response;
    }

    public boolean hasError() {
        return error;
    }

    public String response() {
        return response;
    }

    /**
     * Text for the logs: the body, or the error and its cause.
     */
    public String logText() {
        // An error response whose excemption was never set reads "error null".
        return error ? "error " + excemption : response;
    }

    public void print() {
        Logs.v("LifeStyle", logText());
    }
}
