/*
 * Lets the user view, add, edit, delete and reset the punctuation symbols kept as one string in
 * SharedPreferences. The list is loaded once in onCreate, and each change goes through one shared
 * path: mutate punctuationList, call notifyDataSetChanged, then saveData. saveData writes the
 * preference and pushes the list to GlobalVariables. The adapter holds the same list object as the
 * activity, so it sees every change but only redraws when notified. Tapping a row opens the delete
 * confirmation for that position.
 */
package net.evnotec.inputmethod.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.example.test.databinding.ActivityPunctuationSettingsBinding
import com.example.test.databinding.DialogVoiceInputCorrectionBinding
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextWatcher
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 标点符号设置
 */
class PunctuationSettingsActivity : DisplayHomeAsUpActivity() {

    val binding by lazy { ActivityPunctuationSettingsBinding.inflate(layoutInflater) }
    val punctuationList = mutableListOf<String>()
    /**
     * Created at construction with a reference to punctuationList rather than a copy, so the
     * activity's clear/add/remove calls are what the adapter renders.
     */
    val adapter = PunctuationAdapter(punctuationList) { position ->
        showDeleteConfirmDialog(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.add.setOnClickListener { showEditWordDialog(null) }
        binding.restore.setOnClickListener { showRestoreConfirmDialog() }

        binding.punctuations.adapter = adapter
        binding.punctuations.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )

        loadSavedData()
    }

    /**
     * 显示编辑对话框
     */
    fun showEditWordDialog(word: String?) {
        val viewBinding = DialogVoiceInputCorrectionBinding.inflate(layoutInflater)

        // 定义单词添加/更新的逻辑
        fun addWords(newWord: String): Boolean {
            // Returns false for blank input or an unchanged edit, so the Done key leaves the
            // dialog open and nothing is saved.
            if (newWord.isEmpty() || newWord == word) return false

            // In add mode the input is split into single characters and any already in the list
            // are skipped, e.g. typing "、!、" when "!" exists adds only one "、".
            if (word.isNullOrEmpty()) {
                // 新增时，将尚未存在的字符逐个添加到列表中
                newWord.toCharArray().map { it.toString() }.forEach { char ->
                    if (!punctuationList.contains(char)) {
                        punctuationList.add(char)
                    }
                }

                showShortToast("新增成功")
            } else {
                // 编辑时，替换原单词
                punctuationList.replaceAll { if (it == word) newWord else it }
            }
            adapter.notifyDataSetChanged()
            saveData()
            return true
        }

        val dialog = AlertDialog.Builder(this).setTitle("新增符号").setView(viewBinding.root)
            .setPositiveButton(R.string.commit) { di, _ ->
                di.dismiss()
                // The dialog is dismissed before validation, so rejected input is simply dropped
                // here.
                addWords(viewBinding.editView.editableText.toString().trim())
            }.setNegativeButton(android.R.string.cancel, null).create()

        // 初始化词条
        if (!word.isNullOrEmpty()) {
            viewBinding.editView.setText(word)
            viewBinding.editView.setSelection(viewBinding.editView.length())
        }

        // 内容编辑回车提交监听
        viewBinding.editView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning true consumes the Done action; false lets the editor handle it
                // normally.
                if (addWords(viewBinding.editView.editableText.toString().trim())) {
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        // 根据编辑框内容动态控制提交按钮可用性
        viewBinding.editView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Buttons exist only once the dialog is shown, hence the safe call.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled =
                    viewBinding.editView.editableText.isNotEmpty()
            }
        })

        // 确保软键盘自动弹出
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.show()

        viewBinding.editView.requestFocus()

        // 提交按钮默认不可用，编辑内容后再启用
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
    }

    /**
     * 显示恢复默认符号确认对话框
     */
    fun showRestoreConfirmDialog() {
        EvnotecDialog(this)
            .setDialogTitle("确定要恢复为默认标点符号吗？")
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
                // 清空现有列表
                punctuationList.clear()
                // 重新填充默认符号
                val defaultPunctuation = "。，？！；.,?!;\n"
                // Eleven one-character entries: five full-width marks, five ASCII marks and a
                // newline.
                val symbols = defaultPunctuation.toCharArray().map { it.toString() }
                punctuationList.addAll(symbols)

                // 更新UI
                adapter.notifyDataSetChanged()

                // 保存默认设置
                saveData()

                showShortToast("已恢复默认设置")
            }.setNegativeButton().show()
    }

    /**
     * 显示删除确认对话框
     */
    fun showDeleteConfirmDialog(position: Int) {
        // Guards against a position captured by a row's click listener that is no longer in range.
        if (position < 0 || position >= punctuationList.size) return

        val symbol = punctuationList[position]
        // 获取符号的语音描述
        val symbolDescription = EvnotecIme.instance?.searchSymbolValue(symbol) ?: ""
        EvnotecDialog(this).setDialogTitle("确定要删除 $symbolDescription 吗 ？")
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
                // Indices shift after removal; notifyDataSetChanged rebinds every row so each
                // click listener captures its new position.
                punctuationList.removeAt(position)
                adapter.notifyDataSetChanged()
                saveData()

                showShortToast("已删除")
            }.setNegativeButton().show()
    }

    /**
     * 保存数据到SharedPreferences
     */
    fun saveData() {
        // Joined with no separator, so the stored value is exactly the symbols in list order, e.g.
        // ["。", "?"] becomes "。?".
        val punctuationString = punctuationList.joinToString("")
        SharedPreferencesUtils.getSharedPreferences(this).edit()
            .putString(getString(R.string.pref_punctuation_settings_key), punctuationString).apply()
        // 更新GlobalVariables中的标点符号集合
        GlobalVariables.updateSentenceSymbols(punctuationList)
    }

    /**
     * 从SharedPreferences加载数据
     */
    fun loadSavedData() {
        val defaultPunctuation = "。，？！；.,?!;\n"
        // The default applies only when the key is absent; a stored null becomes an empty list.
        // Unlike saveData, this does not update GlobalVariables.
        val punctuationString = SharedPreferencesUtils.getSharedPreferences(this).getString(
            getString(R.string.pref_punctuation_settings_key),
            defaultPunctuation
        ) ?: ""

        punctuationList.clear()
        val symbols = punctuationString.toCharArray().map { it.toString() }
        punctuationList.addAll(symbols)
        adapter.notifyDataSetChanged()
    }

    /**
     * 标点符号列表适配器
     */
    class PunctuationAdapter(
        val items: List<String>, val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<PunctuationViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PunctuationViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_content, parent, false)
            return PunctuationViewHolder(view)
        }

        override fun onBindViewHolder(holder: PunctuationViewHolder, position: Int) {
            holder.bind(items[position])
            // The position is captured at bind time and stays correct only because every list
            // change triggers a full rebind.
            holder.itemView.setOnClickListener { onItemClick(position) }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * 标点符号列表项视图持有者
     */
    class PunctuationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            // 获取符号的语音描述
            val symbolDescription = EvnotecIme.instance?.searchSymbolValue(item) ?: ""
            itemView.findViewById<TextView>(R.id.content).apply {
                // The row shows the symbol followed by its description. contentDescription holds
                // only the description, so a screen reader announces that instead of the raw
                // character, e.g. for the newline entry. The description is empty when no
                // EvnotecIme instance exists.
                text = "$item $symbolDescription"
                contentDescription = symbolDescription.toString()
            }
        }
    }
}
