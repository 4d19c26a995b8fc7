/*
 * Checks a remote repository at most once a day for a newer app version and shows a download
 * dialog when one qualifies. The first checkUpdate gates on a stored timestamp, fetches on a
 * main-thread scope and offers the version to a callback. If the callback returns false, the
 * AppVer overload records the check time, filters old or ignored versions, then calls
 * showUpdateDialog. Preferences hold the last-check time and the ignored version code.
 */
package net.evnotec.inputmethod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.format.DateUtils
import android.view.ContextThemeWrapper
import android.view.WindowManager
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.network.repository.UpdateRepository
import net.evnotec.inputmethod.ui.AppUpdateActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.AppVer

/**
 * helper of checking updating with http way
 */
class UpdateHelper(val context: Context) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main.immediate runs on
     * the main thread so the dialog can be built there.
     */
    val updateScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val prefs: SharedPreferences = SharedPreferencesUtils.getSharedPreferences(context)

    /**
     * Resolved through the Hilt entry point on every access instead of being cached.
     */
    val repository: UpdateRepository
        get() = EntryPointAccessors.fromApplication(
            context,
            RepositoryEntryPoints::class.java
        ).updateRepository()

    /**
     * one time per day
     */
    fun checkUpdate(force: Boolean = false, callback: (AppVer) -> Boolean = { false }) {
        // Unless forced, a check within a day returns early, so a check made 20 hours ago blocks
        // the next one, while the default stored time of 0 always lets a first check pass.
        if (!force && System.currentTimeMillis() - prefs.getLong(
                context.getString(
                    R.string.pref_last_check_update_millis_key
                ), 0
            ) < DateUtils.DAY_IN_MILLIS
        ) {
            return
        }
        updateScope.launch {
            // Only the first emission is used, and null data writes no timestamp.
            repository.getLatestAppVer().firstOrNull()?.data?.let {
                // A callback returning true takes over the version and skips the default path.
                if (!callback(it)) {
                    checkUpdate(it)
                }
            }
        }
    }

    fun checkUpdate(ver: AppVer) {
        // The time is saved before the filters, so a skipped or ignored version still counts as
        // today's check.
        prefs.edit()
            .putLong(
                context.getString(R.string.pref_last_check_update_millis_key),
                System.currentTimeMillis()
            )
            .apply()
        // Version codes of 72 or lower never show a dialog.
        if (ver.verCode <= 72) {
            return
        }
        // If version 80 was ignored, an offer of 80 returns here, while an offer of 81 shows the
        // dialog.
        if (prefs.getInt(context.getString(R.string.pref_ignore_update_version_code_key), 0)
            >= ver.verCode
        ) {
            return
        }
        showUpdateDialog(ver)
    }

    fun showUpdateDialog(app: AppVer) {
        // Captured here so the dismiss listener acts on the mode that was active at show time.
        val isFullScreenMode = GlobalVariables.fullScreenMode
        val message = "版本：${app.verName}\n" +
                "更新日志：\n${app.updateLog}"
        val dialog = EvnotecDialog(ContextThemeWrapper(context, R.style.Theme_EvnotecIme))
            .setDialogTitle("新版本更新啦")
            .setMessage1(message)
            .setCheckboxText("忽略本次更新")
            .setPrefsKey(
                context.getString(R.string.pref_ignore_update_version_code_key),
                object : EvnotecDialog.OnCheckboxCheckedCallback {
                    // Records this version code as ignored for the comparison in checkUpdate.
                    override fun onChecked(): Boolean {
                        prefs.edit()
                            .putInt(
                                context.getString(R.string.pref_ignore_update_version_code_key),
                                app.verCode
                            )
                            .apply()
                        return true
                    }
                })
            .setNegativeButton()
            .setPositiveButton(R.string.download) { dialog, _ ->
                dialog.dismiss()
                // A null URL becomes an empty string, and NEW_TASK is needed when the context is
                // not an Activity.
                context.startActivity(AppUpdateActivity.intentFor(context, app.downUrl ?: "").apply {
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                })
            }
        dialog.setDismissListener {
            // Reverses the switch to the empty keyboard that was made before showing.
            if (context is EvnotecIme && isFullScreenMode) {
                    context.keyboardManager.returnPreviousKeyboard()
            }
        }
        dialog
            .apply {
                // Shadows the dialog's own context so the check below tests the helper's context.
                val context = this@UpdateHelper.context
                if (context is EvnotecIme) {
                    if (isFullScreenMode) {
                        context.keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_EMPTY)
                    }
                    // Using the keyboard view's window token attaches the dialog to the input
                    // window, and FLAG_ALT_FOCUSABLE_IM keeps it from interacting with the input
                    // method.
                    window?.let { dialogWindow ->
                        dialogWindow.attributes?.token = context.keyboardManager.keyboardView.windowToken
                        dialogWindow.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    }
                }
            }
            .show()
    }
}
