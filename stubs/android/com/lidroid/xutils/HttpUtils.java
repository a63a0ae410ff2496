// Stand-in for com.lidroid.xutils.HttpUtils (xUtils 2): send() hands the request on to okhttp,
// with the parameters as a URL-encoded UTF-8 form and the given headers. A 2xx reply goes to
// onSuccess (body and reply headers); any other reply, an I/O error or a bad URL goes to
// onFailure. Both are called on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Returns nothing and never calls onStart; xUtils returns an HttpHandler that can cancel the
     * request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            Request.Builder builder = new Request.Builder().url(url);
            if (params != null) {
                for (String[] param : params.getBodyParams()) {
                    // A null value is sent as an empty one.
                    form.add(param[0], param[1] == null ? "" : param[1]);
                }
                for (String[] header : params.getHeaders()) {
                    builder.addHeader(header[0], header[1]);
                }
            }
            // Always attaches a form body, so okhttp rejects GET and HEAD and they reach onFailure
            // through the catch below; xUtils sends them without a body.
            request = builder.method(method.name(), form.build()).build();
        } catch (IllegalArgumentException e) {
            final HttpException error = new HttpException(e);
            main.post(() -> callBack.onFailure(error, error.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final HttpException error = new HttpException(e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    final HttpException error = new HttpException(response.code() + ": " + response.message());
                    main.post(() -> callBack.onFailure(error, error.getMessage()));
                    return;
                }
                Headers replyHeaders = response.headers();
                Header[] headers = new Header[replyHeaders.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = new BasicHeader(replyHeaders.name(i), replyHeaders.value(i));
                }
                final ResponseInfo<String> info = new ResponseInfo<>(headers, body);
                main.post(() -> callBack.onSuccess(info));
            }
        });
    }
}
