/*
 * Upload callbacks for the total length, bytes written per step, the resulting file URL and an end
 * message.
 */
package com.lanteria.gumsabba.interfaces;

public interface IHttpUpload {
    public void onUploadStarted(long total_length);
    public void onUploadTransferred(int num_written);
    public void onUploadFileUrl(String url);
    public void onUploadEnd(String msg);
}
