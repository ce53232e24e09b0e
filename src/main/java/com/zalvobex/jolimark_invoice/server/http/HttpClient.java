package com.zalvobex.jolimark_invoice.server.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Runs an HttpRequest with OkHttp: GET on buildQueryUrl(), POST of buildBody() to getUrl(). Each
 * call is tagged with the request's tag, so cancel(tag) stops every queued or running call of
 * that owner; a cancelled call reports nothing. Requests to the app's own API (/prt/...) carry the
 * stored access token in the "AccessToken" header, so the server knows the session. The reply body is parsed as a JSONObject, and every
 * result reaches the callback on the main thread.
 */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HttpCallback callback;

    public HttpClient(HttpCallback callback) {
        this.callback = callback;
    }

    public void execute(final HttpRequest req) {
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().tag(req.getTag());
            if (req.getMethod() == HttpRequest.HttpMethod.POST) {
                builder.url(req.getUrl()).post(new ProgressBody(req.buildBody(), req));
            } else {
                builder.url(req.buildQueryUrl()).get();
            }
            String token = PreferenceStore.getInstance().getString("AccessToken");
            if (!TextUtils.isEmpty(token) && builder.build().url().encodedPath().startsWith("/prt/")) {
                builder.header("AccessToken", token);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) { // a malformed URL
            postFailure(null, req, 0, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(call, req, 0, e.getMessage());
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        postFailure(call, req, response.code(), response.message());
                        return;
                    }
                    final JSONObject json = new JSONObject(text);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onSuccess(req.getCode(), json, req);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    postFailure(call, req, response.code(), e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels the queued and running calls whose request carries this tag.
     */
    public static void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void postFailure(final Call call, final HttpRequest req, final int httpCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call == null || !call.isCanceled()) {
                    callback.onFailure(req.getCode(), httpCode, message, req);
                }
            }
        });
    }

    /**
     * Counts the bytes of a POST body as OkHttp writes them and reports each step to onProgress.
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final HttpRequest req;

        ProgressBody(RequestBody body, HttpRequest req) {
            this.body = body;
            this.req = req;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(req.getCode(), total, current, req);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
