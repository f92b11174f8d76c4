package com.taltetro.mystudiolib.httputils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads on one background thread shared by the app.
 */
public class HttpClient {

    private static HttpClient instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * GETs url into filePath. A body shorter or longer than its Content-Length counts as a
     * failure, and a failed download leaves no file behind.
     */
    public void downloadFileAsync(final String url, final String filePath, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
                    }
                    long total = conn.getContentLengthLong();
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int percent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            callback.onProgress(percent);
                        }
                    }
                    out.close();
                    in.close();
                    if (total >= 0 && done != total) {
                        throw new IOException("download incomplete: " + done + " of " + total);
                    }
                    callback.onSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileDownloader.closeQuietly(out);
                    file.delete();
                    callback.onFailure(e);
                } finally {
                    FileDownloader.closeQuietly(out);
                    FileDownloader.closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
