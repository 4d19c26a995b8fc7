/*
 * Shows cloud clipboard entries as a tappable list inside the keyboard's key area, with a back
 * button and an empty-state view. A caller hands entries to addItems, which builds a ClipAdapter
 * over its own copy and then switches between list and empty view through checkEmpty. Tapping a
 * row sends its text to keyProcessor with key code 3006. Long-pressing opens a delete dialog that
 * asks clipboard to delete by id, and when that reports back the row is removed through
 * notifyDelete and ClipAdapter.notifyDataRemoved.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.Clipboard
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.EventState

/**
 * 剪切板布局
 */
class CloudClipLayout(context: Context, attrs: AttributeSet?, defStyle: Int) :
    KeyAreaLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Must be set before a delete is confirmed; while it is null, confirming only closes the
     * dialog and no row is removed.
     */
    var clipboard: Clipboard? = null

    private val clipDataChangedListener = object : Clipboard.OnClipDataChangedListener {
        override fun onClipDataChanged(clips: List<String>) {
        }
    }

    override fun onViewCreated() {
        findViewById<View>(R.id.back)?.setOnClickListener {
            keyProcessor?.onKeyUp(Key().apply { code = 3001 })
        }
    }

    /**
     * Each call installs a fresh adapter, so earlier rows are dropped. The adapter gets a copy of
     * items, so later deletions shrink only that copy and leave the caller's list unchanged.
     */
    fun addItems(items: MutableList<ClipData>, scrollToFirst: Boolean = true) {
        val recyclerView = findViewById<RecyclerView>(R.id.clip_list)
        val adapter = ClipAdapter(
            items.toMutableList(), {
                keyProcessor?.onKeyUp(Key().apply {
                    text = it
                    code = 3006
                })
            }, { text, dataId, position ->
                showDeleteDialog(text, dataId, position)
            })
        recyclerView.adapter = adapter

        // Enabled only when at least one entry was passed in.
        findViewById<View>(R.id.clear_clipboard)?.isEnabled = items.isNotEmpty()
        checkEmpty()
        // After 500 ms, focus goes to the first visible row, or to the back button when items was
        // empty. The emptiness test uses the list as it was passed to this call.
        if (scrollToFirst) {
            // Move accessibility focus once the list has been laid out
            postDelayed({
                if (items.isEmpty()) {
                    findViewById<View>(R.id.back)
                        ?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                            null)
                } else {
                    recyclerView.getChildAt(0)
                        ?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                            null)
                }
            }, 500)
        }
    }

    /**
     * Opens a confirm dialog for one entry. Only id is used to find the row later, because rows
     * can shift while the cloud delete is pending.
     */
    fun showDeleteDialog(clipData: CharSequence, id: Int, position: Int) {
        val dialog = EvnotecDialog(context).setDialogTitle(R.string.dialog_title_delete_clip_data)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                clipboard?.deleteClipItemFromCloud(id) {
                    // The row is removed only when the cloud delete reports back. Its position is
                    // looked up by id at that moment.
                    val adapter = findViewById<RecyclerView>(R.id.clip_list)?.adapter as? ClipAdapter
                    // Example: with ids [7, 9, 12], id 9 is long-pressed at position 1. If row 0
                    // is removed in the meantime, the list is [9, 12] and the lookup yields 0. A
                    // missing id gives -1, and then nothing is removed.
                    val current = adapter?.items?.indexOfFirst { it.id == id } ?: -1
                    if (current >= 0) {
                        notifyDelete(current)
                    }
                }
                // Closes the dialog right away, without waiting for the cloud delete callback.
                dialog.dismiss()
            }.setNegativeButton { dialog, _ ->
                dialog.dismiss()
            }
        dialog.setDismissListener {
            EventState.setFlag(3)
        }
        // windowToken is null while this view is detached, so the dialog should be shown only from
        // an attached layout.
        dialog.setWindowToken(windowToken)
        dialog.show()
    }

    /**
     * Removes the row from the adapter's own list, then switches to the empty view if that was the
     * last row.
     */
    fun notifyDelete(position: Int) {
        val recyclerView = findViewById<RecyclerView>(R.id.clip_list)
        (recyclerView?.adapter as? ClipAdapter)?.notifyDataRemoved(position)
        checkEmpty()
    }

    fun checkEmpty() {
        val recyclerView = findViewById<RecyclerView>(R.id.clip_list)
        val empty = findViewById<View>(R.id.empty_list)
        // A list with no adapter counts as empty, so the empty view is shown in that case.
        val isEmpty = recyclerView.adapter?.let { it.itemCount <= 0 } ?: true
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    class ClipAdapter(
        val items: MutableList<ClipData>,
        private val clickedListener: (CharSequence) -> Unit,
        private val longClickedListener: (CharSequence, Int, Int) -> Unit
    ) : RecyclerView.Adapter<ClipItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipItemViewHolder {
            val root =
                LayoutInflater.from(parent.context).inflate(R.layout.item_clipboard, parent, false)
            return ClipItemViewHolder(root, clickedListener, longClickedListener)
        }

        override fun onBindViewHolder(holder: ClipItemViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Positions at or past the end are ignored. The entry is removed from items before
         * notifyItemRemoved, so getItemCount already matches the change when RecyclerView asks.
         */
        fun notifyDataRemoved(position: Int) {
            if (position >= items.size) {
                return
            }
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    class ClipItemViewHolder(
        view: View,
        private val clickedListener: (CharSequence) -> Unit,
        private val longClickedListener: (CharSequence, Int, Int) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set again on every bind because holders are recycled for other entries. A
         * null clipData is shown and passed on as an empty string.
         */
        fun bind(item: ClipData) {
            val text = item.clipData ?: ""
            (itemView as TextView).text = text
            itemView.setOnClickListener {
                clickedListener(text)
            }
            itemView.setOnLongClickListener {
                // adapterPosition is read at long-press time, so it reflects rows removed since
                // bind.
                longClickedListener(text, item.id, adapterPosition)
                true
            }
        }
    }

    override fun onFinishInput() {}
}
