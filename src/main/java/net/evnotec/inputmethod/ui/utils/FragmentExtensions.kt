/*
 * Fragment versions of the message and HttpResult helpers; requireContext throws if the fragment
 * is not attached.
 */
package net.evnotec.inputmethod.ui.utils

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.vo.HttpResult

fun Fragment.showShortToast(@StringRes resId: Int) {
    requireContext().showShortToast(resId)
}

fun Fragment.showShortToast(message: CharSequence) {
    requireContext().showShortToast(message)
}

fun Fragment.alertMessage(dialogTitle: String?) {
    dialogTitle ?: return
    // Null or empty titles show nothing, and the dialog only dismisses, with no option to finish.
    if (dialogTitle.isEmpty()) return
    EvnotecDialog(requireContext())
        .setDialogTitle(dialogTitle)
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }.show()
}

fun <T> Fragment.dispatchHttpResult(
    result: HttpResult<T>, defaultVal: T? = null,
    showErrorToast: Boolean = true, showAlern: Boolean = false,
    onSuccess: (T) -> Unit,
    onFail: (String) -> Unit = { msg ->
        if (showAlern) {
            alertMessage(msg)
        } else if (showErrorToast) {
            showShortToast(msg)
        }
    }
) {
    // Success with null data falls back to defaultVal, and if both are null, no callback runs.
    if (result.isSuccessful()) {
        (result.data ?: defaultVal)?.let { onSuccess(it) }
    } else {
        // The default onFail prefers the alert over the toast when showAlern is set.
        onFail(result.msg ?: "")
    }
}
