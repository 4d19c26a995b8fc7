/*
 * Pulls a verification code out of the newest inbox SMS and types it into the current field
 * through the input method service. extract() checks the read-SMS permission, queries the inbox on
 * an IO coroutine, runs get46code on the body and posts back, where index and authCode are reset
 * and commit() starts. commit() then sends one character per call and reschedules itself through
 * the main-looper handler until the code is used up. Without permission, a dialog attached to the
 * keyboard window offers the app settings page or a configuration guide.
 */
package net.evnotec.inputmethod

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.WindowManager
import com.evnotec.inputmethod.R
import java.util.regex.Pattern
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.utils.hasReadSmsPermission
import net.evnotec.inputmethod.utils.launchIO

class SmsCodeExtractor(private val service: EvnotecIme) {

    private val tag = "SmsCodeExtractor"
    private val msgCommit = 101
    /**
     * Position of the next character of authCode to commit; extract resets it to 0 before each new
     * code.
     */
    private var index = 0
    private val baseCodePattern = "([(（])?(【.+】|code|验证码|授权码|校验码|确认码|动态密码|动态码|动态验证码|代码|微信验证码)([)）])?"
    private val authCodePattern = Pattern.compile("$baseCodePattern([是为])?([:：])?\\s?([(（〖])?([a-zA-Z]|[0-9]){4,}([)）〗])?")
    private val authCodePattern2 = Pattern.compile("([(（〖])?([a-zA-Z]|[0-9]){4,}([)）〗])?([:：])?\\s?$baseCodePattern")
    private var authCode = ""

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == msgCommit) {
                commit()
            }
        }
    }

    fun commit() {
        // Makes a stray or repeated call after the last character a no-op.
        if (index >= authCode.length) {
            return
        }
        service.inputProcessor.commitText(authCode[index].toString())
        index++
        if (index < authCode.length) {
            // One character per 100 ms, so a 6-digit code finishes about 500 ms after the first
            // character; this pending message is what extract's hasMessages check detects.
            handler.sendEmptyMessageDelayed(msgCommit, 100)
        } else {
            showShortToast(service, "粘贴成功")
        }
    }

    fun extract(): Boolean {
        if (!hasReadSmsPermission(service)) {
            showRequestPermissionDialog()
            return false
        }
        // While a previous code is still being typed, a new request is refused so index and
        // authCode are not reset mid-code.
        if (handler.hasMessages(msgCommit)) return false
        val uri = Uri.parse("content://sms/inbox/")
        service.imeScope.launchIO {
            // Sorting by date descending puts the newest message first, and only that row is read;
            // older messages are never searched.
            service.contentResolver.query(uri, null, null, null, "date desc")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex("body")
                    if (columnIndex >= 0) {
                        var message = cursor.getString(columnIndex)
                        // A fixed text is removed from the body before the digit search runs.
                        message = message?.replace("【Apple】Apple", "")
                        val code = extract(message)
                        service.mainHandler.post {
                            if (code.isNullOrEmpty()) {
                                showShortToast(service, "未提取到验证码")
                            } else {
                                index = 0
                                authCode = code
                                commit()
                            }
                        }
                    }
                }
            }
        }
        // True means the query was scheduled, not that a code was found; the outcome reaches the
        // user only by toast.
        return true
    }

    fun showRequestPermissionDialog() {
        GlobalVariables.fullScreenMode
        val dialog = AlertDialog.Builder(service).apply {
            setTitle("权限申请")
            setMessage("当前功能需要读取短信权限，小米、华为以及OPPO手机用户需要另外单独配置其他权限，点击下方按钮可查看具体配置教程。")
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(R.string.go_settings) { d, _ ->
                d.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse("package:${service.packageName}")
                }
                startActivitySecurity(service, intent)
            }
            setNeutralButton("查看配置教程") { d, _ ->
                d.dismiss()
                val brand = Build.BRAND
                val id: Int
                when {
                    brand.equals("oppo", true) || brand.equals("oneplus", true) -> {
                        id = 18964
                    }
                    brand.equals("xiaomi", true) || brand.equals("redmi", true) -> {
                        id = 18965
                    }
                    brand.equals("huawei", true) || brand.equals("honor", true) -> {
                        id = 18961
                    }
                    else -> {
                        // Brands matching no group get the same topic id as the second group.
                        id = 18965
                    }
                }
                val uri = Uri.parse("ttsq://forum.example/topic?id=$id")
                // Falls back to the web page when the custom scheme cannot be opened.
                if (!openScheme(service, uri)) {
                    openUrl(service, "https://forum.example/topic/$id")
                }
            }
        }.create()
        // Any dismissal, by button or cancel, restores the keyboard that is swapped for the empty
        // one just before show().
        dialog.setOnDismissListener { service.keyboardManager.returnPreviousKeyboard(false) }
        dialog.window?.apply {
            // The keyboard view's window token and the attached-dialog type give the dialog a
            // window to attach to, since the service has no activity of its own.
            attributes?.token = service.keyboardManager.keyboardView.windowToken
            attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        service.keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_EMPTY)
        dialog.show()

    }

    fun extract(message: String?): String? {
        return get46code(message)
    }

    // Picks the longest run of 4 to 6 digits in the message.
    fun get46code(message: String?): String? {
        val code: String?
        if (message.isNullOrEmpty()) code = null
        else {
            // A run of 7 or more digits is dropped, not trimmed: in "ref 12345678, code 4821 or
            // 990011" the runs 4821 and 990011 remain and 990011 wins; the sort is stable, so
            // among equal lengths the earliest run is chosen.
            val regex = Regex("\\d{4,}")
            val result = regex.findAll(message)
                    .map { it.value }
                    .toList()
                    .filter { it.length < 7 }
                    .sortedByDescending { it.length }
            code = result.firstOrNull()
        }
        return code
    }


}
