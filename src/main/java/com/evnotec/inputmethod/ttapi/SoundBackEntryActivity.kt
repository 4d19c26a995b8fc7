/*
 * Forwards a result received through intent extras: an OK code with a non-empty result goes to
 * LoginByFragment.sendSoundBackLoginCode, anything else is shown as a short toast, then the
 * activity finishes.
 */
package com.evnotec.inputmethod.ttapi

import android.app.Activity
import android.os.Bundle
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.user.login.LoginByFragment

class SoundBackEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing code defaults to 0, which is not RESULT_OK and so takes the toast path.
        val code = intent.getIntExtra("net.evnotec.intent.extra.RESULT_CODE", 0)
        val result = intent.getStringExtra("net.evnotec.intent.extra.RESULT")
        if (code == Activity.RESULT_OK && result?.isNotEmpty() == true) {
            LoginByFragment.sendSoundBackLoginCode(this, result)
        } else {
            showShortToast(result)
        }
        finish()
    }
}
