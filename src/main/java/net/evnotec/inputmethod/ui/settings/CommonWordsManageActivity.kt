/*
 * Shows the saved common words in a list where they can be reordered by dragging, opened for
 * editing, or picked in a selection mode and deleted. The activity owns a CommonWordAdapter whose
 * items list holds the working order. Drag moves change that list, and onPause and delete write
 * each word's index back as its orders before calling CommonWordManager. The adapter keeps the
 * chosen words in selectItems and reports the selected and total counts to the activity, which
 * updates the select-all label and the delete button. Entering and leaving selection mode goes
 * through startManage and completeManage, which switch the containers, the menu items and the
 * adapter's checkbox state together.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.example.test.databinding.ActivityManageCommonWordBinding
import com.evnotec.inputmethod.R

import java.util.ArrayList

import net.evnotec.inputmethod.CommonWordManager
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.utils.startActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.launchIO

class CommonWordsManageActivity : DisplayHomeAsUpActivity() {
    private val binding by lazy { ActivityManageCommonWordBinding.inflate(layoutInflater) }
    private val manager by lazy { CommonWordManager(this) }
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Read by ItemTouchHelper through isLongPressDragEnabled. While true, the helper starts a drag
     * on its own long press. It turns false once a drag ends, or when a row's long click starts a
     * drag by hand.
     */
    private var longPressDragEnabled = true
    private var isSelectedAll = false
    private var completeMenuItem: MenuItem? = null
    private var manageMenuItem: MenuItem? = null

    /**
     * The first callback gets the selected and total counts after every selection change. For
     * example, 3 of 3 switches the button to the cancel text, and 2 of 3 switches it back to
     * select all. Delete is enabled for any count above zero. The second callback starts a drag
     * from a row's long click.
     */
    private val adapter = CommonWordAdapter({ seletedCount, itemCount ->
        if (seletedCount == itemCount) {
            isSelectedAll = true
            binding.selectAll.setText(R.string.cancel_select_all)
        } else {
            isSelectedAll = false
            binding.selectAll.setText(R.string.select_all)
        }
        binding.delete.isEnabled = seletedCount > 0
    }, { viewHolder ->
        longPressDragEnabled = false
        itemTouchHelper?.startDrag(viewHolder)
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.addWord.setOnClickListener {
            startActivity(Intent(this, CommonWordsEditActivity::class.java))
        }
        binding.selectAll.setOnClickListener {
            adapter.selectAllOrCancel()
        }
        binding.delete.setOnClickListener {
            showDeleteDialog()
        }

        // The helper is kept in a field so the adapter's long-click callback can call startDrag on
        // it.
        val helper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper = helper
        helper.attachToRecyclerView(binding.words)

        binding.words.itemAnimator = DefaultItemAnimator()
        binding.words.adapter = adapter
        binding.words.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    private val itemTouchCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Rows move only up and down. The swipe flags are 0, so onSwiped has nothing to do.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Moves the entry in items and reports the same move, so the list and the views stay
            // in step.
            adapter.items.add(toPosition, adapter.items.removeAt(fromPosition))
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // Builds a spoken description of where the row landed: the start or end of the list,
            // or next to the neighbour it now follows or precedes. For example, moving from 1 to 3
            // among 5 rows is downward and not into the last slot, so it announces below items[2],
            // the word that was passed over.
            val announcement = if (toPos == 0) {
                getString(R.string.move_to_begin)
            } else if (toPos == adapter.itemCount - 1) {
                getString(R.string.move_to_end)
            } else if (fromPos < toPos) {
                getString(
                    R.string.template_move_below, getContent(adapter.items[toPos - 1].content)
                )
            } else {
                getString(
                    R.string.template_move_above, getContent(adapter.items[toPos + 1].content)
                )
            }
            // Spoken only when the input method service instance exists; otherwise nothing is
            // announced.
            EvnotecIme.instance?.speechController?.speak(announcement)
        }

        // Shortens the neighbouring word to at most 10 characters for the announcement
        fun getContent(content: String): String {
            return if (content.length > 10) content.substring(0, 10) else content
        }

        override fun isLongPressDragEnabled(): Boolean {
            return longPressDragEnabled
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Once a drag ends, further drags are started only from the item's long-click listener
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                longPressDragEnabled = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.words_manage_menu, menu)
        // The menu items are kept so startManage and completeManage can show one and hide the
        // other. Before the menu is created they are null, and those calls skip them.
        completeMenuItem = menu.findItem(R.id.complete)
        manageMenuItem = menu.findItem(R.id.manage_word)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.complete -> {
            completeManage()
            binding.hint.announceForAccessibility(getString(R.string.exit_selecting))
            true
        }
        R.id.manage_word -> {
            startManage()
            binding.hint.announceForAccessibility(getString(R.string.enter_selecting))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so words added or edited in CommonWordsEditActivity appear on
        // returning here.
        loadWords()
    }

    private fun loadWords() {
        lifecycleScope.launchIO {
            // The load runs in the launched coroutine, and the result is handed to the UI thread,
            // where the adapter list and the views are changed.
            val data = manager.loadAllWordsSync()
            runOnUiThread { notifyWordsChanged(data) }
        }
    }

    private fun notifyWordsChanged(data: List<CommonWord>) {
        adapter.notifyItemsChanged(data)
    }

    private fun showDeleteDialog() {
        EvnotecDialog(this)
            .setDialogTitle(R.string.dialog_title_delete_common_words)
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
                delete()
            }.setNegativeButton()
            .show()
    }

    private fun delete() {
        // The selection is copied first because completeManage calls notifyInCheck, which clears
        // selectItems.
        if (adapter.selectItems.isEmpty()) return
        val toDelete = ArrayList<CommonWord>()
        toDelete.addAll(adapter.selectItems)
        completeManage()
        lifecycleScope.launchIO {
            val data = ArrayList<CommonWord>()
            data.addAll(adapter.items)
            // Saves the current on-screen order, including drags not yet stored, as each word's
            // orders before deleting, so the reloaded list keeps that order.
            for (i in data.indices) {
                data[i].orders = i
            }
            manager.updateAll(data)
            manager.delete(toDelete)
            val newData = manager.loadAllWordsSync()
            runOnUiThread {
                notifyWordsChanged(newData)
            }
        }
    }

    private fun startManage() {
        adapter.notifyInCheck(true)
        binding.manageContainer.visibility = View.VISIBLE
        binding.addContainer.visibility = View.GONE
        // The selection starts empty because notifyInCheck clears it, so there is nothing to
        // delete yet.
        binding.delete.isEnabled = false
        completeMenuItem?.isVisible = true
        manageMenuItem?.isVisible = false
    }

    private fun completeManage() {
        adapter.notifyInCheck(false)
        binding.manageContainer.visibility = View.GONE
        binding.addContainer.visibility = View.VISIBLE
        completeMenuItem?.isVisible = false
        manageMenuItem?.isVisible = true
    }

    override fun onBackPressed() {
        // Back first leaves selection mode, and it closes the activity only when not selecting.
        if (binding.manageContainer.visibility == View.VISIBLE) {
            completeManage()
            binding.hint.announceForAccessibility(getString(R.string.exit_selecting))
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stores any drag reordering on leaving the screen by writing each word's list index into
        // orders.
        lifecycleScope.launchIO {
            val data = ArrayList<CommonWord>()
            data.addAll(adapter.items)
            for (i in data.indices) {
                data[i].orders = i
            }
            manager.updateAll(data)
        }
    }

    class CommonWordViewHolder(
        view: View,
        private val onSelectChangedListener: (Boolean, CommonWord) -> Unit,
        private val longClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set again on each bind, so they capture the current word and inCheck. A
         * rebound holder never acts on its old row.
         */
        fun bind(word: CommonWord, inCheck: Boolean, checked: Boolean) {
            val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
            checkBox.visibility = if (inCheck) View.VISIBLE else View.GONE
            checkBox.isChecked = checked
            itemView.findViewById<TextView>(R.id.content).text = word.content
            itemView.setOnLongClickListener {
                longClickedListener.invoke(this)
                true
            }
            itemView.setOnClickListener {
                // In selection mode a tap toggles the checkbox and reports the new state. Outside
                // it, the tap opens the editor for this word's id.
                if (inCheck) {
                    val newChecked = !checkBox.isChecked
                    checkBox.isChecked = newChecked
                    onSelectChangedListener.invoke(newChecked, word)
                } else {
                    startActivity(
                        CommonWordsEditActivity.intentFor(itemView.context, word.id)
                    )
                }
            }
        }
    }

    /**
     * Holds the displayed words in items, in the order that drags change, and the chosen words in
     * selectItems. inCheck decides whether rows show checkboxes.
     */
    class CommonWordAdapter(
        private val selectChangedListener: (Int, Int) -> Unit,
        private val longClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.Adapter<CommonWordViewHolder>() {
        private var inCheck = false
        val items = mutableListOf<CommonWord>()
        val selectItems = mutableListOf<CommonWord>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWordViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_common_word, parent, false)
            // Each holder reports taps here. The selection list is updated first, so the counts
            // passed to the activity already include the change.
            val selectChanged = { selected: Boolean, word: CommonWord ->
                if (selected) {
                    selectItems.add(word)
                } else {
                    selectItems.remove(word)
                }
                selectChangedListener.invoke(selectItems.size, items.size)
            }
            return CommonWordViewHolder(view, selectChanged, longClickedListener)
        }

        override fun onBindViewHolder(holder: CommonWordViewHolder, position: Int) {
            // The checked state comes from membership in selectItems, so it survives view
            // recycling.
            holder.bind(items[position], inCheck, selectItems.contains(items[position]))
        }

        override fun getItemCount() = items.size

        fun notifyItemsChanged(newData: List<CommonWord>) {
            // Replaces the whole list and redraws it; selectItems is left as it is.
            items.clear()
            items.addAll(newData)
            notifyDataSetChanged()
        }

        fun notifyInCheck(check: Boolean) {
            inCheck = check
            // Switching mode in either direction drops the current selection.
            selectItems.clear()
            notifyDataSetChanged()
        }

        fun selectAllOrCancel() {
            // Toggles by count: when every item is already selected the selection is cleared, and
            // otherwise all items are selected. With an empty list the counts are 0 and 0, so it
            // takes the clearing branch and then reports 0 of 0.
            if (selectItems.size == items.size) {
                selectItems.clear()
            } else {
                selectItems.clear()
                selectItems.addAll(items)
            }
            notifyDataSetChanged()
            selectChangedListener.invoke(selectItems.size, items.size)
        }
    }
}
