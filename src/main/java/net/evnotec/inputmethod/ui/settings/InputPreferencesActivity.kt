/*
 * Settings screen for input options, shown as one preference fragment filling the activity. The
 * fragment loads its preferences from XML and wires listeners: a picked shuangpin scheme is
 * remembered and written back in onPause, one entry opens an in-app help page, and the
 * candidate-selection millisecond field is enabled only while comma and period selection is not
 * disabled.
 */
package net.evnotec.inputmethod.ui.settings

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.WebActivity
import net.evnotec.inputmethod.ui.widget.CustomEditTextPreference
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class InputPreferencesActivity : DisplayHomeAsUpActivity() {

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, InputPreferencesFragment())
            .commit()
    }

    class InputPreferencesFragment : PreferenceFragmentCompat() {

        /**
         * The last scheme the user picked that is not the none value. It stays null until such a
         * pick, and then onPause writes nothing. It lives only as long as this fragment instance.
         */
        private var shuangpinScheme: String? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.input_preferences)
            val shuangpinSchemePreference: ListPreference? =
                findPreferenceRes(R.string.pref_shuangpin_scheme_key)
            // Only changes made through this list reach the listener. Returning true lets every
            // value, none included, be saved under the scheme key as usual.
            shuangpinSchemePreference?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    if (newValue is String && newValue != getString(R.string.shuangpin_scheme_value_none)) {
                        // Choosing none leaves the earlier real scheme in place, so picking A and
                        // then none still records A.
                        shuangpinScheme = newValue
                    }
                    true
                }

            findPreferenceRes<Preference>(R.string.pref_shuangpin_scheme_review_key)?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // Opens a fixed help page in WebActivity, titled with this preference's title
                    // string. Returning true marks the click as handled.
                    startActivity(
                        WebActivity.intentFor(
                            requireContext(),
                            "https://vendor.example/inputmethod/shuangpin_scheme.html",
                            getString(R.string.title_pref_shuangpin_scheme_review)
                        )
                    )
                    true
                }

            /**
             * 只有启用逗号句号选候选项时，连续选择时间的[CustomEditTextPreference]才可用
             */
            val continuesSelectCandidatesMillisPreference: CustomEditTextPreference? =
                findPreferenceRes(R.string.pref_continues_select_candidates_millis_key)
            continuesSelectCandidatesMillisPreference?.setOnBindEditTextListener {
                // This gives a numeric keypad with a decimal point. The three-character limit caps
                // entries at values such as 999 or 1.5.
                it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                it.filters = arrayOf(InputFilter.LengthFilter(3))
                it.selectAll()
            }
            // 设置初始可用状态
            continuesSelectCandidatesMillisPreference?.isEnabled =
                !TextUtils.equals(
                    GlobalVariables.selCandByCommaAndPeriodValue,
                    getString(R.string.sel_cand_disabled)
                )
            // 拒绝空值以及以小数点开头或结尾的值
            continuesSelectCandidatesMillisPreference?.setOnPreferenceChangeListener { preference, newValue ->
                val content = newValue.toString()
                // Returning false drops the edit unsaved: an empty value, ".5" or "12." are
                // refused, while "120" or "1.5" are kept.
                content.isNotEmpty() && !content.startsWith(".") && !content.endsWith(".")
            }

            // 是否启用逗号句号选候选项？
            val selectCandidatesByCommaOrPeriodPreference: Preference? =
                findPreferenceRes(R.string.pref_select_candidates_by_comma_or_period_key)
            // 是否启用逗号句号选候选项改变？
            selectCandidatesByCommaOrPeriodPreference?.setOnPreferenceChangeListener { preference, newValue ->
                continuesSelectCandidatesMillisPreference?.isEnabled =
                    !TextUtils.equals(newValue.toString(), getString(R.string.sel_cand_disabled))
                // Enablement follows the new value at once, before it is stored, while the initial
                // state above is read from GlobalVariables.
                true
            }
        }

        override fun onPause() {
            super.onPause()
            // Each pause stores the remembered scheme under a separate latest-scheme key, and
            // apply writes it asynchronously.
            shuangpinScheme?.let {
                SharedPreferencesUtils.getSharedPreferences(requireContext()).edit()
                    .putString(getString(R.string.pref_latest_shuangpin_scheme_key), it)
                    .apply()
            }
        }
    }
}
