/*
 * Sends a ZrqRequest as a form-encoded UTF-8 POST and reports the outcome to an HttpCallBack. The
 * address is the one stored under key_server_domain, plus /api/ and the request's method name.
 * post builds the body on the caller's thread, does the network work on a new thread, and posts
 * the result back through a main-looper Handler, so callbacks may touch views. apiVersion and
 * appKey are added to every body, so they must be set before post is called.
 */
package com.tortenix.common.api;

import android.os.Handler;
import android.os.Looper;

import com.tortenix.common.base.ZrqApplication;
import com.wutl.common.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a request to &lt;key_server_domain&gt;/api/&lt;Method&gt; (form-encoded, UTF-8) on a background
 * thread and answers the callback on the main thread.
 */
public class HttpUtil {
    private String apiVersion = "1.0";
    private String appKey = "";

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void post(ZrqRequest request, final HttpCallBack callBack) {
        final String url = ZrqApplication.get("key_server_domain", "http://www.server.example") + "/api/" + request.method;
        final Handler main = new Handler(Looper.getMainLooper());
        final StringBuilder body = new StringBuilder();
        try {
            // Parameters go out in the request's insertion order, an empty key is skipped, and
            // ApiVersion and AppKey always come last.
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                if (e.getKey().length() > 0) {
                    append(body, e.getKey(), e.getValue());
                }
            }
            append(body, "ApiVersion", apiVersion);
            append(body, "AppKey", appKey);
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this exception is not expected here.
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The code stays -1 when the connection fails before a status arrives, and
                // onFailure then gets -1 with the exception message.
                int code = -1;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Error answers are read from the error stream, which may be null; in that
                    // case the text becomes empty.
                    InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
                    text = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    text = String.valueOf(e.getMessage());
                }
                // These are final copies so the main-thread Runnable can capture them.
                final int status = code;
                final String answer = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success; any other code, including -1, goes to
                        // onFailure.
                        if (status == HttpURLConnection.HTTP_OK) {
                            callBack.onSuccess(answer);
                        } else {
                            callBack.onFailure(status, answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static void append(StringBuilder body, String key, String value) throws java.io.UnsupportedEncodingException {
        if (body.length() > 0) {
            body.append('&');
        }
        // Both key and value are URL-encoded and a null value becomes empty: key Name with value 张
        // 三 gives Name=%E5%BC%A0+%E4%B8%89, and a null value gives Name=.
        body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Every chunk is collected before decoding, so a multi-byte character split across two
        // 4096-byte reads is still decoded whole.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
