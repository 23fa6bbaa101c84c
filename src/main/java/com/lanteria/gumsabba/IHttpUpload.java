/*
 * Upload progress callbacks: size at start, percentage during transfer, response at end, and the
 * resulting file URL.
 */
package com.lanteria.gumsabba;

public interface IHttpUpload {
	
	public void onUploadStarted(long size);
	
	public void onUploadTransferred(int percentage);
	
	public void onUploadEnd(String response);
	
	public void onUploadFileUrl(String fileUrl);
}
