/*
 * Builds a themed dialog from one inflated layout, making its title, message, buttons, custom view
 * and checkbox visible through chained builder calls that each return the dialog. On dismissal, a
 * checked checkbox with a non-empty prefs key writes false under that key unless the callback
 * returns true. The listener given to setDismissListener runs after that. setWindowToken attaches
 * the dialog window to a caller-supplied token.
 */
package net.evnotec.inputmethod.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * Dialog using the Evnotec dialog theme and layout.
 */
class EvnotecDialog(context: Context) :
    Dialog(context, R.style.Theme_Evnotec_Dialog) {
    /**
     * Key that is written as false on dismissal when the checkbox is checked; a null or empty key
     * turns that write off.
     */
    var prefsKey: String? = null
    var checkboxCheckedCallback: OnCheckboxCheckedCallback? = null
    private val rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_evnotec_theme, null, false)
    val positiveButton: TextView = rootView.findViewById<TextView>(R.id.button_ok)

    /**
     * Kept apart from the Dialog's own dismiss listener, which init claims for the checkbox logic.
     * Calling setOnDismissListener from outside would replace that logic, so callers pass their
     * listener through setDismissListener instead.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    private val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox)
    private val scrollContainer: NestedScrollView = rootView.findViewById(R.id.scroll_container)

    init {
        setContentView(rootView)
        // Runs on every dismissal, whether it comes from a button click or elsewhere.
        setOnDismissListener {
            if (checkBox.isChecked && !TextUtils.isEmpty(prefsKey)) {
                if (checkboxCheckedCallback != null) {
                    // A callback returning true means it handled the choice, so the preference is
                    // left untouched. False falls through to the same write the no-callback branch
                    // does.
                    if (!checkboxCheckedCallback!!.onChecked()) {
                        SharedPreferencesUtils.getSharedPreferences(context)
                            .edit()
                            .putBoolean(prefsKey, false)
                            .apply()
                    }
                } else {
                    SharedPreferencesUtils.getSharedPreferences(context)
                        .edit()
                        .putBoolean(prefsKey, false)
                        .apply()
                }
            }
            // Called after any preference write, so the caller's listener sees the updated value.
            if (dismissListener != null) {
                dismissListener!!.onDismiss(this)
            }
        }
    }

    interface OnCheckboxCheckedCallback {
        fun onChecked(): Boolean
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    fun setDialogTitle(text: CharSequence, icon: Int = 0): EvnotecDialog {
        rootView.findViewById<TextView>(R.id.title).apply {
            visibility = View.VISIBLE
            this.text = text
            // Only positive resource ids set a leading icon; the default 0 leaves the title
            // text-only.
            if (icon > 0) {
                this.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(icon), null, null, null)
            }
        }
        // Also passed to Dialog.setTitle so the window's own title matches the visible one.
        super.setTitle(text)
        return this
    }

    fun setDialogTitle(text: Int, icon: Int = 0): EvnotecDialog {
        return setDialogTitle(context.getString(text), icon)
    }

    fun setMessage1(message: CharSequence): EvnotecDialog {
        rootView.findViewById<TextView>(R.id.message1).apply {
            visibility = View.VISIBLE
            // The scroll container is also made visible by setCustomView, so either a message or a
            // custom view reveals it.
            scrollContainer.visibility = View.VISIBLE
            text = message
        }
        return this
    }

    fun setMessage1(text: Int): EvnotecDialog {
        return setMessage1(context.getString(text))
    }

    fun setPositiveButton(
        text: Int = android.R.string.ok,
        listener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
    ): EvnotecDialog {
        rootView.findViewById<TextView>(R.id.button_ok).apply {
            setText(text)
            visibility = View.VISIBLE
            // Dismisses before invoking the listener with BUTTON_POSITIVE.
            setOnClickListener {
                dismiss()
                listener.onClick(this@EvnotecDialog, DialogInterface.BUTTON_POSITIVE)
            }
        }
        return this
    }

    fun setNegativeButton(
        text: Int = android.R.string.cancel,
        listener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
    ): EvnotecDialog {
        rootView.findViewById<TextView>(R.id.cancel).apply {
            setText(text)
            visibility = View.VISIBLE
            // The divider is made visible only when a negative button is added.
            rootView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            setOnClickListener {
                dismiss()
                listener.onClick(this@EvnotecDialog, DialogInterface.BUTTON_NEGATIVE)
            }
        }
        return this
    }

    /**
     * Only this method makes the checkbox visible, so setCheckboxText alone leaves it hidden.
     */
    fun setPrefsKey(prefsKey: String, callback: OnCheckboxCheckedCallback): EvnotecDialog {
        checkBox.visibility = View.VISIBLE
        this.prefsKey = prefsKey
        this.checkboxCheckedCallback = callback
        return this
    }

    fun setCheckboxText(text: CharSequence): EvnotecDialog {
        checkBox.text = text
        return this
    }

    fun setCustomView(
        content: View,
        params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    ): EvnotecDialog {
        rootView.findViewById<FrameLayout>(R.id.container).apply {
            // Each call adds another child to the container; the default params make the view fill
            // it.
            addView(content, params)
            visibility = View.VISIBLE
            scrollContainer.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Attaches the dialog window to the given window token as an attached dialog.
     */
    fun setWindowToken(token: IBinder?) {
        // Sets the token and the attached-dialog type on the window's layout params.
        // FLAG_ALT_FOCUSABLE_IM is added even when the token is null.
        window?.let {
            it.attributes?.let { params ->
                params.token = token
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            }
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
}
