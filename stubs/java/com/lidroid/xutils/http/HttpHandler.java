/* Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: one request or download of HttpUtils, run on a worker
   thread over java.net; its RequestCallBack calls are posted to the main Looper. cancel() stops it and silences them. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private final String method, url, charset, target;
    private final RequestParams params;
    private final int timeout;
    private final boolean autoResume, autoRename;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    /** target is the file to download into, or null for a request whose result is the reply's text. */
    public HttpHandler(String method, String url, RequestParams params, int timeout, String charset,
                       String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.charset = charset;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) c.disconnect();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        post(() -> callBack.onStart());
        try {
            // Each request or download is tried only once here. The library's HttpUtils can retry
            // a failed request a configured number of times.
            final T result = (T) (target == null ? request() : download());
            post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(() -> callBack.onFailure(error, error.getMessage()));
        }
    }

    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) r.run();
        });
    }

    /** Sends the request; a status of 300 or more (redirects already followed) throws. */
    private HttpURLConnection connect(String range) throws IOException, HttpException {
        HttpURLConnection c = conn = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(method);
        if (range != null) c.setRequestProperty("Range", range);
        HttpEntity body = params == null ? null : params.getEntity();
        if (params != null) {
            for (String[] h : params.getHeaders()) c.addRequestProperty(h[0], h[1]);
        }
        if (body != null && !"GET".equals(method)) {
            c.setDoOutput(true);
            if (c.getRequestProperty("Content-Type") == null && body.getContentType() != null) {
                c.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            OutputStream out = c.getOutputStream();
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
        }
        int code = c.getResponseCode();
        if (code >= 300) throw new HttpException(code, c.getResponseMessage());
        return c;
    }

    private String request() throws IOException, HttpException {
        HttpURLConnection c = connect(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(c, out, 0);
        return new String(out.toByteArray(), charset);
    }

    /** With autoResume an existing file is continued from its length; a server that ignores Range sends it whole. */
    private File download() throws IOException, HttpException {
        File file = new File(target);
        long have = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = connect(have > 0 ? "bytes=" + have + "-" : null);
        if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) have = 0;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file, have > 0);
        try {
            copy(c, out, have);
        } finally {
            out.close();
        }
        String disposition = c.getHeaderField("Content-Disposition");
        int at = disposition == null ? -1 : disposition.indexOf("filename=");
        if (autoRename && at >= 0) {
            File named = new File(file.getParentFile(), disposition.substring(at + 9).replace("\"", "").trim());
            if (!named.exists() && file.renameTo(named)) return named;
        }
        return file;
    }

    /** Copies the reply's body after done bytes already had, posting onLoading at most every 200 ms and at the end. */
    private void copy(HttpURLConnection c, OutputStream out, long done) throws IOException {
        long length = c.getContentLengthLong(), total = length < 0 ? -1 : length + done, last = 0, reported = -1;
        byte[] buf = new byte[8192];
        InputStream in = c.getInputStream();
        try {
            for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (System.nanoTime() - last > 200000000L) {
                    last = System.nanoTime();
                    loading(total, reported = done);
                }
            }
        } finally {
            in.close();
        }
        if (reported != done) loading(total < 0 ? done : total, done);
    }

    private void loading(final long total, final long current) {
        // The last argument is always false because this stub reports no upload progress while a
        // request body is sent. The library reports upload progress with that flag set to true.
        post(() -> callBack.onLoading(total, current, false));
    }
}
