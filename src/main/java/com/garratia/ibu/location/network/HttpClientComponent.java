/*
 * Sends HTTP requests through Apache HttpClient and returns the response body as a UTF-8 string,
 * using a raw-byte POST, a URL-encoded form POST, two multipart POSTs or a GET. Each public call
 * builds a fresh client with fixed timeouts and stores it and its request in the two fields. It
 * then copies any headers onto the request, executes it, treats any status other than 200 as
 * failure, reads the body fully and calls abort in finally. Because abort shuts down the stored
 * client's connection manager, each client serves one call, and one instance should carry one
 * request at a time. request and get let failures reach the caller, while the other three POSTs
 * print them and return null.
 */
package com.garratia.ibu.location.network;

import android.util.Log;

import com.iss.ua.common.utils.log.LogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * http请求相关组件
 */
public class HttpClientComponent {

    private static final String TAG = "HttpClientComponent";

    /**
     * Connect timeout of 20 * 1000 = 20,000 ms (20 s); the socket read timeout below is 60 * 1000
     * = 60,000 ms (60 s). Both are applied in getHttpClient.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 20 * 1000;
    private static final int HTTP_SOCKET_TIMEOUT = 60 * 1000;

    private static final boolean TEXT_COMPRESSABLE = false;

    /**
     * Every call overwrites both fields, and abort reads them. They are never set back to null, so
     * any later abort acts on the last request made.
     */
    private HttpClient httpClient;
    private HttpRequestBase httpRequest;

    /**
     * Posts xmlBody as its UTF-8 bytes with no form encoding, and returns the response decoded as
     * UTF-8. A null xmlBody fails at getBytes, and a non-200 status throws a RuntimeException
     * carrying the code. Both reach the caller after abort has run.
     */
    public String request(String httpUrl, String xmlBody, HashMap<String, String> headers) throws Exception {
        byte[] bytes;
        String xml;
        httpClient = getHttpClient();
        HttpPost httpPost = new HttpPost(httpUrl);
        httpRequest = httpPost;
        try {
            byte[] compressBytes = xmlBody.getBytes(HTTP.UTF_8);
            ByteArrayEntity httpEntity = new ByteArrayEntity(compressBytes);

            httpPost.setEntity(httpEntity);
            byte[] bytes1 = EntityUtils.toByteArray(httpPost.getEntity());
            byte[] decodeBytes = bytes1;
            xml = new String(decodeBytes, HTTP.UTF_8);

            // A null map sends no extra headers, and setHeader replaces any earlier header of the
            // same name.
            if (headers != null) {
                Iterator iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    httpRequest.setHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new RuntimeException("statusCode=" + statusCode);
            }

            // The body is copied into memory here, inside try, because the abort in finally closes
            // the connection and the stream could not be read afterwards.
            HttpEntity responseEntity = httpResponse.getEntity();
            byte[] bytes2 = EntityUtils.toByteArray(responseEntity);
            bytes = bytes2;

        } catch (Exception e) {
            throw e;
        } finally {
            abort();
        }

        xml = new String(bytes, HTTP.UTF_8);
        Log.i("jun", xml);

        return xml;

    }

    /**
     * 网络请求提交数据（表单方式），失败时返回null
     */
    public String post(String httpUrl, HashMap<String, String> params, HashMap<String, String> headers) throws Exception {
        // Any failure is only printed, including a null params map, an unreachable host or a
        // non-200 status. xml then stays null, so callers must check for null rather than catch an
        // exception.
        String xml = null;
        httpClient = getHttpClient();
        HttpPost httpPost = new HttpPost(httpUrl);
        httpRequest = httpPost;
        try {

            List<NameValuePair> nameValuePairList = new ArrayList<>();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();

                BasicNameValuePair basicNameValuePair = new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue());

                nameValuePairList.add(basicNameValuePair);
            }

            // Encodes the pairs as a UTF-8 URL-encoded form, so {"a": "x y"} becomes a=x+y. Pair
            // order follows HashMap iteration, which is not fixed.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));

