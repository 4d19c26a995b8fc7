/*
 * Downloads one region dictionary synchronously, inside the constructor, using HttpClient's shared
 * OkHttpClient so the request carries its interceptors. The body is streamed into name.part and
 * renamed to name.txt only once the whole stream was written, so the .txt appears only after a
 * full copy. Only success is reported to the handler; every failure is logged and returns false,
 * and nothing is sent.
 */
package com.netease.httpmodule.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evnotec.util.TxtTool;
import com.evnotec.util.log.Logging;
import com.netease.httpmodule.http.HttpClient;
import com.netease.httpmodule.http.interfaces.InputMethodApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载地区词库：在构造时（调用者的后台线程里）把服务器上的 url（相对 BASE_URL 的路径）
 * 下载为 ROOTPATH/词库名.txt，成功后向 handler 发消息2（obj 为词库名）。
 */
public class HttpRequestdicts {
    private static final String TAG = "HttpRequestdicts";
    /**
     * Ends with a separator because the File calls below build paths under it.
     */
    public static final String ROOTPATH = TxtTool.DICT_PATH + File.separator;

    public HttpRequestdicts(Context context, String url, String dictName, Handler handler) {
        if (download(url, dictName) && handler != null) {
            Message.obtain(handler, 2, dictName).sendToTarget();
        }
    }

    private boolean download(String url, String dictName) {
        File dir = new File(ROOTPATH);
        // An existing directory is used as is; only a failed mkdirs stops the download.
        if (!dir.exists() && !dir.mkdirs()) {
            Logging.e(TAG, "cannot create " + ROOTPATH);
            return false;
        }
        File target = new File(dir, dictName + ".txt");
        // Writing to a separate .part file leaves any earlier name.txt in place until the rename.
        File part = new File(dir, dictName + ".part");
        Request request = new Request.Builder().url(InputMethodApi.BASE_URL + url).build();
        // try-with-resources closes the response, and with it the connection, on every path out of
        // this block.
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            // A non-2xx status or a missing body returns before the .part file is created, so
            // there is nothing to clean up.
            if (!response.isSuccessful() || response.body() == null) {
                Logging.e(TAG, "download " + url + " failed: " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop; only the n bytes actually
                // read are written.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename result becomes the download result, so a failed rename means no message
            // is sent.
            return part.renameTo(target);
        } catch (IOException e) {
            Logging.e(TAG, "download " + url + " failed: " + e);
            // Deletes the partly written file left by an I/O error during the copy.
            part.delete();
            return false;
        }
    }
}
