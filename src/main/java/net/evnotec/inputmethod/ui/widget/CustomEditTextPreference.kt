/*
 * Shows an edit-text preference's stored value in its summary with '秒' appended, or a "not set"
 * string when nothing is stored. Every instance installs one shared summary provider in its init
 * block, so all such preferences build their summaries the same way.
 */
package net.evnotec.inputmethod.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import com.evnotec.inputmethod.R

/**
 * A customized [EditTextPreference] which adds extra '秒' to user defined interval.
 */
class CustomEditTextPreference(
    context: Context,
    attributeSet: AttributeSet
) :
    EditTextPreference(context, attributeSet) {
    open class SimpleSummaryProvider private constructor() : Preference.SummaryProvider<EditTextPreference> {
        override fun provideSummary(preference: EditTextPreference): CharSequence {
            // Null and empty text both count as unset, so "" shows the not-set string rather than
            // a bare '秒'; text "5" gives "5秒".
            return if (TextUtils.isEmpty(preference.text)) {
                preference.context.getString(R.string.not_set)
            } else {
                "${preference.text}秒"
            }
        }

        companion object {
            private var sSimpleSummaryProvider: SimpleSummaryProvider? = null
            /**
             * Created on first access and reused afterwards; the private constructor leaves this
             * getter as the only way to get a provider.
             */
            val instance: SimpleSummaryProvider
                get() {
                    if (sSimpleSummaryProvider == null) {
                        sSimpleSummaryProvider = SimpleSummaryProvider()
                    }
                    return sSimpleSummaryProvider!!
                }
        }
    }

    init {
        summaryProvider = SimpleSummaryProvider.instance
    }
}
