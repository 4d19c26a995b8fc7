package com.netease.httpmodule.http.interfaces;

/**
 * 自定义网络请求结果回调接口
 *
 */
public interface OnHttpRequestListener {
    /**
     * class to call back request result
     *
     * @param result  response result
     * @param request request to be called back
     */
    void onResult(String result, MyHttpRequest request);

    /**
     * class to call back request result
     *
     * @param code	the errcode of the request error
     * @param msg	the errmsg of the request error
     * @param request request to be called back
     *
     */
    void onError(int code, String msg, MyHttpRequest request);
}
