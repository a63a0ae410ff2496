// Stand-in for com.zhy.http.okhttp.callback.StringCallback (okhttputils 2.6): the reply body as
// a String.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
