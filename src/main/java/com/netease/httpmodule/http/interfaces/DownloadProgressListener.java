/*
 * Receives overall download progress as an int, or a failure with no details.
 */
package com.netease.httpmodule.http.interfaces;

public interface DownloadProgressListener {
    /**
     *  总的进度
     * @param progress
     */
    void onProgress(int progress);

    void onFail();
}
