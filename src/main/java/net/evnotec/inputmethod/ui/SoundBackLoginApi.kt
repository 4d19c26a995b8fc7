/*
 * Sends an explicit login intent to a single screen-reader package, carrying this app's package
 * name as the caller.
 */
package net.evnotec.inputmethod.ui

import android.content.Context
import android.content.Intent
import net.evnotec.inputmethod.showShortToast

/**
 * 请天坦读屏（com.android.tback）授权登录；结果由读屏回传给 ttapi.SoundBackEntryActivity
 */
class SoundBackLoginApi(val context: Context) {

    /**
     * @return 已向读屏发起授权返回true；未安装读屏返回false
     */
    fun doLogin(): Boolean {
        val intent = Intent(ACTION_LOGIN)
            .setPackage(SOUNDBACK_PACKAGE)
            .putExtra(EXTRA_CALLER_PACKAGE, context.packageName)
        // resolveActivity is null when that package is missing or has no activity for the action.
        // Checking first avoids the ActivityNotFoundException that startActivity would throw, and
        // shows a toast instead.
        if (intent.resolveActivity(context.packageManager) == null) {
            context.showShortToast("请安装最新版本的天坦读屏后再使用此功能")
            return false
        }
        context.startActivity(intent)
        return true
    }

    companion object {
        const val SOUNDBACK_PACKAGE = "com.android.tback"
        const val ACTION_LOGIN = "net.evnotec.soundback.action.IME_LOGIN"
        const val EXTRA_CALLER_PACKAGE = "net.evnotec.intent.extra.CALLER_PACKAGE"
    }
}
