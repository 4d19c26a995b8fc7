/*
 * Shows the stored clipboard entries as a checkable list where the user can tick rows, select or
 * clear all, and delete the ticked rows after confirming in a dialog. Entries arrive from the view
 * model's flow, and each emission goes to updateData. updateData builds a fresh adapter each time,
 * so any earlier selection is dropped. The adapter owns the selected set and reports (all
 * selected, count) back through onSelectedChanged, which keeps the select-all box and delete
 * button in step. Deletion reads the current adapter's selection and hands a copy to the view
 * model.
 */
package net.evnotec.inputmethod.clipboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityClipboardManageBinding
import com.evnotec.inputmethod.R
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.LogUtils

class ClipboardManageActivity : Hilt_ClipboardManageActivity() {
    val binding by lazy { ActivityClipboardManageBinding.inflate(layoutInflater) }
    val model: ClipboardManageViewModel by viewModels()

    /**
     * The adapter calls this after every selection change; delete stays enabled only while at
     * least one row is ticked.
     */
    private val onSelectedChanged = { isSelectAll: Boolean, selectedCount: Int ->
        binding.selectAll.isChecked = isSelectAll
        binding.delete.isEnabled = selectedCount > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        lifecycleScope.launchWhenCreated {
            // An error from the flow is logged with its stack trace, after which collection ends
            // without calling updateData.
            model.findTotals().catch {
                LogUtils.w("ClipboardManage", "--ClipboardManageActivity \n${Log.getStackTraceString(it)}")
            }.collect {
                // A null emission is treated as an empty list, which hides the list.
                updateData(it ?: emptyList())
            }
        }
        binding.selectAll.setOnClickListener {
            val adapter = binding.list.adapter
            if (adapter is ClipManageAdapter) {
                // A click has already toggled the checkbox, so isChecked here is the new state the
                // user asked for.
                if (binding.selectAll.isChecked) {
                    adapter.selectedAll()
                } else {
                    adapter.unselectedAll()
                }
            }
        }
        binding.delete.setOnClickListener { showRemoveDataDialog() }
    }

    fun updateData(data: List<ClipData>) {
        binding.totalCount.text = getString(R.string.template_total_count, data.size)
        // With no entries the list and its container are hidden, while the total still reads zero.
        if (data.isEmpty()) {
            binding.list.visibility = View.GONE
            binding.container.visibility = View.GONE
        } else {
            binding.list.visibility = View.VISIBLE
            binding.container.visibility = View.VISIBLE
            // A new adapter starts with nothing selected, so delete is disabled to match.
            binding.delete.isEnabled = false
            binding.list.adapter = ClipManageAdapter(data, onSelectedChanged)
        }
    }

    fun showRemoveDataDialog() {
        val adapter = binding.list.adapter
        if (adapter is ClipManageAdapter) {
            // The title shows how many rows will go, and the positive button closes the dialog
            // before deleting.
            EvnotecDialog(this).setDialogTitle(
                getString(
                    R.string.template_delete_items,
                    adapter.selectedItems.size
                )
            ).setNegativeButton().setPositiveButton { dialog, which ->
                dialog.dismiss()
                removeClips()
            }.show()
        }
    }

    fun removeClips() {
        val adapter = binding.list.adapter
        if (adapter is ClipManageAdapter) {
            // toList copies the set, so the background delete works on a snapshot that later taps
            // cannot change.
            model.delete(adapter.selectedItems.toList())
            // Setting isChecked from code does not fire the click listener, so the adapter's
            // selection is left as it is; the toast appears once the delete is launched, not when
            // it finishes.
            binding.selectAll.isChecked = false
            showShortToast(
                getString(R.string.template_success, getString(R.string.delete))
            )
        }
    }

    class ClipManageAdapter(
        private val items: List<ClipData>,
        private val onSelectedChanged: (isSelectedAll: Boolean, selectedCount: Int) -> Unit
    ) : RecyclerView.Adapter<ClipDataManageViewHolder>() {
        /**
         * Membership uses ClipData's equals and hashCode.
         */
        val selectedItems: HashSet<ClipData> = HashSet()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipDataManageViewHolder {
            return ClipDataManageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_manage_clip_data, parent, false)
            ) {
                // Each tap toggles the item in or out of the set.
                if (selectedItems.contains(it)) {
                    selectedItems.remove(it)
                } else {
                    selectedItems.add(it)
                }
                notifySelectedChanged()
            }
        }

        override fun onBindViewHolder(holder: ClipDataManageViewHolder, position: Int) {
            val clipData = items[position]
            holder.bind(clipData, selectedItems.contains(clipData))
        }

        override fun getItemCount(): Int = items.size

        fun notifySelectedChanged() {
            // For example, 3 of 3 selected reports (true, 3), and 2 of 3 reports (false, 2).
            onSelectedChanged(selectedItems.size == items.size, selectedItems.size)
        }

        fun selectedAll() {
            selectedItems.addAll(items)
            // Rebinding every row makes each visible checkbox match the new selection.
            notifyDataSetChanged()
            notifySelectedChanged()
        }

        fun unselectedAll() {
            selectedItems.clear()
            notifyDataSetChanged()
            notifySelectedChanged()
        }
    }

    class ClipDataManageViewHolder(
        view: View,
        private val clickedListener: (ClipData) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        fun bind(data: ClipData, selected: Boolean) {
            val box = itemView.findViewById<CheckBox>(R.id.checkbox)
            box.isChecked = selected
            itemView.findViewById<TextView>(R.id.data).text = data.clipData
            // The listener is reset on each bind, so a recycled row reports the item it now shows;
            // flipping the box here mirrors the toggle the adapter makes.
            itemView.setOnClickListener {
                box.isChecked = !box.isChecked
                clickedListener(data)
            }
        }

    }
}
