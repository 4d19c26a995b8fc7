/*
 * Lists the input method's custom phrases, each a shortcut paired with a phrase, and lets the user
 * add or edit one through a dialog or select several in a manage mode and delete them. The
 * activity's items list is passed by reference to the adapter, so both see the same entries. The
 * adapter keeps the checked entries in selectItems and reports selected and total counts back to
 * the activity, which updates the select-all label and the delete button. Each change is sent to
 * the running IME's user database first, and then applied to the list.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.example.test.databinding.ActivityCustomPhraseBinding
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextWatcher
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.vo.DictWord

class CustomPhraseActivity : DisplayHomeAsUpActivity() {

    val binding by lazy { ActivityCustomPhraseBinding.inflate(layoutInflater) }
    private val items = mutableListOf<DictWord>()
    /**
     * Built during property initialisation, but its callbacks touch binding only when invoked. For
     * example, 3 of 3 selected switches the button to cancel-select-all, while 0 of 3 restores
     * select-all and disables delete.
     */
    private val adapter = CustomPhraseAdapter(items, { selectCount, totalCount ->
        if (selectCount == totalCount) {
            binding.selectAll.setText(R.string.cancel_select_all)
        } else {
            binding.selectAll.setText(R.string.select_all)
        }
        binding.delete.isEnabled = selectCount > 0
    }, {
        showEditCustomPhraseDialog(it)
    })

    /**
     * These stay null until onCreateOptionsMenu runs, so every use goes through a safe call.
     */
    private var completeMenuItem: MenuItem? = null
    private var manageMenuItem: MenuItem? = null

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
            showEditCustomPhraseDialog(null)
        }
        binding.customPhrases.adapter = adapter
        binding.customPhrases.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // If no IME instance is running, the list stays empty and startManage will only show the
        // empty-items toast.
        EvnotecIme.instance?.getCustomPhr()?.let {
            if (it.isNotEmpty()) {
                items.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.words_manage_menu, menu)
        completeMenuItem = menu.findItem(R.id.complete)
        manageMenuItem = menu.findItem(R.id.manage_word)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.complete -> {
            completeManage()
            binding.customPhrases.announceForAccessibility(getString(R.string.exit_selecting))
            true
        }
        R.id.manage_word -> {
            startManage()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The list entries are removed only after the user confirms in this dialog.
     */
    fun showDeleteDialog() {
        EvnotecDialog(this).setDialogTitle(R.string.dialog_title_delete_common_words)
                .setPositiveButton { dialog, _ ->
                    dialog.dismiss()
                    delete()
                }.setNegativeButton().show()
    }

    /**
     * The phrases are collected by text because the IME deletes by phrase. Items are removed from
     * the shared list, but the adapter is not notified here. The refresh comes from
     * completeManage, whose notifyInCheck(false) calls notifyDataSetChanged.
     */
    fun delete() {
        if (adapter.selectItems.isEmpty()) return
        val phrs = mutableListOf<String>()
        adapter.selectItems.forEach {
            phrs.add(it.inPhr)
            items.remove(it)
        }
        // 7566691: id of the user dictionary in the IME
        EvnotecIme.instance?.deleteUserDbPhr(7566691, phrs)
        adapter.selectItems.clear()
        completeManage()
    }

    /**
     * Entering manage mode clears any earlier selection through notifyInCheck and hides the add
     * controls. Delete starts disabled because nothing is checked yet.
     */
    fun startManage() {
        if (items.isEmpty()) {
            showShortToast(R.string.empty_items)
            return
        }
        adapter.notifyInCheck(true)
        binding.manageContainer.visibility = View.VISIBLE
        binding.addContainer.visibility = View.GONE
        binding.delete.isEnabled = false
        completeMenuItem?.isVisible = true
        manageMenuItem?.isVisible = false
    }

    /**
     * Called from the menu, from the back key and after a delete. It always drops the selection
     * and resets the label, because the count callback is not fired here.
     */
    fun completeManage() {
        adapter.notifyInCheck(false)
        binding.manageContainer.visibility = View.GONE
        binding.addContainer.visibility = View.VISIBLE
        completeMenuItem?.isVisible = false
        manageMenuItem?.isVisible = true
        binding.selectAll.setText(R.string.select_all)
    }

    /**
     * Passing null opens the dialog in add mode. Passing a word opens it in edit mode, prefilled
     * with that word's shortcut and phrase.
     */
    fun showEditCustomPhraseDialog(word: DictWord?) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_custom_phrase, null)
        val phraseShortcut = view.findViewById<EditText>(R.id.phrase_shortcut)
        val customPhrase = view.findViewById<EditText>(R.id.custom_phr)
        word?.let {
            phraseShortcut.setText(it.inPys)
            customPhrase.setText(it.inPhr)
        }
        val dialog = AlertDialog.Builder(this).setTitle(if (word == null) R.string.add_custom_phrase else R.string.edit_custom_phrase)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.commit) { dialog, _ ->
                    dialog.dismiss()
                    addPhr(word, customPhrase.editableText, phraseShortcut.editableText)
                }.create()
        // One watcher serves both fields, so the commit button is enabled only while both are
        // non-empty. getButton may return null before the dialog is shown, hence the safe call.
        val textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
                    it.isEnabled = phraseShortcut.editableText.isNotEmpty() && customPhrase.editableText.isNotEmpty()
                }
            }
        }
        phraseShortcut.addTextChangedListener(textWatcher)
        customPhrase.addTextChangedListener(textWatcher)
        // Detaching the watcher on dismiss stops it from holding the dialog through the inflated
        // views.
        dialog.setOnDismissListener {
            phraseShortcut.removeTextChangedListener(textWatcher)
            customPhrase.removeTextChangedListener(textWatcher)
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        phraseShortcut.requestFocus()
        // This must come after show(), because the buttons do not exist before then. The prefilled
        // text was set before the watcher was attached. So in edit mode, commit stays disabled
        // until either field is changed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
    }


    /**
     * Editing is done as delete-then-add in the user database, keyed by the old phrase text,
     * because the stored entry cannot be updated in place. The map sends the shortcut as the key
     * and the phrase as the value.
     */
    fun addPhr(word: DictWord?, phrase: CharSequence, shortcut: CharSequence) {
        word?.let { EvnotecIme.instance?.deleteUserDbPhr(7566691, listOf(it.inPhr)) }
        EvnotecIme.instance?.addToUserDb(7566691, hashMapOf(shortcut.toString() to phrase.toString()))
        // The existing object is mutated rather than replaced, so its position in items is
        // unchanged and only that row is rebound. A new word is appended and announced at the last
        // index.
        if (word != null) {
            word.inPhr = phrase.toString()
            word.inPys = shortcut.toString()
            val index = items.indexOf(word)
            adapter.notifyItemChanged(index)
            showShortToast(R.string.edit_success)
        } else {
            val w = DictWord()
            w.inPhr = phrase.toString()
            w.inPys = shortcut.toString()
            items.add(w)
            adapter.notifyItemInserted(items.size - 1)
            showShortToast(R.string.add_success)
        }
    }

    /**
     * Back leaves manage mode first, and only closes the screen when manage mode is not shown.
     */
    override fun onBackPressed() {
        if (binding.manageContainer.visibility == View.VISIBLE) {
            completeManage()
            binding.customPhrases.announceForAccessibility(getString(R.string.exit_selecting))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The adapter owns the selection state, while items belongs to the activity. After each change
     * it reports selected and total counts through selectChangedListener.
     */
    class CustomPhraseAdapter(val items: MutableList<DictWord>, val selectChangedListener: (Int, Int) -> Unit,
                              val clickedListener: (DictWord) -> Unit) : RecyclerView.Adapter<CustomPhraseViewHolder>() {

        private var inCheck = false

        val selectItems = mutableListOf<DictWord>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomPhraseViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_common_word, parent, false)
            // One closure per holder, shared across rebinds. It updates selectItems by identity or
            // equality of DictWord, then reports the new counts.
            val onSelectChanged: (Boolean, DictWord) -> Unit = { checked, word ->
                if (checked) {
                    selectItems.add(word)
                } else {
                    selectItems.remove(word)
                }
                selectChangedListener.invoke(selectItems.size, items.size)
            }
            return CustomPhraseViewHolder(view, onSelectChanged, clickedListener)
        }

        override fun onBindViewHolder(holder: CustomPhraseViewHolder, position: Int) {
            holder.bind(items[position], inCheck, selectItems.contains(items[position]))
        }

        override fun getItemCount() = items.size

        /**
         * Toggling the mode always clears the selection and rebinds every row, because each row
         * captures inCheck when its click listener is set.
         */
        fun notifyInCheck(inCheck: Boolean) {
            this.inCheck = inCheck
            selectItems.clear()
            notifyDataSetChanged()
        }

        /**
         * This is a full toggle, not a partial one. With 2 of 5 selected, a press selects all 5
         * and reports (5, 5). A second press clears them and reports (0, 5).
         */
        fun selectAllOrCancel() {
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

    class CustomPhraseViewHolder(view: View, val onSelectChangedListener: (Boolean, DictWord) -> Unit, val clickedListener: (DictWord) -> Unit) : RecyclerView.ViewHolder(view) {

        /**
         * The click listener is replaced on every bind, so it always acts on the word and mode of
         * the current binding.
         */
        fun bind(word: DictWord, inCheck: Boolean, selected: Boolean) {
            val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
            checkBox.visibility = if (inCheck) View.VISIBLE else View.GONE
            checkBox.isChecked = selected
            val textView = itemView.findViewById<TextView>(R.id.content)
            textView.setLines(2)
            textView.text = "快捷按键：${word.inPys}\n个性短语：${word.inPhr}"
            itemView.setOnClickListener {
                // In manage mode the row click flips the checkbox and reports the new state.
                // Outside manage mode the same click opens the edit dialog through
                // clickedListener.
                if (inCheck) {
                    val checked = checkBox.isChecked
                    checkBox.isChecked = !checked
                    onSelectChangedListener.invoke(!checked, word)
                } else {
                    clickedListener.invoke(word)
                }
            }
        }
    }
}
