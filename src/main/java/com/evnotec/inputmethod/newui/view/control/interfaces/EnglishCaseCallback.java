/*
 * Declares two yes/no queries, one for English input and one for upper case.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

public interface EnglishCaseCallback {

    boolean isEnglishInput();

    boolean isUpperCase();
}
