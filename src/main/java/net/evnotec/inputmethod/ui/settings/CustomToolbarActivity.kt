/*
 * Lets the user choose which toolbar functions are enabled and in what order, shown as a list of
 * rows that can be ticked and dragged. onCreate builds the full key catalogue with getKeys. It
 * orders the keys by a comma-separated code list kept in shared preferences, appends any keys that
 * list lacks, and marks the ticked ones from a second stored list. The adapter holds both the
 * display order (items) and the ticked keys (selectedItems). The ItemTouchHelper callback reorders
 * items while dragging, and the row click path adds or removes ticks up to a cap. onPause writes
 * both lists back as comma-separated codes, so reopening the screen restores the same order and
 * ticks.
 */
package net.evnotec.inputmethod.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityCustomToolbarBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.keyboard.Key
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class CustomToolbarActivity : DisplayHomeAsUpActivity() {

    /**
     * Inflated lazily on first access, which happens in onCreate's setContentView call.
     */
    val binding by lazy { ActivityCustomToolbarBinding.inflate(layoutInflater) }
    /**
     * The lambda reads itemTouchHelper and longPressDragEnabled, which are declared below it. That
     * is fine because it only runs on a long click, after onCreate has assigned the helper. It
     * turns off the helper's own long-press detection and starts the drag directly on the pressed
     * row.
     */
    private val adapter = CustomToolbarAdapter() {
        longPressDragEnabled = false
        itemTouchHelper?.startDrag(it)
    }
    /**
     * Null until onCreate creates it; startDrag calls made before then do nothing.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Starts true, so the helper may detect a long press by itself at first. Once set false by the
     * adapter's long-click lambda or at drag end, nothing here sets it back to true.
     */
    private var longPressDragEnabled = true

    private val itemTouchCallback: ItemTouchHelper.Callback =
        object : ItemTouchHelper.Callback() {

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only vertical dragging is allowed; a swipe flag of 0 disables swiping, so
                // onSwiped below is never triggered and can stay empty.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = 0
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder

            ): Boolean {
                // 更换位置
                val fromPos = viewHolder.adapterPosition
                val toPos = target.adapterPosition
                // Moves the entry in step with the displayed rows so that onPause saves the order
                // the user sees.
                adapter.items.add(toPos, adapter.items.removeAt(fromPos))
                // Without this notification the RecyclerView would keep drawing rows in their old
                // order while items had already changed.
                adapter.notifyItemMoved(fromPos, toPos)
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
                // By now onMove has already moved the item, so toPos holds the moved key. The
                // announcement names its new neighbour: if it moved down (say from 2 to 3), the
                // key above it at toPos - 1 is read out. If it moved up, the key below it at toPos
                // + 1 is read out.
                val text = if (toPos == 0) {
                    // The edge cases are checked first, so a move to index 0 or to the last index
                    // names the list boundary instead of a neighbour.
                    getString(R.string.move_to_begin)
                } else if (toPos == adapter.itemCount - 1) {
                    getString(R.string.move_to_end)
                } else {
                    if (fromPos < toPos) {
                        val key = adapter.items[toPos - 1]
                        getString(R.string.template_move_below, key.text ?: "")
                    } else {
                        val key = adapter.items[toPos + 1]
                        getString(R.string.template_move_above, key.text ?: "")
                    }
                }
                // When there is no running IME instance or no speech controller, the move is
                // silent.
                EvnotecIme.instance?.speechController?.speak(text)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // A drag or other gesture has ended. The flag is cleared so the next drag again
                // has to start through the row's long-click listener.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    longPressDragEnabled = false
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun isLongPressDragEnabled(): Boolean {
                return longPressDragEnabled
            }
        }

    /**
     * The order here matters: items and selectedItems are filled before the adapter is attached,
     * so the first layout already shows the stored order and ticks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Clearing first means the list holds exactly the keys rebuilt below.
        adapter.items.clear()
        val map = getKeys()
        val sp = SharedPreferencesUtils.getSharedPreferences(this)
        // The stored value is a comma-separated list of key codes in display order; a missing
        // value falls back to the default string resource.
        val sequence = sp.getString(
            getString(R.string.pref_toolbar_sequence_key),
            getString(R.string.pref_toolbar_sequence_default)
        ) ?: getString(R.string.pref_toolbar_sequence_default)
        val split = sequence.split(",")
        // Codes with no matching key in the map are dropped silently. Each code must parse as an
        // Int.
        split.forEach { code ->
            map[code.toInt()]?.let { adapter.items.add(it) }
        }
        // Adds keys the stored sequence does not name, for example newly added tools. With a
        // stored "104,102" and 18 known keys, the other 16 are appended. They come in the
        // HashMap's iteration order, which the map does not define. This step only runs when the
        // stored list has fewer entries than the map.
        if (split.size < map.size) {
            map.forEach { entry ->
                if (!split.contains(entry.key.toString())) {
                    adapter.items.add(entry.value)
                }
            }
        }
        // An empty stored value means nothing is selected. Splitting "" yields one empty string,
        // which the isEmpty check skips.
        val selected = sp.getString(
            getString(R.string.pref_selected_toolbar_key),
            getString(R.string.pref_selected_toolbar_default)
        ) ?: getString(R.string.pref_selected_toolbar_default)
        for (code in selected.split(",")) {
            if (code.isEmpty()) continue
            map[code.toInt()]?.let { adapter.selectedItems.add(it) }
        }
        // Attaching the helper lets it intercept touches on binding.tools and call the callback
        // above.
        itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper?.run {
            attachToRecyclerView(binding.tools)
        }
        binding.tools.itemAnimator = DefaultItemAnimator()
        binding.tools.adapter = adapter
        binding.tools.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Finishing leads to onPause, which is where the changes are saved.
        binding.complete.setOnClickListener {
            finish()
        }
    }

    /**
     * Receives both listeners from the adapter. clickedListener gets the key and the proposed new
     * checked state, and returns whether the change was accepted.
     */
    class CustomToolbarViewHolder(
        itemView: View,
        val clickedListener: (Key, Boolean) -> Boolean,
        val longClickListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Listeners are set again on every bind, so a recycled holder always acts on the key it
         * currently shows.
         */
        fun bind(key: Key, checked: Boolean) {
            val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
            checkbox.isChecked = checked
            val icon = itemView.findViewById<ImageView>(R.id.icon)
            icon.setImageResource(key.iconResId)
            val toolname = itemView.findViewById<TextView>(R.id.tool_name)
            toolname.text = key.text
            // Returning true consumes the long click, so no normal click follows it.
            itemView.setOnLongClickListener {
                longClickListener.invoke(this)
                true
            }
            // The checkbox only flips when the adapter accepts the change. A refused tick leaves
            // both the checkbox and selectedItems as they were.
            itemView.setOnClickListener {
                val check = checkbox.isChecked
                if (clickedListener.invoke(key, !check)) {
                    checkbox.isChecked = !check
                }
            }
        }
    }

    /**
     * Builds the catalogue of all toolbar keys keyed by code. If two keys shared a code, the later
     * one would replace the earlier one. The list order does not matter because callers only look
     * keys up by code.
     */
    fun getKeys(): HashMap<Int, Key> {
        val list = ArrayList<Key>()
        val keyEmoji = Key()
        keyEmoji.code = 102
        keyEmoji.text = getString(R.string.emoji)
        keyEmoji.iconResId = R.drawable.ic_baseline_emoji_emotions_24
        list.add(keyEmoji)
        val keyVoice = Key()
        keyVoice.code = 104
        keyVoice.text = getString(R.string.voice_input)
        keyVoice.iconResId = R.drawable.ic_baseline_keyboard_voice_24
        list.add(keyVoice)
        val keyClipboard = Key()
        keyClipboard.code = 103
        keyClipboard.text = getString(R.string.clip_board)
        keyClipboard.iconResId = R.drawable.ic_baseline_content_cut_24
        list.add(keyClipboard)
        val keyFullScreen = Key()
        keyFullScreen.code = 100
        keyFullScreen.text = getString(R.string.full_screen_input)
        keyFullScreen.iconResId = R.drawable.ic_fullscreen
        list.add(keyFullScreen)
        val keyFocus = Key()
        keyFocus.code = 108
        keyFocus.text = getString(R.string.focus_mode)
        keyFocus.iconResId = R.drawable.ic_baseline_center_focus_strong_24
        list.add(keyFocus)
        val keyInputType = Key()
        keyInputType.code = 105
        keyInputType.text = getString(R.string.select_input_type)
        keyInputType.iconResId = R.drawable.ic_switch_keyboard
        list.add(keyInputType)
        val keyCommonWords = Key()
        keyCommonWords.code = 106
        keyCommonWords.text = getString(R.string.common_words)
        keyCommonWords.iconResId = R.drawable.ic_baseline_message_24
        list.add(keyCommonWords)
        val keyClearInput = Key()
        keyClearInput.code = 107
        keyClearInput.text = getString(R.string.clear_text)
        keyClearInput.iconResId = R.drawable.ic_baseline_clear_all_24
        list.add(keyClearInput)
        val keyCustomKeyboard = Key()
        keyCustomKeyboard.code = 109
        keyCustomKeyboard.text = getString(R.string.title_keyboard_edit)
        keyCustomKeyboard.iconResId = R.drawable.ic_edit
        list.add(keyCustomKeyboard)
        val keyAuthCode = Key()
        keyAuthCode.code = 5006
        keyAuthCode.text = getString(R.string.commit_auth_code)
        keyAuthCode.iconResId = R.drawable.ic_auth_code
        list.add(keyAuthCode)
        val keyTraditional = Key()
        keyTraditional.code = 5007
        keyTraditional.text = getString(R.string.traditional_chinese_input)
        keyTraditional.iconResId = R.drawable.ic_chinese_traditional
        list.add(keyTraditional)
        val keyClipboardPaste = Key()
        keyClipboardPaste.code = 6005
        keyClipboardPaste.text = getString(R.string.selector_paste)
        keyClipboardPaste.iconResId = R.drawable.ic_baseline_paste
        list.add(keyClipboardPaste)
        val keyCloudPaste = Key()
        keyCloudPaste.code = 6019
        keyCloudPaste.text = getString(R.string.selector_paste_cloud_vip)
        keyCloudPaste.iconResId = R.drawable.cloud_paste
        list.add(keyCloudPaste)
        val keyUndo = Key()
        keyUndo.code = 6016
        keyUndo.text = getString(R.string.undo)
        keyUndo.iconResId = R.drawable.ic_undo
        list.add(keyUndo)
        val keyAnnounceText = Key()
        keyAnnounceText.code = 6010
        keyAnnounceText.text = getString(R.string.key_announce_text)
        keyAnnounceText.iconResId = R.drawable.ic_speack_text
        list.add(keyAnnounceText)

        val keyOptimizedExpression = Key()
        keyOptimizedExpression.code = 5008
        keyOptimizedExpression.text = getString(R.string.optimized_expression)
        keyOptimizedExpression.iconResId = R.drawable.optimized_expression
        list.add(keyOptimizedExpression)
        val keyTranslation = Key()
        keyTranslation.code = 5010
        keyTranslation.text = getString(R.string.translation)
        keyTranslation.iconResId = R.drawable.ic_translate
        list.add(keyTranslation)
        val keySpellingCorrection = Key()
        keySpellingCorrection.code = 5009
        keySpellingCorrection.text = getString(R.string.spelling_correction)
        keySpellingCorrection.iconResId = R.drawable.spelling_edit
        list.add(keySpellingCorrection)
        val keyShortcutSendOrComment = Key()
        keyShortcutSendOrComment.code = 6018
        keyShortcutSendOrComment.text = getString(R.string.shortcut_send_or_comment_vip)
        keyShortcutSendOrComment.iconResId = R.drawable.ic_menu_send
        list.add(keyShortcutSendOrComment)

        // The same Key objects from this map go into both adapter lists, so the contains and
        // remove calls there match them.
        val hashMap = HashMap<Int, Key>()
        for (key in list) {
            hashMap[key.code] = key
        }
        return hashMap
    }

    /**
     * Saving here keeps changes whether the screen is left through the done button, Back or
     * another app.
     */
    override fun onPause() {
        super.onPause()
        val sequence = StringBuilder()
        val selected = ArrayList<Key>()
        for (key in adapter.items) {
            sequence.append(key.code)
            sequence.append(",")
            if (adapter.selectedItems.contains(key)) {
                selected.add(key)
            }
        }
        // Removes the trailing comma. For items 102, 104, 103 the result is "102,104,103".
        sequence.delete(sequence.length - 1, sequence.length)
        val selectSequence = StringBuilder()
        for (key in selected) {
            selectSequence.append(key.code).append(",")
        }
        // Ticked codes are written in display order, not in the order they were ticked. With no
        // ticks, an empty string is stored, which onCreate reads back as no selection.
        if (selectSequence.isNotEmpty()) {
            selectSequence.delete(selectSequence.length - 1, selectSequence.length)
        }
        // Both values are written in one edit, so they are stored together; apply saves
        // asynchronously.
        SharedPreferencesUtils.getSharedPreferences(this).edit()
            .putString(
                getString(R.string.pref_toolbar_sequence_key),
                sequence.toString()
            )
            .putString(
                getString(R.string.pref_selected_toolbar_key),
                selectSequence.toString()
            )
            .apply()
    }

    /**
     * Backs the list. It owns the display order and the ticked keys, which the activity both fills
     * in onCreate and reads in onPause.
     */
    class CustomToolbarAdapter(val longClickListener: (RecyclerView.ViewHolder) -> Unit) :
        RecyclerView.Adapter<CustomToolbarViewHolder>() {

        /**
         * Display order. The drag callback reorders it in place, and onPause saves it in this
         * order.
         */
        val items: MutableList<Key> = ArrayList()
        /**
         * Ticked keys. Their order here does not matter because onPause rebuilds the saved list
         * from items.
         */
        val selectedItems: MutableList<Key> = ArrayList()
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CustomToolbarViewHolder {
            return CustomToolbarViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_custom_toolbar, parent, false),
                { key, check ->
                    if (selectedItems.size >= 6 && check) {
                        // Refuses any new tick once six keys are already ticked; unticking is
                        // always accepted.
                        parent.context.showShortToast(R.string.maximum_4)
                        false
                    } else {
                        // Changing selectedItems here is enough; the checkbox itself is updated by
                        // the view holder once this returns true.
                        if (check) {
                            selectedItems.add(key)
                        } else {
                            selectedItems.remove(key)
                        }
                        true
                    }
                },
                longClickListener
            )
        }

        /**
         * The checked state comes from selectedItems rather than the view, so recycled rows show
         * the right tick.
         */
        override fun onBindViewHolder(holder: CustomToolbarViewHolder, position: Int) {
            val key = items[position]
            holder.bind(key, selectedItems.contains(key))
        }

        override fun getItemCount(): Int = items.size

    }
}
