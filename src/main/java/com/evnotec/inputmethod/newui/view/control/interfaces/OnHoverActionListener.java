/*
 * Declares hover enter, exit and change callbacks with key text and talk-back strings, and indexed
 * voice playback.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

public interface OnHoverActionListener {

    void playVoice(int index);

    void onHoverEnter(int code, String text, String[] talkBacks);

    void onHoverExit(int code, String text, String[] talkBacks);

    void onHoverChange(String text, boolean forFunction);
}
