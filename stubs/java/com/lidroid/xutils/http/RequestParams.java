// Stands in for xUtils 2's com.lidroid.xutils.http.RequestParams: headers, form fields and files of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    public final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    public final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    public final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void addBodyParameter(List<? extends NameValuePair> params) {
        bodyParams.addAll(params);
    }
}
