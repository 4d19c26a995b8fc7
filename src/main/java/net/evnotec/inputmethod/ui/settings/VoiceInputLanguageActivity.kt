/*
 * Lets the user choose the voice recognition language from a radio group and saves the choice in
 * shared preferences. On creation it looks up the stored value in the values array and uses the
 * entry at the same index to pre-check one of three radio buttons. The dialect name list and its
 * label are visible only while the dialect button is checked. Every later selection toggles that
 * list and writes the matching language value at once.
 */
package net.evnotec.inputmethod.ui.settings

import android.os.Bundle
import android.view.View
import com.example.test.databinding.ActivityVoiceInputLanguageBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextAdapter
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class VoiceInputLanguageActivity : DisplayHomeAsUpActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityVoiceInputLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val languageValues = resources.getStringArray(R.array.voice_input_language_values)
        val languageEntries = resources.getStringArray(R.array.voice_input_language_entries)
        val sp = SharedPreferencesUtils.getSharedPreferences(this)
        // 获取当前语音识别语言对应的索引
        val currentValue = sp.getString(
            getString(R.string.pref_voice_input_language_key), getString(R.string.pref_voice_input_language_default)
        )
        // indexOf gives -1 when the stored value is null or not in the values array. In that case
        // no button is checked and the dialect list stays hidden. The values and entries arrays
        // are read as parallel arrays, paired by index.
        val index = languageValues.indexOf(currentValue)
        if (index >= 0) {
            val name = languageEntries[index]
            // 设置当前语音识别语言
            if (name == getString(R.string.language_zh)) {
                // The button is checked before the change listener is attached, so restoring the
                // saved choice does not write it back to preferences.
                binding.languageGroup.check(R.id.radio_zh)
            } else if (name == getString(R.string.language_zh_py)) {
                binding.languageGroup.check(R.id.radio_zh_py)
            } else if (name == getString(R.string.language_zh_dialect)) {
                binding.languageGroup.check(R.id.radio_zh_dialect)
            }
        }

        // 初始进入界面时，若当前语言不是方言，则隐藏方言名称列表
        if (binding.languageGroup.checkedRadioButtonId != R.id.radio_zh_dialect) {
            binding.supportList.visibility = View.GONE
            binding.labelSupportList.visibility = View.GONE
        }

        // 监听语音识别语言组件变化事件
        binding.languageGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_zh_dialect) {
                binding.supportList.visibility = View.VISIBLE
                binding.labelSupportList.visibility = View.VISIBLE
            } else {
                binding.supportList.visibility = View.GONE
                binding.labelSupportList.visibility = View.GONE
            }

            // Here the button-to-value mapping is written inline rather than read from the arrays.
            // Every checked id other than the dialect and radio_zh_py buttons, radio_zh included,
            // stores "16k_zh".
            val languageValue = when (checkedId) {
                R.id.radio_zh_dialect -> "16k_zh_dialect"
                R.id.radio_zh_py -> "16k_zh-PY"
                else -> "16k_zh"
            }
            // There is no save button; the value is stored as soon as the selection changes, and
            // apply() writes it asynchronously.
            sp.edit().putString(getString(R.string.pref_voice_input_language_key), languageValue).apply()
        }

        // 获取方言名称列表
        val dialectEntries = resources.getStringArray(R.array.dialect_entries)
        // The adapter is set whatever the list's visibility, so the names are already there when
        // the dialect button is later checked.
        binding.supportList.adapter = SimpleTextAdapter(dialectEntries.toList())
    }

}
