/*
 * Sets up a settings key area: once the view is created it counts the keys in four rows, and
 * updateSettings refreshes two toggle keys from global flags. Each toggle shows the mode it would
 * switch to, not the current one. Its label, its key description and its content description are
 * set to the same string, so the spoken text matches the shown text. Any key missing from the
 * inflated layout is skipped.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables

class SettingsKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    /**
     * The four rows are looked up by id and each is passed to calcRowKeys in order, row_1 to
     * row_4.
     */
    override fun onViewCreated() {
        val row1 = findViewById<ViewGroup>(R.id.row_1)
        val row2 = findViewById<ViewGroup>(R.id.row_2)
        val row3 = findViewById<ViewGroup>(R.id.row_3)
        val row4 = findViewById<ViewGroup>(R.id.row_4)

        // 计算行按键总数
        calcRowKeys(row1)
        calcRowKeys(row2)
        calcRowKeys(row3)
        calcRowKeys(row4)
    }

    fun updateSettings() {
        // 更新“全面屏”或“普通”
        val keyView = findViewById<KeyView>(R.id.full_screen_mode_settings)
        if (keyView != null) {
            // For example, when fullScreenMode is true the key reads normal_input with the
            // half-screen icon; when it is false it reads full_screen_input with the full-screen
            // icon.
            if (GlobalVariables.fullScreenMode) {
                val text = context.getString(R.string.normal_input)
                keyView.setTextAndImage(text, R.drawable.ic_halfscreen)
                keyView.key.description = text
                keyView.contentDescription = text
            } else {
                val text = context.getString(R.string.full_screen_input)
                keyView.setTextAndImage(text, R.drawable.ic_fullscreen)
                keyView.key.description = text
                keyView.contentDescription = text
            }
        }

        // 更新专注模式
        val focusKeyView = findViewById<KeyView>(R.id.focus_mode_settings)
        if (focusKeyView != null)
            // Focus mode follows the same pattern: when focusMode is true the key offers
            // normal_mode, and when it is false it offers focus_mode.
            if (GlobalVariables.focusMode) {
                val text = context.getString(R.string.normal_mode)
                focusKeyView.setTextAndImage(text, R.drawable.ic_baseline_center_focus_weak_24)
                focusKeyView.key.description = text
                focusKeyView.contentDescription = text
            } else {
                val text = context.getString(R.string.focus_mode)
                focusKeyView.setTextAndImage(text, R.drawable.ic_baseline_center_focus_strong_24)
                focusKeyView.key.description = text
                focusKeyView.contentDescription = text
            }

        // 更新键盘上的“退出”按钮，使其可朗读
        findViewById<KeyView>(R.id.settings)?.apply {
            contentDescription = context.getString(R.string.back)
            onKeyPressed(true)
        }
    }
}
