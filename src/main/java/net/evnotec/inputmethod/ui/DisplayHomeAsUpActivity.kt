/*
 * Base for screens whose action bar shows an up arrow. Tapping the arrow runs onBackPressed, so
 * back handling a subclass adds, such as WebActivity's page history, also applies to it.
 */
package net.evnotec.inputmethod.ui

import android.os.Bundle
import android.view.MenuItem

/**
 * 标题栏带返回按钮的页面，点击返回即关闭页面
 */
abstract class DisplayHomeAsUpActivity : DefaultStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
