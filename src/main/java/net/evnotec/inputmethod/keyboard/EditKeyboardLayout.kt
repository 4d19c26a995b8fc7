/*
 * Registers the editing keys of three rows and keeps their enabled and selected states in step
 * with the editor's selection, its undo history and the selection mode.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.EvnotecIme

/**
 * 编辑键盘：移动光标、选择、复制、剪切、粘贴和撤销
 */
class EditKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    override fun onViewCreated() {
        calcRowKeys(findViewById<LinearLayout>(R.id.row_1))
        calcRowKeys(findViewById<LinearLayout>(R.id.row_2))
        calcRowKeys(findViewById<LinearLayout>(R.id.row_3))
        // Skipped when there is no service instance; the key states then stay as inflated until
        // updateEditState is called.
        EvnotecIme.instance?.let { updateEditState(it) }
    }

    /**
     * 有选中文本时才能复制、剪切；有编辑记录时才能撤销；选择键显示是否处于选择模式
     */
    fun updateEditState(service: EvnotecIme) {
        val text = service.getExtractedText()
        // Missing extracted text counts as no selection, so copy and cut are turned off.
        val hasSelection = text != null && text.selectionStart != text.selectionEnd
        findViewById<KeyView>(R.id.key_copy)?.isEnabled = hasSelection
        findViewById<KeyView>(R.id.key_cut)?.isEnabled = hasSelection
        findViewById<KeyView>(R.id.key_undo)?.isEnabled = service.textEditProcessor.canUndo()
        findViewById<KeyView>(R.id.key_select)?.onKeySelected(service.selectorController.isSelectingMode)
    }
}
