/*
 * Base decoder contract covering the lifecycle from init through reset and release, text input,
 * deletion, candidate choice and int parameters. Results go to the listener given to
 * setOnDecodeResultHandlerListener.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener;

public interface IBaseDecode {

    void setOnDecodeResultHandlerListener(OnInnerDecodeResultListener listener);

    void init();

    void inputText(String text, int textPartFieldKind, int subContainerIdx);

    void delete(int type);

    void chooseCandidateWord(int id);

    boolean setParam(int opt, int value);

    void reset();

    void release();

    void recycleReference();
}
