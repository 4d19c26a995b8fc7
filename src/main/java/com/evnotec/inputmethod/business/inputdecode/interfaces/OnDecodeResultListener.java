/*
 * Listener for decoder output tagged by type. Results and text also carry a request type. It
 * further receives errors, command codes, deletion lengths, prediction requests returning a
 * boolean, and candidate choice events with word, pinyin and index.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.DecodeResult;

public interface OnDecodeResultListener {

    void onResult(int type, DecodeResult result, int requestType);

    void onText(int type, String text, int requestType);

    void onError(int type, int error);

    void onCommand(int code);

    public void onDelete(int type, int length);

    boolean onPredict(String word, boolean next, boolean space);

    public void onChoose(int type, int count, String word, String py, int index, boolean moveCursor);
}
