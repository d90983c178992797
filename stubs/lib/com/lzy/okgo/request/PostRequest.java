// Small replacement for OkGo's PostRequest, written for this project: only the members the library calls.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Unlike OkGo, which sends a form-encoded body when no file is added and picks each file's MIME
 * type from its name, this stub always posts multipart and types every file as octet-stream.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    public PostRequest(String url) {
        super(url);
    }

    public void execute(Callback<T> callback) {
        callback.onStart(this);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : stringParams.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> param : fileParams.entrySet()) {
            File file = param.getValue();
            body.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag)
                .post(new ProgressRequestBody(body.build(), callback)).build();
        // Callbacks run on OkHttp's worker thread here, whereas OkGo posts onSuccess and onError
        // to the main thread and then calls onFinish, which this stub never does.
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries++ < OkGo.getInstance().getRetryCount()) {
                    call.clone().enqueue(this);
                } else {
                    callback.onError(Response.error(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T converted;
                try (okhttp3.Response raw = response) {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    }
                    converted = callback.convertResponse(raw);
                } catch (Throwable t) {
                    callback.onError(Response.error(t));
                    return;
                }
                callback.onSuccess(Response.success(converted));
            }
        });
    }

    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;

        ProgressRequestBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    Progress progress = new Progress();
                    progress.fraction = (float) written / total;
                    callback.uploadProgress(progress);
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
