// Stand-in for com.lidroid.xutils.http.client.HttpRequest (xUtils 2): only its HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
