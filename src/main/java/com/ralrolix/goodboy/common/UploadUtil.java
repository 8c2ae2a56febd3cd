/*
 * Sends a file to the upload host and reports back in one of three ways: an EventBus post, an
 * UploadQiniuView, or an UploadImageView tagged with a slot number. Every public entry point
 * funnels into upload, which builds the key and multipart body, wraps the file part in
 * ProgressBody and enqueues the call on the shared OkHttpClient. OkHttp calls back on its own
 * threads, so every listener call is posted through the main-looper handler. Results for one
 * upload therefore arrive in the order they were posted.
 */
package com.ralrolix.goodboy.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.entities.UploadImageEntity;
import com.ralrolix.goodboy.view.UploadQiniuView;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads a local file to the media store with the form upload: a multipart POST carrying the
 * upload token that TokenGet keeps in App, a unique key and the file. The store answers
 * {"key": ..., "hash": ...}; the file is then served at MEDIA_HOST + key.
 * Every result and every progress step reaches the caller on the main thread.
 */
public class UploadUtil {
    private static final String UPLOAD_HOST = "http://upload.media.example/";
    private static final String MEDIA_HOST = "http://media.example/";
    /**
     * One client serves every upload, so all calls share its connection pool and thread pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * What one upload reports: the file's URL, a failure message, progress as a fraction 0..1.
     */
    private interface UploadListener {
        void onSuccess(String url);

        void onFail(String msg);

        void onProgress(double progress);
    }

    /**
     * Uploads with no callback: the URL is posted on EventBus under the tag "upload1".
     */
    public static void qiniuUpload(File file) {
        upload(file, new UploadListener() {
            @Override
            public void onSuccess(String url) {
                EventBus.getDefault().post(url, "upload1");
            }

            @Override
            public void onFail(String msg) {
                // Failures here are only logged under the "qiniu" tag; no caller is told.
                Log.d("qiniu", msg);
            }

            @Override
            public void onProgress(double progress) {
            }
        });
    }

    public static void qiniuUploadImage(File file, UploadQiniuView view) {
        // Image and video uploads use the same listener, so the view gets the same callbacks for
        // both.
        upload(file, qiniuListener(view));
    }

    public static void qiniuUploadVideo(File file, UploadQiniuView view) {
        upload(file, qiniuListener(view));
    }

    /**
     * Uploads the picture of slot flag; the answer or the failure carries the same slot.
     */
    public static void qiniuUploadImages(final int flag, String localPath, final UploadImageView view) {
        upload(new File(localPath), new UploadListener() {
            @Override
            public void onSuccess(String url) {
                view.successUpload(new UploadImageEntity(flag, url));
            }

            @Override
            public void onFail(String msg) {
                view.failUpload(flag, msg);
            }

            @Override
            public void onProgress(double progress) {
                view.progressUploadQiniu(progress);
            }
        });
    }

    private static UploadListener qiniuListener(final UploadQiniuView view) {
        return new UploadListener() {
            @Override
            public void onSuccess(String url) {
                view.successUploadQiniu(url);
            }

            @Override
            public void onFail(String msg) {
                view.failUploadQiniu(msg);
            }

            @Override
            public void onProgress(double progress) {
                view.progressUploadQiniu(progress);
            }
        };
    }

    private static void upload(File file, final UploadListener listener) {
        // A missing file also fails through the handler, so even this early failure reaches the
        // listener on the main thread, after upload has returned.
        if (file == null || !file.exists()) {
            postFail(listener, "文件不存在");
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The key keeps only the text from the last dot onward: "photo.jpg" gives a random UUID
        // plus ".jpg", "a.tar.gz" keeps ".gz", and a name with no dot gets no extension.
        String key = UUID.randomUUID().toString() + (dot >= 0 ? name.substring(dot) : "");
        // An absent token is sent as an empty field rather than left out, so the host still
        // receives all three parts.
        String token = App.getToken();

        RequestBody fileBody = new ProgressBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), listener);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", name, fileBody)
                .build();
        Request request = new Request.Builder().url(UPLOAD_HOST).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(listener, "上传失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body. An absent body is treated as empty text, which
                // then fails to parse and ends as a generic failure.
                String text = response.body() == null ? "" : response.body().string();
                String key = null;
                String error = "上传失败";
                try {
                    JSONObject json = new JSONObject(text);
                    // Only a 2xx answer can supply the key. On other codes, the host's "error"
                    // field, if present, is added to the message.
                    if (response.isSuccessful()) {
                        key = json.optString("key", null);
                    } else if (json.has("error")) {
                        error = "上传失败：" + json.optString("error");
                    }
                } catch (Exception e) {
                    Log.d("qiniu", "bad answer: " + text);
                }
                // A 2xx answer without a key, unparsable text and any error answer all end here as
                // one failure.
                if (key == null || key.isEmpty()) {
                    postFail(listener, error);
                    return;
                }
                final String url = MEDIA_HOST + key;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(url);
                    }
                });
            }
        });
    }

    private static void postFail(final UploadListener listener, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(msg);
            }
        });
    }

    /**
     * Wraps the file part and reports each whole percent written.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadListener listener;

        ProgressBody(RequestBody body, UploadListener listener) {
            this.body = body;
            this.listener = listener;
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
            // The contentLength of a file body is the file's size, so an empty file reports no
            // progress at all.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are passed on before they are counted, so a failed write reports no
                    // progress for that chunk.
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total <= 0) {
                        return;
                    }
                    // Example: a total of 2,000,000 bytes and a first chunk of 8,192 give percent
                    // 0, which differs from the starting -1, so fraction 0.004096 is posted. The
                    // next post waits until written reaches 20,000, when percent becomes 1.
                    int percent = (int) (written * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final double fraction = written / (double) total;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(fraction);
                            }
                        });
                    }
                }
            });
            // The counting sink is buffered, so the flush is needed to push the last bytes through
            // the counter into the request sink before writeTo returns.
            body.writeTo(counting);
            counting.flush();
        }
    }
}
