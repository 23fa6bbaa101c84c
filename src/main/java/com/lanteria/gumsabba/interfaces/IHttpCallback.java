/*
 * Callback that delivers an HTTP response as a string, with the request code it belongs to.
 */
package com.lanteria.gumsabba.interfaces;

public interface IHttpCallback {
    public void onJsonResult_HTTP(String json, int request_code);
}
