/*
 * Fills the content area with the input preferences fragment on a fresh start only. After
 * recreation the fragment manager restores that fragment with its state.
 */
package net.evnotec.inputmethod.ui

import android.os.Bundle
import net.evnotec.inputmethod.ui.home.InputPreferencesFragment

/**
 * 主页：输入设置
 */
class HomeActivity : DefaultStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, InputPreferencesFragment())
                .commit()
        }
    }
}
