/*
 * Callback pair that receives either a bare error signal or a response string.
 */
package com.braveto.lifestyleindex.http;

public interface HttpPostListener {
    public void onError();
    public void onSuccess(String response);
}
