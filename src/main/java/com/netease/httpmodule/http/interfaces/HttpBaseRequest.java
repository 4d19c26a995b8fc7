package com.netease.httpmodule.http.interfaces;

/**
 * 基础网络请求接口
 *
 */
public interface HttpBaseRequest {
    /**
     * cancel this request
     */
    void cancel();

    /**
     * get id for this request
     */
    long getId();

    /**
     * get request type
     */
    int getType();
}
