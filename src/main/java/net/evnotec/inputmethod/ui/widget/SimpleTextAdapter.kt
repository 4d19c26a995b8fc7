/*
 * Adapter that shows a fixed list of strings as rows, all sharing the same gravity, divider and
 * clickability settings. A row click reports the row's adapter position to the listener.
 */
package net.evnotec.inputmethod.ui.widget

import android.view.Gravity
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class SimpleTextAdapter(
    val items: List<String>,
    private val gravity: Int = Gravity.CENTER_VERTICAL,
    private val showDivider: Boolean = false,
    private val clickable: Boolean = false,
    private val clickedListener: (pos: Int) -> Unit = {}
) : RecyclerView.Adapter<SimpleTextViewHolder>() {

    // One lambda serves every holder and reads the position at click time, so it may pass -1
    // (NO_POSITION).
    private val itemClicked: (SimpleTextViewHolder) -> Unit = { clickedListener(it.adapterPosition) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleTextViewHolder {
        return SimpleTextViewHolder.create(parent, itemClicked)
    }

    override fun onBindViewHolder(holder: SimpleTextViewHolder, position: Int) {
        holder.bind(items[position], gravity, showDivider, clickable)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
