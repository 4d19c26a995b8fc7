package com.netease.httpmodule.http.interfaces;

import com.netease.httpmodule.http.entity.OperationInfo;

/**
 * 循环获取上传结果的结果回调接口
 *
 */
public interface OnOperationResultListener {
    /**
     * class to call back request result
     *
     * @param code  errorCode
     * @param info  result info
     * @param requestId id of the request
     * @param requestType request type
     */
    void onResult(int code, OperationInfo info, long requestId, int requestType);
}
