// Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2): the reply body and its headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {

    public final T result;
    private final Header[] headers;

    public ResponseInfo(Header[] headers, T result) {
        this.headers = headers;
        this.result = result;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
