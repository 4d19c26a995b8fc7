/*
 * A loading dialog that shows a text from a view-binding layout and, once shown, sizes its window
 * to a square. setLoadingText can replace the text later and returns the dialog for chaining.
 */
package net.evnotec.inputmethod.ui.widget.loading

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import com.example.test.databinding.DialogLoadingBinding
import com.evnotec.inputmethod.R

/**
 * 加载对话框类
 * @param context 上下文
 * @param loadingText 加载文本
 */
class EvnotecLoadingDialog(context: Context, loadingText: String) :
    Dialog(context, R.style.Theme_Evnotec_Dialog_Transparent) {
    /** 视图绑定实例 */
    private val binding: DialogLoadingBinding = DialogLoadingBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        // 设置加载文本
        binding.loadingText.text = loadingText
        // 设置对话框内容视图
        setContentView(binding.root)
    }

    /**
     * 更新加载文本
     * @param text 新的加载文本
     * @return 当前对话框实例，支持链式调用
     */
    fun setLoadingText(text: String) = apply {
        binding.loadingText.text = text
    }

    /**
     * If super.show throws, the window attributes are left alone. Otherwise width and height both
     * become 40% of the screen width, for example 432 px on a screen 1080 px wide.
     */
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            // 显示失败时不再设置窗口属性
            return
        }

        // 设置对话框窗口属性
        val attributes =  window?.attributes ?: WindowManager.LayoutParams()
        // 计算屏幕宽度的40%作为对话框大小
        val size = (0.4 * context.resources.displayMetrics.widthPixels).toInt()
        attributes.height = size
        attributes.width = size
        // 防止点击外部取消对话框
        setCanceledOnTouchOutside(false)
        window?.attributes = attributes
    }
}
