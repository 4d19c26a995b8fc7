/*
 * Starts activities from a view holder through its item view's context.
 */
package net.evnotec.inputmethod.ui.utils

import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.startActivity(intent: Intent) {
    itemView.context.startActivity(intent)
}
