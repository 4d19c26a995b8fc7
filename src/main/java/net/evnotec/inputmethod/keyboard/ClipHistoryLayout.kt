/*
 * Shows the clipboard history as a list inside the keyboard and sends taps back through the
 * key-processing path. addItems builds a ClipAdapter over a copy of the clips. Each
 * ClipItemViewHolder sends a tap to keyProcessor as a key carrying the clip text. A long press
 * opens an action sheet, and its delete choice ends in notifyDelete, which trims the adapter's
 * list and then runs checkEmpty to swap the list for the empty view. In each path,
 * GlobalVariables.useSoundbackClipboard chooses between an external sound-back store addressed by
 * id and the local Clipboard addressed by text.
 */
package net.evnotec.inputmethod.keyboard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.Clipboard
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.clipboard.ClipboardManageActivity
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.showBottomSheetListDialog
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.EventState

class ClipHistoryLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : KeyAreaLayout(context, attrs, defStyleAttr) {

    /**
     * Set once by setClipboard. Until then it stays null, and every clipboard call in this class
     * is skipped by the safe calls.
     */
    private var clipboard: Clipboard? = null

    /**
     * Registered on the clipboard in setClipboard and unregistered in onFinishInput. The same
     * instance goes to both calls, so the removal matches the registration.
     */
    val clipDataChangedListener = object : Clipboard.OnClipDataChangedListener {
        override fun onClipDataChanged(clips: List<String>) {
        }
    }

    override fun onViewCreated() {
        findViewById<View>(R.id.clear_clipboard)?.setOnClickListener {
            openClipboardMgr()
        }
        // The back button reuses the key pipeline: it sends a bare key with code 3001 through
        // onKeyUp instead of acting directly.
        findViewById<View>(R.id.back)?.setOnClickListener {
            val key = Key().also {
                it.code = 3001
            }
            keyProcessor?.onKeyUp(key)
        }
    }

