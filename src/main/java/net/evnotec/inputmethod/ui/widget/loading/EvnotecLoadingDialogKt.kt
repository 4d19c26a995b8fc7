@file:JvmName("EvnotecLoadingDialogKt")

package net.evnotec.inputmethod.ui.widget.loading

import android.content.Context
import com.evnotec.inputmethod.R

/**
 * 全局方法：创建并返回加载对话框（不显示）
 * @param context 上下文环境
 * @param loadingText 加载文本
 * @return EvnotecLoadingDialog 实例
 */
fun createLoadingDialog(context: Context, loadingText: String): EvnotecLoadingDialog {
    // Only builds the dialog; the caller must call show() and later dismiss it.
    return EvnotecLoadingDialog(context, loadingText)
}

/**
 * 全局方法：创建并直接显示加载对话框
 * @param context 上下文环境
 * @param loadingText 加载文本，默认使用字符串资源
 * @return EvnotecLoadingDialog 实例
 */
fun createAndShowLoadingDialog(
    context: Context,
    loadingText: String = context.getString(R.string.loading)
): EvnotecLoadingDialog {
    // Shown immediately; keep the returned instance to dismiss it.
    return createLoadingDialog(context, loadingText).apply { show() }
}

@JvmName("createAndShowLoadingDialogOf")
fun Context.createAndShowLoadingDialog(loadingText: String = getString(R.string.loading)): EvnotecLoadingDialog =
    createAndShowLoadingDialog(this, loadingText)
