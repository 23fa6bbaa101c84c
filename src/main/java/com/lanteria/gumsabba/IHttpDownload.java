/*
 * Callback reporting a finished download with its URL, response text and HTTP status code.
 */
package com.lanteria.gumsabba;

public interface IHttpDownload {
	
	public void onDownloadFile(String url, String response, int httpCode);

}
