/*
 * Row holder for a text item. bind renders the string as compact-mode HTML, applies gravity and
 * divider visibility, and wires click handling only when clickable. create inflates the row layout
 * and pairs it with listeners that default to no-ops.
 */
package net.evnotec.inputmethod.ui.widget

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.evnotec.inputmethod.R

class SimpleTextViewHolder(
    view: View,
    private val clickedListener: (SimpleTextViewHolder) -> Unit,
    private val longClickedListener: (SimpleTextViewHolder) -> Boolean
) : RecyclerView.ViewHolder(view) {

    fun bind(
        text: String,
        gravity: Int = Gravity.CENTER_VERTICAL,
        showDivider: Boolean = false,
        clickable: Boolean = false,
        enabled: Boolean = true
    ) {
        itemView.findViewById<TextView>(R.id.text1).run {
            // Parsed as HTML, so markup such as "<b>a</b>" renders bold, and a literal "<" or "&"
            // in plain text is read as markup.
            this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
            setGravity(gravity)
        }
        itemView.findViewById<View>(R.id.divider).apply {
            visibility = if (showDivider) View.VISIBLE else View.GONE
        }
        // A non-clickable bind leaves any earlier click listener and enabled state on a recycled
        // holder in place.
        if (clickable) {
            itemView.setOnClickListener { clickedListener(this) }
            itemView.isEnabled = enabled
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickedListener: (SimpleTextViewHolder) -> Unit = {},
            longClickedListener: (SimpleTextViewHolder) -> Boolean = { false }
        ): SimpleTextViewHolder {
            return SimpleTextViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item_1, parent, false),
                clickedListener,
                longClickedListener
            )
        }
    }
}
