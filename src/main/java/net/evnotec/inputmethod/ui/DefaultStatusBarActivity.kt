/*
 * Base activity that applies StatusBarUtil's default status bar styling once super.onCreate has
 * run; its onResume only calls the superclass.
 */
package net.evnotec.inputmethod.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.evnotec.inputmethod.ui.utils.StatusBarUtil

abstract class DefaultStatusBarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setDefaultStatusBar(this)
    }

    override fun onResume() {
        super.onResume()
    }
}
