// Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils 2.6): only post(), the start of a
// form request.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
