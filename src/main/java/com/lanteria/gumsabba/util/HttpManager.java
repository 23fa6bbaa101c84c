/*
 * Sends JSON POST requests and photo uploads off the main thread and hands each response body,
 * with the caller's request code, to one IHttpCallback. Plain requests and the HttpURLConnection
 * upload run on a shared four-thread pool, and the callback is then invoked on that pool thread.
 * The Retrofit upload is started on an RxJava io thread through UploadFileCallable and reaches the
 * same callback through deliver. Any IOException ends in an empty body, so callers receive ""
 * rather than an error.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IHttpUpload;
import com.lanteria.gumsabba.retrofit.RetrofitClientInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 서버 통신: JSON 문자열을 POST 하고 응답 본문을 onJsonResult_HTTP(body, code) 로 돌려준다 (작업 스레드에서).
 * 실패하면 빈 문자열을 돌려준다. 사진은 multipart "photo" 파트로 올린다.
 */
public class HttpManager {
    /**
     * Shared by all instances, so at most four pooled requests or uploads run at once and later
     * ones queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final int CHUNK = 4096;

    /**
     * Only the application context is kept, so a manager held by a running task does not keep an
     * activity alive.
     */
    private final Context context;
    /**
     * One callback per manager: setting a new one redirects replies still in flight, and while it
     * is null replies are dropped.
     */
    private IHttpCallback callback = null;
    private IHttpUpload uploadListener = null;

    public HttpManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnHttpCallback(IHttpCallback callback) {
        this.callback = callback;
    }

    public void sendRequest(final String url, final String json, final int code) {
        // Both the POST and the delivery run on a pool thread; code is passed back unchanged so
        // one callback can tell replies apart.
        executor.execute(() -> deliver(post(url, json), code));
    }

    // 가입 (https) 요청
    public void sendJoinRequest(String url, String json, int code) {
        // Same path as sendRequest; any https scheme comes only from the url the caller passes.
        sendRequest(url, json, code);
    }

    // 로그인 (https) 요청
    public void sendMemberRequest(String url, String json, int code) {
        // Same path as sendRequest; any https scheme comes only from the url the caller passes.
        sendRequest(url, json, code);
    }

    private void deliver(String body, int code) {
        if (callback != null) {
            callback.onJsonResult_HTTP(body, code);
        }
    }

    /**
     * Allows 10 s to connect and 30 s to read. A status of 400 or above makes getInputStream throw
     * an IOException, so error replies also come back as "".
     */
    private static String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies until read returns 0 or -1 and decodes the bytes as UTF-8; the finally block
     * disconnects even when reading fails.
     */
    private static String read(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    //============================================================================
    // uploadFile: url 의 쿼리에 act/uid/photo_idx/image_hash 가 있는 multipart 업로드 (Android 10 미만)
    //============================================================================
    public void uploadFile(final String url, final String localPath, String unused, final IHttpUpload listener, final int code) {
        executor.execute(() -> {
            String body = "";
            try {
                File file = new File(localPath);
                // The current time is appended so the boundary is unlikely to occur inside the
                // image bytes.
                String boundary = "----gumsabba" + System.currentTimeMillis();
                byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Fixed-length streaming sends Content-Length up front instead of buffering the
                // body; the bytes written must equal head plus file plus tail exactly, or the
                // write fails.
                conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
                // Receives the file size in bytes; onUploadTransferred then receives each chunk's
                // count, so the counts add up to that size.
                listener.onUploadStarted(file.length());
                try (OutputStream os = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                    os.write(head);
                    copy(in, os, listener);
                    os.write(tail);
                }
                body = read(conn);
                listener.onUploadEnd(localPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on success and failure alike; after an IOException the body is still "" and
            // onUploadEnd was not called.
            deliver(body, code);
        });
    }

    //============================================================================
    // uploadFileRetrofit2: Android 10 이상, cmd "1" 가입 사진 / "2" 회원 사진
    // params: uid, photo_idx, image_hash (사진의 content Uri)
    //============================================================================
    public void uploadFileRetrofit2(String cmd, HashMap<String, Object> params, IHttpUpload listener, int code) {
        // Kept in a field because ProgressBody and doUploadFileRetrofit2 read it; starting another
        // upload before this one finishes swaps the listener for both.
        this.uploadListener = listener;
        // Copies params so adding cmd leaves the caller's map unchanged.
        HashMap<String, Object> map = new HashMap<>(params);
        map.put("cmd", cmd);
        Uri uri = (Uri) params.get("image_hash");
        // A file Uri gives its filesystem path and any other scheme its Uri string; in
        // doUploadFileRetrofit2 this value is used only for onUploadEnd.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        Observable.fromCallable((Callable<Object>) new UploadFileCallable(this, map, context, path, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, error -> error.printStackTrace());
    }

    public void doUploadFileRetrofit2(HashMap map, Context context, String path, int code) {
        String body = "";
        File file = null;
        try {
            Uri uri = (Uri) map.get("image_hash");
            // PictureManager gives a File for the Uri or null; null becomes an IOException so the
            // failure path below handles it, and the finally block deletes any File it gave.
            file = PictureManager.getInputStreamFromUri(context, uri);
            if (file == null) {
                throw new IOException("could not copy " + uri);
            }
            // The file's MD5 hex goes to the server along with uid and photo_idx.
            String hash = MatrixUtil.getMD5fromFile(file.getAbsolutePath());
            String base = WebProtocol.getWeb2JoinUrl(context);
            // Keeps the join URL up to and including its last slash, because a Retrofit base URL
            // must end in "/": for example a/b/join.php becomes a/b/.
            base = base.substring(0, base.lastIndexOf('/') + 1);
            RetrofitClientInterface api = new Retrofit.Builder().baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(RetrofitClientInterface.class);
            MultipartBody.Part part = MultipartBody.Part.createFormData("photo", file.getName(), new ProgressBody(file, uploadListener));
            String uid = (String) map.get("uid");
            String photoIdx = (String) map.get("photo_idx");
            // cmd "1" goes to joinPhoto and any other value to memberPhoto; execute blocks the
            // current thread until the reply arrives.
            Response<JsonElement> response = "1".equals(map.get("cmd"))
                    ? api.joinPhoto("photo", uid, photoIdx, hash, part).execute()
                    : api.memberPhoto("photo", uid, photoIdx, hash, part).execute();
            // Retrofit leaves body() null for a non-2xx status, so the body stays "".
            if (response.body() != null) {
                body = response.body().toString();
            }
            if (uploadListener != null) {
                uploadListener.onUploadEnd(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        deliver(body, code);
    }

    private static void copy(InputStream in, OutputStream out, IHttpUpload listener) throws IOException {
        byte[] buffer = new byte[CHUNK];
        int n;
        // Stops on a read of 0 or -1 and reports each chunk right after writing it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            if (listener != null) {
                listener.onUploadTransferred(n);
            }
        }
    }

    // 보낸 만큼 진행 상황을 알려 주는 파일 본문
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final IHttpUpload listener;

        ProgressBody(File file, IHttpUpload listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("image/jpeg");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            if (listener != null) {
                listener.onUploadStarted(file.length());
            }
            try (InputStream in = new FileInputStream(file)) {
                copy(in, sink.outputStream(), listener);
            }
        }
    }
}
