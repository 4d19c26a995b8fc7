/*
 * Adds nothing to InputLayoutContainer; it only gives that container a separate type.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;

public class InputDisplayContainer extends InputLayoutContainer {

    public InputDisplayContainer(Context context) {
        super(context);
    }

}
