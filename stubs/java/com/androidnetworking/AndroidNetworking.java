// Replacement for the networking library the SDK calls (it isn't served): POST requests built the
// same way, sent for real through okhttp3 on a worker thread, the answer or the error reported to
// the listener. Only the calls the SDK makes are here.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    public static synchronized void initialize(Context context) {
        if (client == null)
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static PostRequestBuilder post(String url) {
        initialize(null);
        return new PostRequestBuilder(url);
    }

    public static final class PostRequestBuilder {
        private final String url;
        private final Request.Builder request = new Request.Builder();
        private final java.util.Map<String, String> query = new java.util.LinkedHashMap<>();
        private byte[] body = new byte[0];
        /**
         * The priority is kept but never read, so unlike the library, which queues requests by
         * priority, requests here go out as okhttp's dispatcher takes them.
         */
        private Priority priority = Priority.MEDIUM;

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String name, String value) {
            query.put(name, value);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            body = bytes;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static final class ANRequest {
        private final PostRequestBuilder builder;

        ANRequest(PostRequestBuilder builder) {
            this.builder = builder;
        }

        public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
            Request request;
            try {
                HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
                for (java.util.Map.Entry<String, String> e : builder.query.entrySet())
                    url.addQueryParameter(e.getKey(), e.getValue());
                request = builder.request.url(url.build())
                        .post(RequestBody.create(builder.body, MediaType.get("application/octet-stream"))).build();
            } catch (RuntimeException e) {
                listener.onError(new ANError(0, null, "requestError", e));
                return;
            }
            // The listener is called on okhttp's worker thread, whereas the library by default
            // hands the answer over on the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onError(new ANError(0, null, "connectionError", e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        listener.onResponse(response);
                    } else {
                        String body = response.body() != null ? response.body().string() : null;
                        listener.onError(new ANError(response.code(), body, "responseFromServerError", null));
                    }
                }
            });
        }
    }
}