    /**
     * Returns whether an activity was started. FLAG_ACTIVITY_NEW_TASK is added in both branches
     * because the start may come from a non-Activity context, where Android requires that flag.
     */
    fun openClipboardMgr(): Boolean {
        if (GlobalVariables.useSoundbackClipboard) {
            val intent = Intent()
            intent.component = ComponentName(
                "com.android.tback",
                "net.evnotec.soundback.clipboard.ClipboardManageActivity"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The external activity may be missing. The failure is caught, a toast is shown and
            // false is returned, so the keyboard does not crash.
            return try {
                context.startActivity(intent)
                true
            } catch (e: Exception) {
                context.showShortToast("请安装最新版本的天坦读屏后再使用此功能")
                false
            }
        } else {
            val intent = Intent(context, ClipboardManageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
    }

    fun setClipboard(clipboard: Clipboard) {
        // Only the first clipboard is kept. Later calls return early, so the listener is never
        // added twice.
        if (null != this.clipboard) return
        this.clipboard = clipboard
        clipboard.addOnClipDataChangedListener(clipDataChangedListener)
    }

    /**
     * Replaces the adapter on every call. The items are copied into a new mutable list, so
     * removals made by ClipAdapter.notifyDataRemoved do not change the caller's list.
     */
    fun addItems(items: List<ClipData>, scroll: Boolean = true) {
        val recyclerView = findViewById<RecyclerView>(R.id.clip_list)
        val dataList = mutableListOf<ClipData>()
        dataList.addAll(items)
        recyclerView.adapter = ClipAdapter(dataList,
            { text, clipId ->
                // key up
                val key = Key().also { key ->
                    key.text = text
                    key.code = 3006
                }
                keyProcessor?.onKeyUp(key)

                // The sound-back store is updated by id, while the local store re-enqueues
                // the text.
                if (GlobalVariables.useSoundbackClipboard) {
                    clipboard?.updateClipItemFromSoundBack(clipId.toLong())
                } else {
                    clipboard?.enqueue(text)
                }
            },
            { item, id, position ->
                showLongClickedDialog(item, id, position)
            }
        )
        // The manage button is enabled only when items is non-empty.
        findViewById<View>(R.id.clear_clipboard)?.let {
            it.isEnabled = items.isNotEmpty()
        }
        checkEmpty()

        if (scroll) {
            // After 500 ms, accessibility focus moves to the first row, or to the back button when
            // the list is empty. The delay gives the RecyclerView time to lay out its rows. If no
            // child exists yet, getChildAt returns null and nothing is focused.
            postDelayed({ // First item
                if (items.isEmpty()) {
                    findViewById<View>(R.id.back)?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                } else {
                    recyclerView.getChildAt(0)?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                }
            }, 500)
        }
    }

    fun showLongClickedDialog(item: CharSequence, id: Int, position: Int) {
        // The sheet reports the tapped index, so the order here must match the when below: index 0
        // deletes and index 1 adds to the cloud favourites.
        val titles = listOf("删除", "添加到云收藏")

        context.showBottomSheetListDialog(titles, "操作", windowToken = windowToken, onClick = { dialog, which ->
            when (which) {
                // delete dialog
                0 -> showDeleteDialog(item, id, position)
                // add to clip favorite
                1 -> clipboard?.addClipItemFromCloud(item) {
                    context.showShortToast("收藏成功")
                }
            }
            dialog.dismiss()
        })
    }

    /**
     * Show delete dialog
     */
    fun showDeleteDialog(item: CharSequence, id: Int, position: Int) {
        EvnotecDialog(context)
            .setDialogTitle(R.string.dialog_title_delete_clip_data)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                if (GlobalVariables.useSoundbackClipboard) {
                    // The sound-back deletion is asynchronous, so the row is removed only in its
                    // callback, at the position it has then. The local path removes the row at once.
                    clipboard?.deleteClipItemFromSoundBack(id.toLong()) {
                        // The row is found again by id because other rows may have been removed
                        // while the request was pending. For example, a row at position 4 is at 3
                        // once an earlier row is deleted. If the id is no longer listed, nothing
                        // is removed.
                        val adapter = findViewById<RecyclerView>(R.id.clip_list)?.adapter as? ClipAdapter
                        val current = adapter?.items?.indexOfFirst { it.id == id } ?: -1
                        if (current >= 0) {
                            notifyDelete(current)
                        }
                    }
                } else {
                    clipboard?.deleteByText(item)
                    // Uses the position captured at the long press. The store is updated first,
                    // then the row is removed.
                    notifyDelete(position)
                }
                dialog.dismiss()
            }
            .setNegativeButton { dialog, _ ->
                dialog.dismiss()
            }.also { dialog ->
                dialog.setDismissListener {
                    // Runs on every dismissal, whether OK or cancel closed the dialog.
                    EventState.setFlag(3)
                }
                // The token ties the dialog to the keyboard's window, and it is set before show is
                // called.
                dialog.setWindowToken(windowToken)
                dialog.show()
            }
    }

    /**
     * Removes the row from the adapter's list, then checks again for an empty list, so the empty
     * view appears once the last row is gone.
     */
    fun notifyDelete(position: Int) {
        val clipList = findViewById<RecyclerView>(R.id.clip_list)
        val adapter = clipList?.adapter
        if (adapter != null && adapter is ClipAdapter) {
            adapter.notifyDataRemoved(position)
        }
        checkEmpty()
    }

    fun checkEmpty() {
        val clipList = findViewById<RecyclerView>(R.id.clip_list)
        val emptyText = findViewById<View>(R.id.empty_list)
        // A null adapter counts as zero items, so before addItems only the empty view is visible.
        val itemCount = clipList.adapter?.itemCount
        val visible = (itemCount ?: 0) > 0
        clipList.visibility = if (visible) View.VISIBLE else View.GONE
        emptyText.visibility = if (visible) View.GONE else View.VISIBLE
    }

    override fun onFinishInput() {
        clipboard?.removeClipDataChangedListener(clipDataChangedListener)
    }

    /**
     * Owns items and changes it when a row is removed. getItemCount and binding read the same
     * list, so it changes only through notifyDataRemoved to keep the RecyclerView consistent.
     */
    class ClipAdapter(
        val items: MutableList<ClipData>,
        val clickedListener: (CharSequence, Int) -> Unit,
        val longClickedListener: (CharSequence, Int, Int) -> Unit
    ) :
        RecyclerView.Adapter<ClipItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.item_clipboard, parent, false)
            return ClipItemViewHolder(view, clickedListener, longClickedListener)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ClipItemViewHolder, position: Int) {
            holder.bind(items[position])
        }

        fun notifyDataRemoved(position: Int) {
            // Positions at or past the end of the list are ignored.
            if (position >= items.size) return
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    class ClipItemViewHolder(
        view: View,
        val clickedListener: (CharSequence, Int) -> Unit,
        val longClickedListener: (CharSequence, Int, Int) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        /**
         * The root of item_clipboard must be a TextView for the cast below. A null clip text is
         * shown and sent as an empty string.
         */
        fun bind(item: ClipData) {
            val clipData: String = item.clipData ?: ""
            (itemView as TextView).text = clipData
            itemView.setOnClickListener {
                clickedListener.invoke(clipData, item.id)
            }
            itemView.setOnLongClickListener {
                // adapterPosition is read when the press happens, so it reflects removals made
                // since the row was bound.
                longClickedListener.invoke(clipData, item.id, adapterPosition)
                true
            }
        }
    }
}
