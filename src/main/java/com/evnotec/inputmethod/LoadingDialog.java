/*
 * Wraps one reusable loading Dialog that has a text line. create builds the dialog once,
 * setLoadingText changes its text, and show displays it at a fixed fraction of the screen.
 * dismissDialog closes the dialog and drops it, so create must run again before the next show.
 */
package com.evnotec.inputmethod;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog {

    private Dialog dialog;
    private View dialogView;

    public LoadingDialog create(Context context) {
        if (dialog == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.item_loading, null, false);
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(dialogView);
        }
        return this;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public LoadingDialog setLoadingText(String text) {
        if (dialogView != null) {
            ((TextView) dialogView.findViewById(R.id.loading_text)).setText(text);
        }
        return this;
    }

    public void show() {
        dismissDialog();
        // show calls dismissDialog first, so calling it while the dialog is already showing closes
        // and drops it and returns without showing. dialog is also null here if create was never
        // called.
        if (dialog == null) return;

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The size is 55% of the screen width and 20% of its height: a 1080 x 2340 pixel screen
        // gives 594 x 468.
        lp.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.55);
        lp.height = (int) (dialog.getContext().getResources().getDisplayMetrics().heightPixels * 0.2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(lp);
    }
}
