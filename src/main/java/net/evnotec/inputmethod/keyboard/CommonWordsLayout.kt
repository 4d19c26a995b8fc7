/*
 * Shows the user's common words as a tappable list in the key area, with buttons to go back, add a
 * word or open word management. addItems installs a CommonWordAdapter over the given list, and
 * tapping a row sends its text to keyProcessor with key code 3009. The add and manage buttons
 * leave the keyboard and start settings activities.
 */
package net.evnotec.inputmethod.keyboard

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

import net.evnotec.inputmethod.ui.settings.CommonWordsEditActivity
import net.evnotec.inputmethod.ui.settings.CommonWordsManageActivity

/**
 * common words layout
 */
class CommonWordsLayout(context: Context, attrs: AttributeSet?, defStyle: Int) :
    KeyAreaLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * These lookups have no null check, so the inflated layout must contain back, add_word and
     * words_manager.
     */
    override fun onViewCreated() {
        findViewById<View>(R.id.back).setOnClickListener {
            keyProcessor?.onKeyUp(Key().apply { code = 3001 })
        }
        findViewById<View>(R.id.add_word).setOnClickListener {
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an activity.
            context.startActivity(Intent(context, CommonWordsEditActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
        findViewById<View>(R.id.words_manager).setOnClickListener {
            context.startActivity(Intent(context, CommonWordsManageActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * Unlike the clipboard layout, no copy of items is made; the adapter reads the caller's list
     * directly.
     */
    fun addItems(items: MutableList<String>) {
        val adapter = CommonWordAdapter(items) {
            keyProcessor?.onKeyUp(Key().apply {
                text = it
                code = 3009
            })
        }
        findViewById<RecyclerView>(R.id.words).also {
            it.adapter = adapter
            // Move accessibility focus once the list has been laid out
            postDelayed({
                if (items.isEmpty()) {
                    findViewById<View>(R.id.add_word)
                        .performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                            null)
                } else {
                    it.getChildAt(0)?.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                }
            }, 500)
        }
    }

    class CommonWordAdapter(
        private val items: List<CharSequence>,
        private val clickedListener: (CharSequence) -> Unit,
    ) : RecyclerView.Adapter<CommonWordViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWordViewHolder {
            val root =
                LayoutInflater.from(parent.context).inflate(R.layout.item_clipboard, parent, false)
            return CommonWordViewHolder(root, clickedListener)
        }

        override fun onBindViewHolder(holder: CommonWordViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    class CommonWordViewHolder(
        view: View,
        private val clickedListener: (CharSequence) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        fun bind(text: CharSequence) {
            (itemView as TextView).text = text
            itemView.setOnClickListener {
                clickedListener(text)
            }
        }
    }
}
