/*
 * Activity helpers that show messages and route HttpResult outcomes, sending failures to a dialog
 * or toast and, optionally, a 403 to LoginActivity.
 */
package net.evnotec.inputmethod.ui.utils

import android.app.Activity
import android.content.Intent

import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.user.login.LoginActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.vo.HttpResult

fun Activity.alertMessage(dialogTitle: String?, quit: Boolean = false) {
    dialogTitle ?: return
    // A null or empty title shows no dialog.
    if (dialogTitle.isEmpty()) return
    EvnotecDialog(this)
        .setDialogTitle(dialogTitle)
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            // With quit, confirming the dialog also closes this activity.
            if (quit) finish()
        }.show()
}

fun <T> Activity.dispatchHttpResult(
    result: HttpResult<T>, defaultVal: T? = null,
    showErrorToast: Boolean = true, showAlern: Boolean = false,
    quit: Boolean = false,
    onSuccess: (T) -> Unit,
    onFail: (String) -> Unit = { msg ->
        if (showAlern) {
            alertMessage(msg, quit)
        } else if (showErrorToast) {
            showShortToast(msg)
        }
    }
) {
    // On success with null data and no defaultVal, onSuccess is skipped and nothing else runs.
    if (result.isSuccessful()) {
        (result.data ?: defaultVal)?.let { onSuccess(it) }
    } else {
        // A null msg becomes empty, so an alert is skipped.
        onFail(result.msg ?: "")
    }
}

/**
 * With handleUnauthorized, a 403 (the token is no longer valid) opens login and closes this screen.
 */
fun <T> Activity.dispatchHttpResult(
    result: HttpResult<T>,
    showErrorToast: Boolean = true,
    handleUnauthorized: Boolean,
    successHandler: (T) -> Unit
) {
    if (handleUnauthorized && result.code == 403) {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
        return
    }
    // Uses the default failure handler, so errors become toasts unless showErrorToast is false.
    dispatchHttpResult(result, showErrorToast = showErrorToast, onSuccess = successHandler)
}
