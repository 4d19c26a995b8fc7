/*
 * Receives the outcome of numbered decode requests: engine result lists, each marked full or
 * partial, decoded text, or an error type.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import java.util.List;

public interface OnDecodeResultHandlerListener {
    // 解码结果的回调，decodeResult存放候选词信息
    void onDecodeResult(int requestCount, List<? extends IEngineResult> decodeResult, boolean isFullResult);

    void onDecodeText(int requestCount, String text);

    void onDecodeError(int requestCount, int errorType);
}
