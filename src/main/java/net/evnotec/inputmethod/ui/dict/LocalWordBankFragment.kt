/*
 * Shows a checkable list of word bank names and keeps the user's checked set in shared
 * preferences. The activity's model supplies the list through showData, and the adapter renders
 * each name as a CheckBox. The fragment, the adapter and the preference listener all share one
 * selectedWordBanks set: checkbox changes mutate it, preference changes replace its contents, and
 * onPause writes it back. The listener is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package net.evnotec.inputmethod.ui.dict

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.FragmentLocalWordBankBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class LocalWordBankFragment : Fragment() {

    private var _binding: FragmentLocalWordBankBinding? = null
    private val binding get() = _binding!!
    /**
     * This exact instance is handed to the adapter, so it must be mutated in place and never
     * reassigned, or the adapter would keep a stale set.
     */
    private val selectedWordBanks = HashSet<String>()
    private val adapter = LocalWordBankAdapter(selectedWordBanks)

    private val prefChangedListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == getString(R.string.pref_selected_cell_dict_key)) {
                // clear then addAll keeps the instance the adapter holds; a missing value becomes
                // an empty set through orEmpty.
                sharedPreferences.getStringSet(key, null).orEmpty().let {
                    selectedWordBanks.clear()
                    selectedWordBanks.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLocalWordBankBinding.inflate(inflater, container, false)
        // 把已勾选好的词库列表显示出来
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(requireContext())
        // A set absorbs duplicates, so this addAll without a clear leaves no repeated names if the
        // view is recreated.
        sharedPreferences.getStringSet(getString(R.string.pref_selected_cell_dict_key), null)
            .orEmpty().let { selectedWordBanks.addAll(it) }
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangedListener)
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as CellDictActivity).model.downloadWordBanks.observe(viewLifecycleOwner) {
            showData(it)
        }
        binding.list.adapter = adapter
        binding.list.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
    }

    fun showData(wordBanks: List<String>) {
        // With an empty list the adapter keeps its old rows; only the visibility switches to the
        // empty placeholder.
        if (wordBanks.isNotEmpty()) {
            adapter.updateWorkBanks(wordBanks)
            binding.emptyList.visibility = View.GONE
            binding.list.visibility = View.VISIBLE
        } else {
            binding.emptyList.visibility = View.VISIBLE
            binding.list.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the checkbox choices made since the last load; apply writes asynchronously.
        SharedPreferencesUtils.getSharedPreferences(requireContext()).edit()
            .putStringSet(getString(R.string.pref_selected_cell_dict_key), selectedWordBanks)
            .apply()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Pairs with the registration in onCreateView, so each view creation adds one registration
        // that is removed here.
        SharedPreferencesUtils.getSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(prefChangedListener)
    }

    class LocalWordBankAdapter(private val selectedWorkBanks: HashSet<String>) :
        RecyclerView.Adapter<LocalWordBankViewHolder>() {

        private val workBanks = mutableListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalWordBankViewHolder {
            return LocalWordBankViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_local_work_bank, parent, false)
            ) { context, position, isChecked ->
                // 最多同时加载 20 个词库
                if (selectedWorkBanks.size >= 20 && isChecked) {
                    context.showShortToast(R.string.toast_max_loaded_cell_dict)
                    false
                } else {
                    // position is the holder's adapterPosition at click time, so it indexes the
                    // current workBanks list.
                    val wordBank = workBanks[position]
                    if (isChecked) {
                        selectedWorkBanks.add(wordBank)
                    } else {
                        selectedWorkBanks.remove(wordBank)
                    }
                    true
                }
            }
        }

        override fun onBindViewHolder(holder: LocalWordBankViewHolder, position: Int) {
            val wordBank = workBanks[position]
            // The tick state comes from the shared set, not from the recycled view, so reused rows
            // show the right state.
            holder.bind(wordBank, selectedWorkBanks.contains(wordBank))
        }

        override fun getItemCount() = workBanks.size

        @SuppressLint("NotifyDataSetChanged")
        fun updateWorkBanks(newData: List<String>) {
            workBanks.clear()
            workBanks.addAll(newData)
            notifyDataSetChanged()
        }
    }

    class LocalWordBankViewHolder(
        view: View,
        private val onCheckedChangedListener: (Context, Int, Boolean) -> Boolean
    ) :
        RecyclerView.ViewHolder(view) {

        fun bind(text: String, isChecked: Boolean) {
            (itemView as CheckBox).apply {
                this.text = text
                // 先移除旧的监听器，避免复用时设置勾选状态触发回调
                setOnCheckedChangeListener(null)
                this.isChecked = isChecked
                setOnCheckedChangeListener { buttonView, isChecked ->
                    val context = buttonView.context
                    if (!onCheckedChangedListener(context, adapterPosition, isChecked)) {
                        // Unticking fires the listener again with false; the callback then removes
                        // a name that was never added and returns true, so this ends there.
                        this.isChecked = false
                    }
                }
            }
        }
    }
}
