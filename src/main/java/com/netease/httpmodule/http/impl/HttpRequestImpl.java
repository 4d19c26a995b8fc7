/*
 * Runs OkHttp requests for one request object and reports the outcome to an OnHttpRequestListener,
 * passing itself as the request. get and post enqueue the call with this object as the Callback.
 * onFailure and onResponse then run on an OkHttp worker thread and call onError with -1 or
 * onResult with the body text. cancel only sets a flag: a call already in flight still completes,
 * but its outcome is dropped. download writes a POST response to a file and reports through its
 * own DownloadProgressListener.
 */
package com.netease.httpmodule.http.impl;

import android.content.Context;

import com.netease.httpmodule.http.interfaces.DownloadProgressListener;
import com.netease.httpmodule.http.interfaces.MyHttpRequest;
import com.netease.httpmodule.http.interfaces.OnHttpRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http请求类的具体实现<br/>
 */

public class HttpRequestImpl implements Callback, MyHttpRequest{

    private long requestId;
    private int requestType;
    private boolean cancelled; //请求是否已被取消

    /** 应用上下文*/
    private Context context;
    /** Http事件监听器*/
    private OnHttpRequestListener listener;

    public HttpRequestImpl(Context context, OnHttpRequestListener listener, int requestType){

        this.requestType = requestType;
        // Ids are millisecond timestamps, so objects created within the same millisecond share an
        // id.
        this.requestId = System.currentTimeMillis(); //通过时间戳来获得ID
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Does not stop the OkHttp call; the callbacks check this flag, drop the outcome and close
        // any response that arrived.
        cancelled = true;
    }

    @Override
    public long getId() {
        return requestId;
    }

    @Override
    public int getType() {
        return requestType;
    }

    @Override
    public void get(String url, String tag) {
        if (cancelled) {
            return;
        }
    }

    @Override
    public void get(String url) {
        if (cancelled) {
            return;
        }
        // A new OkHttpClient per call, so requests share no connection pool or cache.
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(this);
    }

    @Override
    public void post(String url,  HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each entry becomes one URL-encoded form field, in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(),entry.getValue());
        }
        FormBody formBody = builder.build();
        //FormBody.Builder()只能传递string，不能传递其他类型的参数，所以上传文件或者或者其他参数，只能用MultipartBody，传递文件时，其实是file_name与请求体相匹配
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient okHttpClient =new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // Here the cancelled flag is checked only in the callbacks, so a request cancelled before
        // post is still sent.
        call.enqueue(this);
    }

    @Override
    public void uploadFile(String url, String fileName, File file) {

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure on a cancelled request is not reported at all.
        if (cancelled) {
            return;
        }
        // Every transport failure maps to code -1 with the exception's message.
        listener.onError(-1, e.getMessage(), this);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (cancelled) {
            // The body is never read on this path, so closing it here releases the connection.
            response.close();
            return;
        }
        if(response.isSuccessful()){
            // string() reads the whole body as text and releases it; the listener then runs on
            // this OkHttp thread.
            listener.onResult(response.body().string(), this);
        } else {
            response.close();
            // Non-2xx statuses get the same -1 as transport failures, so the listener cannot tell
            // them apart by code.
            listener.onError(-1, "response is error", this);
        }
    }

    /**
     * The listener parameter shadows the field, so progress and failure go to the
     * DownloadProgressListener and never to the OnHttpRequestListener; the cancelled flag is not
     * consulted.
     */
    @Override
    public void download(String url, HashMap<String, String> params, String path,DownloadProgressListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(),entry.getValue());
        }
        FormBody formBody = builder.build();
        //FormBody.Builder()只能传递string，不能传递其他类型的参数，所以上传文件或者或者其他参数，只能用MultipartBody，传递文件时，其实是file_name与请求体相匹配
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient okHttpClient =new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // The anonymous callback captures path and listener, so they must stay effectively final.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFail();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server declares no length; the progress code
                    // below handles that case.
                    long total = response.body().contentLength();
                    File file = new File(path);
                    // Creates or truncates the file at path; if the file cannot be created the
                    // constructor throws, which ends in onFail.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Reads in 2048-byte chunks and writes each one before reporting the running
                    // total.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 1024 of 4096 bytes gives 25. When contentLength is -1
                        // (unknown), only the final 100 is reported.
                        if (total > 0) {
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onProgress(progress);
                        }
                    }
                    fos.flush();
                    if (total <= 0) {
                        listener.onProgress(100);
                    }
                } catch (Exception e) {
                    // A read or write error ends in onFail, even after some progress was reported,
                    // and leaves the partly written file at path.
                    listener.onFail();
                } finally {
                    // Close errors are swallowed, so a failing close on one stream does not stop
                    // the other from being closed.
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }

                }
            }
        });
    }
}
