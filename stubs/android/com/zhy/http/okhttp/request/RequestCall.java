// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils 2.6): execute() hands the
// request on to okhttp, with the parameters as a URL-encoded UTF-8 form and the given headers.
// A 2xx reply goes to onResponse; any other reply, an I/O error or a bad URL goes to onError.
// Both are called on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    public RequestCall(String url, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(url).post(form.build());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            main.post(() -> callback.onError(null, e, 0));
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    IOException e = new IOException("request failed , reponse's code is : " + response.code());
                    main.post(() -> callback.onError(call, e, 0));
                    return;
                }
                try {
                    String result = response.body().string();
                    main.post(() -> callback.onResponse(result, 0));
                } catch (IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
