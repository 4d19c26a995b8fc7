/*
 * Puts LoginByFragment into the activity's content view.
 */
package net.evnotec.inputmethod.ui.user.login

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

/**
 * 登录页：先显示读屏授权登录，可切换到账号密码登录
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation, the fragment manager restores the existing
        // fragment, and a second replace would discard it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, LoginByFragment())
                .commit()
        }
    }
}
