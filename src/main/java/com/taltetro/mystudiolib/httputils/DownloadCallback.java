package com.taltetro.mystudiolib.httputils;

import java.io.File;

/**
 * Reports of HttpClient.downloadFileAsync, called on its worker thread.
 */
public interface DownloadCallback {

    /**
     * progress is a percentage, 0 to 100.
     */
    void onProgress(int progress);

    void onFailure(Exception e);

    void onSuccess(File file);
}
