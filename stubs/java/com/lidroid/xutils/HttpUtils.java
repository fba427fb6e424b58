// Stands in for xUtils 2's com.lidroid.xutils.HttpUtils: sends the request with Apache httpclient/httpmime
// on a background thread and calls the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private int timeout = 15000;
    private int soTimeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        start(method, url, null, null, callBack);
    }

    public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        start(method, url, params, null, callBack);
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        start(HttpMethod.GET, url, null, target, callBack);
    }

    private <T> void start(final HttpMethod method, final String url, final RequestParams params,
                           final String target, final RequestCallBack<T> callBack) {
        final int ct = timeout, st = soTimeout;
        // Each request runs on its own new daemon thread here, with no limit on how many run at
        // once, while xUtils queues requests on a small thread pool.
        Thread t = new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), ct);
                HttpConnectionParams.setSoTimeout(client.getParams(), st);
                try {
                    HttpResponse resp = client.execute(request(method, url, params));
                    int code = resp.getStatusLine().getStatusCode();
                    HttpEntity entity = resp.getEntity();
                    if (code >= 300) {
                        final String reason = resp.getStatusLine().getReasonPhrase();
                        EntityUtils.consumeQuietly(entity);
                        fail(callBack, new HttpException(code + " " + reason, null), reason);
                        return;
                    }
                    final Object result;
                    final long len;
                    if (target == null) {
                        result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                        len = 0;
                    } else {
                        File file = new File(target);
                        if (file.getParentFile() != null) file.getParentFile().mkdirs();
                        len = save(entity, file);
                        result = file;
                    }
                    post(new Runnable() {
                        public void run() {
                            // onLoading is called once here, after the whole file is saved, with
                            // both counts equal, and never for uploads; xUtils calls it repeatedly
                            // while a transfer runs.
                            if (target != null) callBack.onLoading(len, len, false);
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    });
                } catch (Throwable e) {
                    fail(callBack, new HttpException(e.toString(), e), e.getMessage());
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static HttpRequestBase request(HttpMethod method, String url, RequestParams params) throws Exception {
        HttpRequestBase req;
        if (method == HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            if (params != null) post.setEntity(entity(params));
            req = post;
        } else {
            if (params != null && !params.bodyParams.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.bodyParams, "UTF-8");
            }
            req = new HttpGet(url);
        }
        if (params != null) {
            for (NameValuePair h : params.headers) req.addHeader(h.getName(), h.getValue());
        }
        return req;
    }

    private static HttpEntity entity(RequestParams params) throws Exception {
        if (params.fileParams.isEmpty()) return new UrlEncodedFormEntity(params.bodyParams, "UTF-8");
        MultipartEntityBuilder b = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (NameValuePair p : params.bodyParams) b.addTextBody(p.getName(), p.getValue(), text);
        for (Map.Entry<String, File> f : params.fileParams.entrySet()) b.addBinaryBody(f.getKey(), f.getValue());
        return b.build();
    }

    private static long save(HttpEntity entity, File file) throws Exception {
        long n = 0;
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) != -1; n += r) out.write(buf, 0, r);
        } finally {
            out.close();
            in.close();
        }
        return n;
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e, final String msg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
