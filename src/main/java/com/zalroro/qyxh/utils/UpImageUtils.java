/*
 * Uploads local image files as multipart POST requests and reports each result to one listener on
 * the thread that built the object. Single-path uploadImg checks the path, the file and the
 * network, then starts a thread running uploadFileFinal, which sends a result Message back to the
 * handler; the handler then calls the listener. The array form starts every path at once. The
 * limited form starts a few and lets the handler pull the next path after each result. The limited
 * form keeps its batch in uriArr, key and currentPosition, and these are advanced on the handler's
 * thread.
 */
package com.zalroro.qyxh.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Results are delivered through a Handler bound to the constructing thread's Looper, so the
 * constructing thread must have one. A success array is {local path, server url}; a failure array
 * is {local path or "error", message}.
 */
@SuppressLint("HandlerLeak")
public class UpImageUtils {

    private Context context;
    private OnUpResultListener onUpResultListener;
    private String urlStr;
    /**
     * Set only by the limited uploadImg and never cleared. Once a limited batch starts, every
     * later result on this instance, single uploads included, also calls upNextImg.
     */
    private boolean isLimited = false;
    private String[] uriArr = null;
    private String key = null;
    private int currentPosition = -1;
    /**
     * Every listener call and every upNextImg runs on this handler's thread, never on an upload
     * thread, so currentPosition is read and advanced on one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // These codes must match the what values set in uploadFileFinal and uploadImg.
            case 10086:// 成功
                onUpResultListener.success((String[]) msg.obj);// 返回成功的图片路径
                break;
            case 10087:// 失败
                onUpResultListener.failure((String[]) msg.obj);// 返回失败的图片路径
                break;
            default:
                break;
            }
            // In limited mode, every finished upload, whether it succeeded or failed, starts the
            // next path, so the number in flight stays at the limit.
            if (isLimited) {
                limitedUpListener.upNextImg();
            }
        }
    };

    private interface LimitedUpListener {
        public abstract void upNextImg();
    }

    private LimitedUpListener limitedUpListener = new LimitedUpListener() {
        @Override
        public void upNextImg() {
            // currentPosition is the index of the next path to send. Once it reaches the array
            // length, further completions start nothing.
            if (currentPosition < uriArr.length) {
                // The post-increment sends the path at currentPosition and then advances. With 5
                // paths started at 2, three results send paths 2, 3 and 4, and the position then
                // stays at 5.
                uploadImg(uriArr[currentPosition++], key);
            }
        }
    };

    public UpImageUtils(Context context, OnUpResultListener onUpResultListener) {
        this.context = context;
        this.onUpResultListener = onUpResultListener;
        // Base of every upload URL; uploadFileFinal appends the field key to it.
        urlStr = "地址";
    }

    /**
     * Bad input and a missing network are reported through the handler like a failed upload, so
     * a limited upload goes on with the next path. Only real uploads run on a new thread.
     */
    public void uploadImg(final String filePath, final String fileNameKey) {
        if (filePath == null) {
            // There is no path to report, so "error" takes its place in the array.
            handler.obtainMessage(10087, new String[] { "error", "图片路径不能为null" }).sendToTarget();
            return;
        }
        final File file = new File(filePath);
        // The file check comes before the network check, so a missing file is reported as missing
        // even when offline.
        if (!file.exists()) {
            handler.obtainMessage(10087, new String[] { filePath, "图片不存在,可能已被删除" }).sendToTarget();
            return;
        }
        if (!CommonUtils.isNetWorkConnected(context)) {
            handler.obtainMessage(10087, new String[] { filePath, "网络不可用" }).sendToTarget();
        } else {
            // One new thread per file, with no pool. The threads wait on the instance lock of
            // uploadFileFinal, so N files mean up to N threads waiting at once.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    uploadFileFinal(urlStr, fileNameKey, file, handler);
                }

            }).start();
        }
    }

    /**
     * Starts every upload at once, one thread each. A null entry fails on its own without stopping
     * the rest.
     */
    public void uploadImg(String[] filePath, String fileNameKey) {
        if (filePath == null) {
            // Reported straight to the listener on the caller's thread, not through the handler,
            // so it never triggers upNextImg.
            onUpResultListener.failure(new String[] { "error", "图片数组不能为null" });
            return;
        }
        // An empty array starts nothing and produces no callback.
        for (int i = 0; i < filePath.length; i++) {
            String path = filePath[i];
            uploadImg(path, fileNameKey);
        }
    }

    /**
     * Starts the first limit paths, capped at the array length, and each completion starts the
     * next. For example, 5 paths with limit 2 start paths 0 and 1 and set currentPosition to 2,
     * so the first completion sends path 2.
     */
    public void uploadImg(String[] filePath, String fileNameKey, int limit) {
        if (filePath == null) {
            onUpResultListener.failure(new String[] { "error", "图片数组不能为null" });
            return;
        }
        if (limit < 1) {
            onUpResultListener.failure(new String[] { "error", "同时上传图片最大个数不能小于1" });
            return;
        }
        // Batch state is set before any upload starts, because every result, even an immediate
        // validation failure, calls upNextImg and reads it. A second limited call on the same
        // instance replaces these fields, and results still arriving from the earlier batch then
        // start paths from the new array.
        key = fileNameKey;
        uriArr = filePath;
        isLimited = true;

        if (limit > uriArr.length) {
            // An empty array makes limit 0, so nothing starts and no callback comes.
            limit = uriArr.length;
        }
        currentPosition = limit;
        for (int i = 0; i < limit; i++) {
            String path = filePath[i];
            uploadImg(path, fileNameKey);
        }
    }

    /**
     * Synchronized on the instance, so uploads started on separate threads still run one request
     * at a time.
     */
    public synchronized void uploadFileFinal(String serviceUrl, String urlkey,
            final File uploadFile, Handler resultHandler) {
        Message message = new Message();
        String end = "\r\n";
        String twoHyphens = "--";
        // The multipart body is --boundary, the disposition line, a blank line, the file bytes,
        // CRLF, then --boundary--. The boundary must equal the one in the Content-Type header.
        String boundary = "*****";
        try {
            // fileNameKey is both appended to the URL and used as the form field name.
            URL url = new URL(serviceUrl + urlkey);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // writeBytes keeps only the low byte of each char, so the key and the file name must
            // be ASCII to arrive as written.
            ds.writeBytes("Content-Disposition: form-data; "
                    +
                    "name=\""
                    + urlkey
                    + "\";filename=\""
                    + uploadFile.getName() +
                    "\""
                    + end);
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(uploadFile.getPath());
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies in 1 KB chunks; read can return fewer bytes than the buffer holds, so only
            // length bytes are written each time.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }

            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();
            ds.close();
            // The request is sent and the status line read here, after the body is complete; this
            // call blocks until the server answers.
            int res = conn.getResponseCode();
            LogUtil.debug("upimage", res + "");
            // Only status 200 leads to reading the body; 500 and every other status become
            // failures with fixed messages.
            if (res == 200) {
                // Sets a JVM-wide property, so it also affects every later HttpURLConnection in
                // the process.
                System.setProperty("http.keepAlive", "false");
                InputStream is = conn.getInputStream();
                StringBuffer b = new StringBuffer();
                int ch;
                // Each byte becomes one char from 0 to 255, so encoding as ISO-8859-1 restores the
                // raw bytes exactly before they are decoded as UTF-8.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                is.close();
                String responseMsg = b.toString();
                String s = new String(responseMsg.getBytes("ISO-8859-1"),
                        "UTF-8");
                // The expected shape is an int code, a data object holding url on success, and a
                // msg string otherwise. getInt throws when code is missing or cannot be read as an
                // int.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                // A positive code means success and data.url is returned. Otherwise the server's
                // msg is passed on.
                if (code > 0) {
                    message.what = 10086;
                    message.obj = new String[] { uploadFile.getPath(),
                            jsonObject.getJSONObject("data").getString("url") };
                    resultHandler.sendMessage(message);
                } else {
                    message.what = 10087;
                    message.obj = new String[] { uploadFile.getPath(),
                            jsonObject.getString("msg") };
                    resultHandler.sendMessage(message);
                }

            } else if (res == 500) {
                message.what = 10087;
                message.obj = new String[] { uploadFile.getPath(), "请求超时" };
                resultHandler.sendMessage(message);
            } else {
                message.what = 10087;
                message.obj = new String[] { uploadFile.getPath(), "错误" };
                resultHandler.sendMessage(message);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Any failure reaches here, including I/O and JSON errors such as a missing code
            // field.
            message.what = 10087;
            // The failure still carries the file path, like every other failure from this method.
            message.obj = new String[] { uploadFile.getPath(), "设置错误" };
            resultHandler.sendMessage(message);
        }

    }

    /**
     * Called on the handler's thread, except for the array and limit checks, which call failure
     * directly on the caller's thread.
     */
    public interface OnUpResultListener {
        public void success(String[] obj);

        public void failure(String[] obj);
    }

}
