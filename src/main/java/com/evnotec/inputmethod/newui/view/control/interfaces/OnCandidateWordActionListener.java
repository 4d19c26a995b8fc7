/*
 * Declares position-based candidate-word operations: count, content and type lookup, a more-words
 * check, choosing, managing and reporting a page's start and end.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

public interface OnCandidateWordActionListener {

    boolean checkHasMoreCandidateWord(int fromPosition);

    boolean chooseCandidateWord(int fromPosition, String doubleClickWord);

    String getCandidateWordContent(int position);

    int getCandidateWordCount();

    int getCandidateWordType(int position);

    void setCandidatePageEnd(int start, int end);

    boolean manageCandidateWord(int position, String doubleClickWord);
}
