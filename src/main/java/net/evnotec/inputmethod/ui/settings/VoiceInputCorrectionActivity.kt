/*
 * Manages the on/off switch for voice input correction and an editable list of correction words,
 * both kept in the shared preferences from SharedPreferencesUtils. The activity's correctionWords
 * list is the same instance the adapter shows, so changes from the edit dialog and from deletion
 * both land in one list; each change is followed by notifyDataSetChanged and then save. Manage
 * mode, opened from the menu, shows checkboxes. The adapter reports selected and total counts back
 * to update the select-all label and the delete button. Back or "complete" leaves manage mode.
 */
package net.evnotec.inputmethod.ui.settings

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityVoiceInputCorrectionBinding
import com.example.test.databinding.DialogVoiceInputCorrectionBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextWatcher
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class VoiceInputCorrectionActivity : DisplayHomeAsUpActivity() {

    val binding by lazy { ActivityVoiceInputCorrectionBinding.inflate(layoutInflater) }
    /**
     * Passed by reference as the adapter's items, so any mutation here must be followed by an
     * adapter notify call.
     */
    val correctionWords = mutableListOf<String>()
    /**
     * Outside manage mode a row click opens the edit dialog for that word. In manage mode the
     * counts drive the UI: 3 of 3 selected shows the cancel-all label, and 0 of 3 disables delete.
     */
    val adapter: CorrectionWordAdapter = CorrectionWordAdapter(
        correctionWords,
        selectChangedListener = { selectCount, allCount ->
            if (selectCount == allCount) {
                binding.selectAll.setText(R.string.cancel_select_all)
            } else {
                binding.selectAll.setText(R.string.select_all)
            }
            binding.delete.isEnabled = selectCount > 0
        },
        clickedListener = { word ->
            showEditWordDialog(word)
        }
    )

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(binding.root)
        val sp = SharedPreferencesUtils.getSharedPreferences(this)
        // The listener is attached before isChecked is assigned below, so if that assignment
        // changes the switch state, the loaded value is written straight back. A missing key reads
        // as true.
        binding.voiceCorrectionSwitch.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean(getString(R.string.pref_voice_input_correction_switch), isChecked)
                .apply()
        }
        binding.voiceCorrectionSwitch.isChecked =
            sp.getBoolean(getString(R.string.pref_voice_input_correction_switch), true)
        binding.selectAll.setOnClickListener { adapter.selectAllOrCancel() }
        binding.delete.setOnClickListener { showDeleteDialog() }
        binding.add.setOnClickListener { showEditWordDialog(null) }
        binding.words.adapter = adapter
        binding.words.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Stored as a string set, so the list order after loading follows the set, not the order
        // words were added.
        val values =
            sp.getStringSet(getString(R.string.pref_voice_input_correction_words_key), null)
        if (!values.isNullOrEmpty()) {
            correctionWords.addAll(values)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * These stay null until onCreateOptionsMenu runs, which is why startManage and completeManage
     * use ?. on them.
     */
    var manageMenuItem: MenuItem? = null
    var completeMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.words_manage_menu, menu)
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

    /**
     * A null or empty editWord means add, otherwise rename. addWords trims the input and returns
     * false, changing nothing, when the result is empty or equals editWord. A rename replaces
     * every entry equal to editWord. A word already present is appended again, but save stores a
     * set, so only one copy survives a reload.
     */
    fun showEditWordDialog(editWord: String?) {
        val dialogBinding = DialogVoiceInputCorrectionBinding.inflate(layoutInflater)
        // Returns true when the word list was changed
        val addWords = { word: String? ->
            val text = word?.trim()
            if (text.isNullOrEmpty() || text == editWord) {
                false
            } else {
                if (editWord.isNullOrEmpty()) {
                    correctionWords.add(text)
                } else {
                    correctionWords.replaceAll { old -> if (old == editWord) text else old }
                }
                adapter.notifyDataSetChanged()
                save()
                true
            }
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.title_pref_voice_input_correction)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.commit) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before addWords runs, so a rejected entry still closes
                // it.
                addWords(dialogBinding.editView.editableText.toString())
            }
            .setNegativeButton(android.R.string.cancel, null).create()
        if (!editWord.isNullOrEmpty()) {
            dialogBinding.editView.setText(editWord)
            dialogBinding.editView.setSelection(dialogBinding.editView.length())
        }
        // The Done key closes the dialog only when addWords changed the list. Returning false
        // otherwise leaves the key to default handling and keeps the dialog open.
        dialogBinding.editView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (addWords(dialogBinding.editView.editableText.toString())) {
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        // Enables commit on untrimmed text, so "  " enables the button even though addWords will
        // then reject it.
        dialogBinding.editView.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable?) {
                val button = dialog.getButton(Dialog.BUTTON_POSITIVE)
                button?.isEnabled = dialogBinding.editView.editableText.isNotEmpty()
            }
        })
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        dialogBinding.editView.requestFocus()
        // getButton only returns a button after show. The watcher was added after the prefill
        // setText, so commit starts disabled even when editing, until the user types.
        val button = dialog.getButton(Dialog.BUTTON_POSITIVE)
        button?.isEnabled = false
    }

    fun showDeleteDialog() {
        EvnotecDialog(this)
            .setDialogTitle(R.string.dialog_title_delete_common_words)
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
                delete()
            }
            .setNegativeButton()
            .show()
    }

    /**
     * Guards against running with no selection, e.g. if the dialog is confirmed after the
     * selection was cleared.
     */
    fun delete() {
        if (adapter.selectItems.isEmpty()) {
            return
        }
        adapter.deleteSelectedItems()
        completeManage()
        save()
    }

    /**
     * An empty list shows a toast and stays out of manage mode. notifyInCheck(true) clears any old
     * selection, which is why delete starts disabled.
     */
    fun startManage() {
        if (correctionWords.isEmpty()) {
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
     * The label is reset here because notifyInCheck clears the selection without calling
     * selectChangedListener.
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
     * Copies into a new HashSet each time, so the preferences receive a fresh set rather than the
     * live list.
     */
    fun save() {
        val values = hashSetOf<String>()
        values.addAll(correctionWords)
        SharedPreferencesUtils.getSharedPreferences(this)
            .edit().putStringSet(
                getString(R.string.pref_voice_input_correction_words_key),
                values
            ).apply()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Manage mode is detected from the container's visibility; no separate flag is kept.
        if (binding.manageContainer.visibility == View.VISIBLE) {
            completeManage()
            binding.words.announceForAccessibility(getString(R.string.exit_selecting))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Holds selection state by word, not by position, and is driven entirely through
     * notifyDataSetChanged.
     */
    class CorrectionWordAdapter(
        val items: MutableList<String>,
        val selectChangedListener: (selectCount: Int, allCount: Int) -> Unit,
        val clickedListener: (String) -> Unit
    ) : RecyclerView.Adapter<CorrectionWordViewHolder>() {

        var inCheck = false
        /**
         * Because selection is by value, equal words show as checked together, and remove drops
         * only the first match.
         */
        val selectItems = mutableListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CorrectionWordViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_common_word, parent, false)
            return CorrectionWordViewHolder(
                view,
                onSelectChangedListener = { isChecked, word ->
                    if (isChecked) {
                        selectItems.add(word)
                    } else {
                        selectItems.remove(word)
                    }
                    selectChangedListener.invoke(selectItems.size, items.size)
                },
                clickedListener = clickedListener
            )
        }

        override fun onBindViewHolder(holder: CorrectionWordViewHolder, position: Int) {
            holder.bind(items[position], inCheck, selectItems.contains(items[position]))
        }

        override fun getItemCount() = items.size

        fun deleteSelectedItems() {
            // Each selected word removes its first equal entry from items, the same list the
            // activity holds. The caller must then save.
            selectItems.forEach { items.remove(it) }
            selectItems.clear()
            notifyDataSetChanged()
        }

        fun notifyInCheck(inCheck: Boolean) {
            this.inCheck = inCheck
            selectItems.clear()
            notifyDataSetChanged()
        }

        fun selectAllOrCancel() {
            // Toggles by comparing counts: with every word selected it clears, otherwise it
            // selects all. For example, 2 of 3 selected becomes 3 of 3.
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

    class CorrectionWordViewHolder(
        itemView: View,
        val onSelectChangedListener: (isChecked: Boolean, word: String) -> Unit,
        val clickedListener: (String) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener captures inCheck at bind time, which is why mode changes go through
         * notifyDataSetChanged to rebind every row. In check mode the click flips the checkbox
         * itself and reports the new state.
         */
        fun bind(item: String, inCheck: Boolean, selected: Boolean) {
            val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
            checkBox.visibility = if (inCheck) View.VISIBLE else View.GONE
            checkBox.isChecked = selected
            itemView.findViewById<TextView>(R.id.content).text = item
            itemView.setOnClickListener {
                if (inCheck) {
                    checkBox.isChecked = !checkBox.isChecked
                    onSelectChangedListener.invoke(checkBox.isChecked, item)
                } else {
                    clickedListener.invoke(item)
                }
            }
        }
    }
}
