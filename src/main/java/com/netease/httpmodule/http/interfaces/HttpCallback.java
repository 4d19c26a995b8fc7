/*
 * Single-method callback that receives a ServerResponse typed by the request's payload.
 */
package com.netease.httpmodule.http.interfaces;

import com.netease.httpmodule.http.entity.ServerResponse;

/**
 * 网络请求异步回调接口
 * */
public interface HttpCallback<T> {
    public void callback(ServerResponse<T> serverResponse);
}
