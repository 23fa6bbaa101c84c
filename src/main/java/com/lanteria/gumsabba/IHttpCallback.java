/*
 * Callback receiving a JSON response string with the request code it was sent under.
 */
package com.lanteria.gumsabba;

public interface IHttpCallback {

	public void onJsonResult_HTTP(String jsonReceiveData, int requestCode);
	
}
