package com.netease.httpmodule.http.interfaces;

import java.io.File;
import java.util.HashMap;

/**
 * 自定义网络请求接口
 *
 */
public interface MyHttpRequest extends HttpBaseRequest {
    /**
     * get
     *
     * @param url request url
     */
    void get(String url);

    /**
     * post
     *
     * @param url  request url
     * @param data request data
     */
    void post(String url, HashMap<String, String> data);

    void get(String url, String paramJson);

    /**
     * uploadFile
     *
     * @param path dir
     * @param name name
     * @param file file to upload
     */
    void uploadFile(String path, String name, File file);

    /**
     * @param fileDownloadUrl
     *            the file the update
     * @param headerMap
     *            map of header
     * @param savePath
     *            save path
     *
     */
    void download(String fileDownloadUrl, HashMap<String, String> headerMap, String savePath, DownloadProgressListener progressInterface);
}
