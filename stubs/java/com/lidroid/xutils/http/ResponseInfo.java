// Stands in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the body (String) or downloaded File.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
