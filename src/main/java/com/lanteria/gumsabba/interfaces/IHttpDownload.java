/*
 * Callback that reports a downloaded file's full path, its file name and the request code.
 */
package com.lanteria.gumsabba.interfaces;

public interface IHttpDownload {
    public void onDownloadFile(String download_full_path, String download_file_name, int request_code);
}
