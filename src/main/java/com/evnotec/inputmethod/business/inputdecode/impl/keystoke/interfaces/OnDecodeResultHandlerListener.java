/*
 * Per-request callback reporting a DecodeResult with its page index, plain text, or an error.
 * onError takes a long id, not the request count.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

/**
 * 定义解码结果接口回调
 */
public interface OnDecodeResultHandlerListener {
    void onResult(int requestCount, DecodeResult decodeResult, long decodePageIndex);

    void onText(int requestCount, String content);

    void onError(long id, int errorCode);
}
