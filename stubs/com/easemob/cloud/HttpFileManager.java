// Stand-in for the Easemob chat SDK's HttpFileManager: downloads a chat file with an HTTP GET
// (java.net.HttpURLConnection) to a local file, reporting progress. A remote address that is not
// absolute is taken relative to the storage base.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

    private final String storageUrl;

    public HttpFileManager(Context context, String storageUrl) {
        this.storageUrl = storageUrl;
    }

    /** Runs on the calling thread; the callback is called on it as well. */
    public void downloadFile(String remoteUrl, String localFilePath, Map<String, String> headers, CloudOperationCallback callback) {
        String address = remoteUrl;
        if (!remoteUrl.startsWith("http://") && !remoteUrl.startsWith("https://") && storageUrl != null) {
            address = storageUrl + remoteUrl;
        }
        File localFile = new File(localFilePath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onError("HTTP " + code);
                return;
            }
            File dir = localFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long total = connection.getContentLength();
            long done = 0;
            int reported = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(localFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != reported) {
                            reported = progress;
                            callback.onProgress(progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (reported != 100) {
                callback.onProgress(100);
            }
            callback.onSuccess(localFilePath);
        } catch (IOException e) {
            callback.onError(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
