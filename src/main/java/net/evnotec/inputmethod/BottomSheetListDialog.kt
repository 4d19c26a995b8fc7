/*
 * Builds, shows and returns a bottom-sheet dialog from a view binding. The title and message rows
 * hide when their text is empty, each list row forwards its position to onClick, and the cancel
 * button dismisses the dialog. When a window token is given, the dialog window is retyped as an
 * attached dialog of that token before it is shown.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.content.DialogInterface
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.test.databinding.DialogBottomSheetListDialogBinding
import net.evnotec.inputmethod.ui.widget.ExpandedBottomSheetDialog
import net.evnotec.inputmethod.ui.widget.SimpleTextAdapter

/**
 * 底部列表对话框，点选一项时回调 onClick(dialog, 位置)，由回调决定是否关闭。
 * 从输入法服务弹出时传入键盘视图的 windowToken，对话框挂在键盘窗口上。
 */
fun Context.showBottomSheetListDialog(
    items: List<String>,
    title: CharSequence?,
    message: CharSequence? = null,
    windowToken: IBinder? = null,
    onClick: (DialogInterface, Int) -> Unit
): ExpandedBottomSheetDialog {
    val dialog = ExpandedBottomSheetDialog(this, 0)
    val binding = DialogBottomSheetListDialogBinding.inflate(LayoutInflater.from(dialog.context))
    binding.title.text = title
    // isNullOrEmpty covers both null and "", so either hides the row instead of leaving a blank
    // line.
    binding.title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    binding.message.text = message
    binding.message.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    binding.entries.layoutManager = LinearLayoutManager(dialog.context)
    // Positions below 0 are dropped, so onClick only sees valid item indices; the dialog stays
    // open unless the callback dismisses it.
    binding.entries.adapter = SimpleTextAdapter(items, clickable = true) { position ->
        if (position >= 0) onClick(dialog, position)
    }
    binding.cancel.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(binding.root)
    // The window attributes are changed before show(), which is when the window is added with that
    // token and type.
    if (windowToken != null) {
        dialog.window?.apply {
            attributes?.token = windowToken
            attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            // Sets the platform flag that inverts how the window interacts with the input method.
            addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }
    dialog.show()
    return dialog
}