            if (headers != null) {
                Iterator iterator1 = headers.entrySet().iterator();
                while (iterator1.hasNext()) {
                    Entry entry = (Entry) iterator1.next();
                    httpRequest.setHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("http响应不成功，响应码为：" + statusCode);
            }

            xml = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            Log.i("jun", xml);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            abort();
        }
        return xml;
    }

    /**
     * 上传文件
     * <p>
     * param中键为img或mediafile的值作为文件路径，以文件形式提交；
     * 所有键值同时以文本形式提交。
     */
    public String postUpLoad(String httpUrl, HashMap<String, String> param, HashMap<String, String> headers) throws Exception {
        // Returns null on any failure, as post does. This includes a path that cannot be opened
        // when the file part is written during execute.
        String str = null;
        httpClient = getHttpClient();
        HttpPost httppost = new HttpPost(httpUrl);
        httpRequest = httppost;
        try {
            MultipartEntity mpEntity = new MultipartEntity(); //文件传输
            for (Entry<String, String> entry : param.entrySet()) {
                // Keys img and mediafile each add a file part read from the path, and then every
                // key, these two included, also gets a text part. So {"img": "/a.jpg", "n": "1"}
                // sends img as a file, img as the text "/a.jpg" and n as "1".
                if ("img".equals(entry.getKey())) {
                    File file = new File(entry.getValue());
                    ContentBody cbFile = new FileBody(file);
                    mpEntity.addPart("img", cbFile);
                }

                if ("mediafile".equals(entry.getKey())) {
                    File file = new File(entry.getValue());
                    ContentBody cbFile = new FileBody(file);
                    mpEntity.addPart("mediafile", cbFile);
                }
                mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
            }


            if (headers != null) {
                Iterator iterator1 = headers.entrySet().iterator();
                while (iterator1.hasNext()) {
                    Entry entry = (Entry) iterator1.next();
                    httpRequest.setHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }

            httppost.setEntity(mpEntity);
            System.out.println("executing request " + httppost.getRequestLine());
            HttpResponse httpResponse = httpClient.execute(httppost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("http响应不成功，响应码为：" + statusCode);
            }

            str = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            abort();
        }
        // String.valueOf turns a null result into the text "null", since Android's Log rejects a
        // null message.
        Log.i("jun", String.valueOf(str));
        return str;
    }


    public String postAllUpLoad(String httpUrl, MultipartEntity mpEntity, HashMap<String, String> param, HashMap<String, String> headers) throws Exception {
        // Adds each param as a UTF-8 text part to the caller's own mpEntity, changing that object
        // in place. Reusing the entity therefore repeats those parts. Failures are printed and
        // null is returned, as in post.
        String str = null;
        httpClient = getHttpClient();
        HttpPost httppost = new HttpPost(httpUrl);
        httpRequest = httppost;
        try {
            for (Entry<String, String> entry : param.entrySet()) {
                mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
            }


            if (headers != null) {
                Iterator iterator1 = headers.entrySet().iterator();
                while (iterator1.hasNext()) {
                    Entry entry = (Entry) iterator1.next();
                    httpRequest.setHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }

            httppost.setEntity(mpEntity);
            System.out.println("executing request " + httppost.getRequestLine());
            HttpResponse httpResponse = httpClient.execute(httppost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("http响应不成功，响应码为：" + statusCode);
            }

            str = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            abort();
        }
        Log.i("jun", String.valueOf(str));
        return str;
    }

    /**
     * GET请求，返回响应内容
     */
    public String get(String httpUrl, HashMap<String, String> headers) throws Exception {
        // Headers are set outside try and nothing is caught, so a non-200 status or an I/O error
        // propagates to the caller; finally still runs abort.
        this.httpClient = this.getHttpClient();
        this.httpRequest = new HttpGet(httpUrl);

        if (headers != null) {
            Iterator iterator = headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<String, String> entry = (Entry) iterator.next();
                this.httpRequest.setHeader(entry.getKey(), entry.getValue());
            }
        }

        String xml;
        try {
            LogUtil.i("HttpClientComponent", "get request url=", httpUrl);
            HttpResponse httpResponse = this.httpClient.execute(this.httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new Exception("http响应不成功，响应码为：" + statusCode);
            }

            xml = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            LogUtil.i("HttpClientComponent", "get response url=", httpUrl, "; body=", xml);
        } finally {
            this.abort();
        }

        return xml;
    }

    /**
     * Cancels the stored request, then shuts down the stored client's connection manager. An
     * exception here is logged rather than thrown, so it cannot replace the result or exception of
     * the call in whose finally it runs.
     */
    public void abort() {
        try {
            if (this.httpRequest != null) {
                this.httpRequest.abort();
            }

            if (this.httpClient != null) {
                this.httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            LogUtil.e("HttpClientComponent", e, "关闭http请求发生异常。");
        }

    }

    /**
     * A new client is needed on every call because abort shut down the previous one's connection
     * manager. The timeouts are set through HttpClient's string parameter keys.
     */
    private HttpClient getHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter("http.socket.timeout",
                HTTP_SOCKET_TIMEOUT);
        httpClient.getParams().setIntParameter("http.connection.timeout",
                HTTP_CONNECTION_TIMEOUT);

        return httpClient;
    }

}
