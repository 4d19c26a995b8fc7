/*
 * Shows a list of words kept as one comma-separated string in shared preferences, and lets the
 * user add, edit, reorder and delete them. onCreate splits the stored string into customWords, and
 * the adapter is given that same list as items. The edit dialog, the drag callback and
 * deleteSelectedItems all change this one list, and onPause joins it back into a string and writes
 * it. Manage mode sets the adapter's inCheck flag, swaps the two button containers and the two
 * menu items, and tracks the checked words in selectItems by value. Finished drags are spoken
 * through the IME's speech controller when one exists.
 */
package net.evnotec.inputmethod.ui.settings

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityCustomSendWordsBinding
import com.example.test.databinding.DialogVoiceInputCorrectionBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextWatcher
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class CustomSendWordsActivity : DisplayHomeAsUpActivity() {
    private val binding by lazy { ActivityCustomSendWordsBinding.inflate(layoutInflater) }
    /**
     * This is the same list object the adapter holds as items, so a change made from either side
     * is seen by both, but the RecyclerView only redraws after a notify call.
     */
    private val customWords = mutableListOf<String>()
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Read by isLongPressDragEnabled. It starts true and is set false by the long-click callback
     * just before startDrag, and again whenever a drag goes idle.
     */
    private var longPressDragEnabled = true
    private var completeMenuItem: MenuItem? = null
    private var manageMenuItem: MenuItem? = null

    /**
     * The first callback gets the selected and total counts. With 3 of 3 selected the button reads
     * as cancel-select-all, and with 0 of 3 delete is disabled.
     */
    private val adapter = CustomWordsAdapter(customWords, {
        selectNum, totalNum ->
        binding.selectAll.setText(
            if (selectNum == totalNum) {
                R.string.cancel_select_all
            } else {
                R.string.select_all
            }
        )
        binding.delete.isEnabled = selectNum > 0
    }, { word ->
        showEditWordDialog(word)
    }, { viewHolder ->
        //关闭ItemTouchHelper对长按拖拽的支持，改由手动开始拖拽
        longPressDragEnabled = false
        // itemTouchHelper is only assigned in onCreate, and the ?. call does nothing while it is
        // still null.
        itemTouchHelper?.startDrag(viewHolder)
    })

    private val itemTouchCallback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled
        // Only up and down drag flags are set and the swipe flags are 0, so no swipe gesture is
        // enabled and onSwiped has no work to do.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0
            )

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Moves one entry by removing it and reinserting it. For example, moving index 0 to 1
            // in [a, b, c] first gives [b, c], then [b, a, c].
            adapter.items.add(toPosition, adapter.items.removeAt(fromPosition))
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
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
            // onMove has already moved the item, so the list below reflects the new order. For
            // example, moving "b" down in [a, b, c, d] gives [a, c, b, d] with toPos 2, and the
            // announcement names items[1], "c", as the word it now sits below.
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // The begin and end cases are checked before the direction. A drop at index 0 or at
            // the last index is announced that way no matter which way the item moved.
            val message = if (toPos == 0) {
                getString(R.string.move_to_begin)
            } else if (toPos == adapter.itemCount - 1) {
                getString(R.string.move_to_end)
            } else if (fromPos < toPos) {
                getString(R.string.template_move_below, adapter.items[toPos - 1])
            } else {
                // Moving "d" up from 3 to 2 in [a, b, c, d, e] gives [a, b, d, c, e], and
                // items[3], "c", is named as the word it now sits above.
                getString(R.string.template_move_above, adapter.items[toPos + 1])
            }
            // Nothing is spoken when there is no IME instance or it has no speech controller.
            EvnotecIme.instance?.speechController?.speak(message)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            //拖拽结束，关闭长按拖拽
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                longPressDragEnabled = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.selectAll.setOnClickListener {
            adapter.selectAllOrCancel()
        }
        binding.delete.setOnClickListener {
            showDeleteDialog()
        }
        binding.add.setOnClickListener {
            showEditWordDialog()
        }
        // The adapter is attached before the words are loaded, so the notifyDataSetChanged below
        // redraws the filled list.
        binding.words.adapter = adapter
        binding.words.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val customWordsKey = getString(R.string.pref_custom_send_words_key)
        val customWordsDefault = getString(R.string.pref_custom_send_words_default)
        val customWordsStr: String? = SharedPreferencesUtils.getSharedPreferences(this)
            .getString(customWordsKey, customWordsDefault)
        if (!customWordsStr.isNullOrEmpty()) {
            // Each piece is trimmed, so "hi, ok" loads as ["hi", "ok"]. A null or empty stored
            // value leaves the list empty.
            customWords.addAll(customWordsStr.split(",").map { it.trim() }.toList())
            adapter.notifyDataSetChanged()
        }
        itemTouchHelper = ItemTouchHelper(itemTouchCallback).apply {
            attachToRecyclerView(binding.words)
        }
        binding.words.itemAnimator = DefaultItemAnimator()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.words_manage_menu, menu)
        // Kept so startManage and completeManage can toggle them. They stay null until the menu is
        // created, hence the ?. calls there.
        completeMenuItem = menu.findItem(R.id.complete)
        manageMenuItem = menu.findItem(R.id.manage_word)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.complete -> {
                completeManage()
                binding.words.announceForAccessibility(getString(R.string.exit_selecting))
                true
            }
            R.id.manage_word -> {
                startManage()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun startManage() {
        // Manage mode is refused with a toast when there is nothing to select.
        if (customWords.isEmpty()) {
            showShortToast(R.string.empty_items)
            return
        }
        // notifyInCheck also clears the selection, which is why delete starts out disabled.
        adapter.notifyInCheck(true)
        binding.manageContainer.visibility = View.VISIBLE
        binding.addContainer.visibility = View.GONE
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
        // Resets the label, because notifyInCheck(false) has just emptied the selection.
        binding.selectAll.setText(R.string.select_all)
    }

    /**
     * A null word means add a new entry. A non-null word means edit that entry.
     */
    private fun showEditWordDialog(word: String? = null) {
        val layoutBinding = DialogVoiceInputCorrectionBinding.inflate(layoutInflater)
        val addWords =
            lambda@{ inputStr: String ->
                val changed = (inputStr.isNotEmpty() and (inputStr != word))
                if (changed) {
                    if (word.isNullOrEmpty()) {
                        customWords.add(inputStr)
                    } else {
                        customWords.replaceAll {
                            if (it == word) inputStr else it
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
                return@lambda changed
            }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.title_pref_custom_send_words)
            .setView(layoutBinding.root)
            .setPositiveButton(R.string.save) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The return value is ignored here, so an unchanged or empty input simply closes
                // the dialog.
                addWords(layoutBinding.editView.editableText.toString().trim())
            }
            .setNegativeButton(android.R.string.cancel, null).create()
        // Prefills the text for an edit and puts the cursor at its end.
        if (!word.isNullOrEmpty()) {
            layoutBinding.editView.setText(word)
            layoutBinding.editView.setSelection(layoutBinding.editView.length())
        }
        layoutBinding.editView.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                // The Done key closes the dialog only when addWords changed something. Otherwise
                // it returns false and the dialog stays open.
                if (addWords(layoutBinding.editView.editableText.toString().trim())) {
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        layoutBinding.editView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Save is enabled only while the field holds text. ?.let skips this when no button
                // is returned.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    ?.let { it.isEnabled = layoutBinding.editView.editableText.isNotEmpty() }
            }
        })
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        layoutBinding.editView.requestFocus()
        // The prefilled text was set before the watcher was added, so Save stays disabled until
        // the user edits, even in edit mode.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
    }

    private fun showDeleteDialog() {
        EvnotecDialog(this).setDialogTitle(R.string.dialog_title_delete_common_words)
            .setPositiveButton { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Deletion runs only after the user confirms in the dialog.
                this.delete()
            }.setNegativeButton().show()
    }

    private fun delete() {
        // With nothing selected, the method returns early and the screen stays in manage mode.
        if (adapter.selectItems.isEmpty()) {
            return
        }
        adapter.deleteSelectedItems()
        completeManage()
    }

    private fun save() {
        // An empty list is stored as "". onCreate treats that as no words, and the default is not
        // used because the key now exists.
        val words = if (customWords.isEmpty()) "" else customWords.joinToString(",")
        val customWordsKey = getString(R.string.pref_custom_send_words_key)
        SharedPreferencesUtils.getSharedPreferences(this).edit()
            .putString(customWordsKey, words).apply()
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps changes when the screen is left or sent to the background.
        save()
    }

    override fun onBackPressed() {
        // In manage mode, back first leaves selection instead of closing the screen.
        if (adapter.inCheck) {
            completeManage()
            binding.words.announceForAccessibility(getString(R.string.exit_selecting))
        } else {
            super.onBackPressed()
        }
    }

    private class CustomWordViewHolder(
        view: View,
        private val onSelectChangedListener: (Boolean, String) -> Unit,
        private val clickedListener: (String) -> Unit,
        private val longClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Listeners are set again on every bind and capture this inCheck and word. The adapter
         * rebinds all rows when the mode changes, so clicks follow the current mode.
         */
        fun bind(word: String, inCheck: Boolean, checked: Boolean) {
            val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox).apply {
                isVisible = inCheck
                isChecked = checked
            }
            itemView.findViewById<TextView>(R.id.content).text = word
            itemView.setOnClickListener {
                if (inCheck) {
                    // The row toggles its own checkbox and reports the new state with the word, so
                    // the adapter can update selectItems without a rebind.
                    val newStatus = !checkbox.isChecked
                    checkbox.isChecked = newStatus
                    onSelectChangedListener.invoke(newStatus, word)
                } else {
                    clickedListener.invoke(word)
                }
            }
            itemView.setOnLongClickListener {
                // Returning true consumes the long press, and the holder is passed so a drag can
                // start on this row.
                longClickedListener.invoke(this)
                true
            }
        }
    }

    private class CustomWordsAdapter(
        val items: MutableList<String>,
        private val selectChangedListener: (Int, Int) -> Unit,
        private val clickedListener: (String) -> Unit,
        private val longClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) :
        RecyclerView.Adapter<CustomWordViewHolder>() {
        /**
         * Selection is by word value. With items [a, a, b], checking the first "a" shows both "a"
         * rows as checked, and deleting removes only the first "a".
         */
        val selectItems = mutableListOf<String>()
        var inCheck = false
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomWordViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_common_word, parent, false)
            return CustomWordViewHolder(view, { selected, word ->
                if (selected) {
                    selectItems.add(word)
                } else {
                    selectItems.remove(word)
                }
                // Reports the selected count against the total, which drives the select-all label
                // and the delete button.
                selectChangedListener.invoke(selectItems.size, items.size)
            }, {
                clickedListener.invoke(it)
            }, {
                longClickedListener.invoke(it)
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: CustomWordViewHolder, position: Int) {
            holder.bind(items[position], inCheck, selectItems.contains(items[position]))
        }

        fun deleteSelectedItems() {
            // remove drops only the first equal entry for each selected word.
            for (item in selectItems) {
                items.remove(item)
            }
            selectItems.clear()
            notifyDataSetChanged()
        }

        /**
         * The selection is cleared both when entering and when leaving manage mode.
         */
        fun notifyInCheck(inCheck: Boolean) {
            this.inCheck = inCheck
            selectItems.clear()
            notifyDataSetChanged()
        }

        fun selectAllOrCancel() {
            // A full selection is detected by size. With 3 of 3 selected this clears the
            // selection; otherwise every item is selected.
            if (selectItems.size == items.size) {
                selectItems.clear()
            } else {
                selectItems.clear()
                selectItems.addAll(items)
            }
            notifyDataSetChanged()
            // The callback is invoked here because notifyDataSetChanged does not report selection
            // counts.
            selectChangedListener.invoke(selectItems.size, items.size)
        }

    }
}
