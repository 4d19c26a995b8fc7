/*
 * Shows a translation of the given text in a keyboard area, lets the user pick the language pair,
 * and lets them replace the input with the result. translate drives it: it binds the layout,
 * resets it to a waiting state, reads the stored pair from shared preferences, wires the buttons
 * and an accessibility delegate, and asks the IME's client for a translation whose callback is
 * posted back to the view. Picking a pair, in the choice panel or through an accessibility action,
 * writes that pair's label under the same preference key and calls translate again. The preference
 * is the only state these paths share. replace commits the result and leaves through the same
 * key-up the back button sends.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

import com.example.test.databinding.KeyboardTranslationBinding

import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.ui.widget.requestAccessibilityFocus
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import com.evnotec.inputmethod.R

class TranslationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : KeyAreaLayout(context, attrs, defStyle) {

    /**
     * The back button sends a key-up with code 3001 through keyProcessor, and replace sends the
     * same one after committing; with a null keyProcessor nothing happens.
     */
    override fun onViewCreated() {
        findViewById<View>(R.id.back).setOnClickListener {
            keyProcessor?.onKeyUp(Key().apply { code = 3001 })
        }
    }

    /**
     * Swaps the result panel for the language choice panel; content and processor are kept only to
     * run translate again once a choice is made.
     */
    fun showStyleChoiceDialog(
        content: String,
        processor: InputProcessor
    ) {

        // bind attaches to the already inflated children of this view and creates no new views.
        val binding = KeyboardTranslationBinding.bind(this)
        binding.apply {
            styleSelectContainer.visibility = View.VISIBLE
            resultContainer.visibility = View.GONE

            val pref = SharedPreferencesUtils.getSharedPreferences(context)
            // The stored pair is compared with each option's visible text, so stored values must
            // equal those labels; with nothing stored, the lang_chs_en label counts as chosen.
            val checkedStyle = pref.getString(
                context.getString(R.string.pref_translation_lang_key),
                context.getString(R.string.lang_chs_en)
            )

            // A click on a TextView stores its text before translate reads the preference back; a
            // click from any other view still translates with the old pair.
            val choiceClickListener = View.OnClickListener {
                if (it is TextView) {
                    pref.edit().putString(
                        context.getString(R.string.pref_translation_lang_key),
                        it.text.toString()
                    ).apply()
                }
                translate(content, processor)
            }
            // Only these four pairs are offered here; an option is selected only when its text
            // equals the stored label, so a stored label matching none of them leaves none
            // selected.
            listOf(langChsEn, langChsJa, langChsKr, langEnChs).forEach { tv ->
                tv.isSelected = tv.text.toString() == checkedStyle
                tv.setOnClickListener(choiceClickListener)
            }
            // Cancel swaps the panels back without translating again or touching the preference.
            cancel.setOnClickListener {
                styleSelectContainer.visibility = View.GONE
                resultContainer.visibility = View.VISIBLE
            }
            // Focus is requested on the first option 520 ms later, after the visibility changes
            // above.
            postDelayed({ langChsEn.requestAccessibilityFocus() }, 520)
        }
    }

    /**
     * Maps an accessibility action id to the string resource of its label; any other id falls back
     * to lang_chs_en, the same label used as the preference default.
     */
    fun actionToLang(action: Int): Int {
        return when (action) {
            R.id.action_lang_chs_en -> R.string.lang_chs_en
            R.id.action_lang_chs_ja -> R.string.lang_chs_ja
            R.id.action_lang_chs_kr -> R.string.lang_chs_kr
            R.id.action_lang_en_chs -> R.string.lang_en_chs
            R.id.action_lang_ja_chs -> R.string.lang_ja_chs
            R.id.action_lang_kr_chs -> R.string.lang_kr_chs
            else -> R.string.lang_chs_en
        }
    }

    fun replace(
        optimizedContent: CharSequence,
        inputProcessor: InputProcessor
    ) {
        // Replacement happens only if clearInputText reports success; otherwise nothing is
        // committed, spoken or closed.
        if (inputProcessor.clearInputText()) {
            // The cursor processor is told about the clear before the new text is committed.
            EvnotecIme.instance?.textCursorProcessor?.onTextCleared()
            inputProcessor.commitText(optimizedContent)
            // Speaks a fixed confirmation message, then leaves the layout with the same key-up as
            // the back button.
            EvnotecIme.instance?.speechController?.speak(
                "替换成功",
                2
            )
            keyProcessor?.onKeyUp(Key().apply { code = 3001 })
        }
    }

    /**
     * Each call resets the view to a waiting state, so a call made after a language change starts
     * again from an empty result.
     */
    fun translate(
        content: String,
        inputProcessor: InputProcessor
    ) {
        val binding = KeyboardTranslationBinding.bind(this)
        binding.apply {
            // Focus goes to the hint 500 ms later, after it is made visible below.
            postDelayed({ optimizedHint.requestAccessibilityFocus() }, 500)
            resultContainer.visibility = View.VISIBLE
            styleSelectContainer.visibility = View.GONE
            // The result controls stay hidden until a successful response shows them again.
            useOptimized.visibility = View.GONE
            buttonStyle.visibility = View.GONE
            scrollContainer.visibility = View.GONE
            optimizedHint.visibility = View.VISIBLE
            optimizedContent.text = ""
            val pref = SharedPreferencesUtils.getSharedPreferences(context)
            val checkedStyle = pref.getString(
                context.getString(R.string.pref_translation_lang_key),
                context.getString(R.string.lang_chs_en)
            )
            // The button text is the template filled with the stored pair label.
            buttonStyle.text = context.getString(R.string.template_translation_lang, checkedStyle)
            buttonStyle.setOnClickListener { showStyleChoiceDialog(content, inputProcessor) }
            // Lets a screen reader change the pair straight from this button through custom
            // actions, without opening the choice panel.
            buttonStyle.accessibilityDelegate =
                object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)

                        val actionLangChsEn = AccessibilityNodeInfo.AccessibilityAction(
                            R.id.action_lang_chs_en,
                            context.getString(R.string.lang_chs_en)
                        )
                        val actionLangChsJa =
                            AccessibilityNodeInfo.AccessibilityAction(
                                R.id.action_lang_chs_ja,
                                context.getString(R.string.lang_chs_ja)
                            )
                        val actionLangChsKr =
                            AccessibilityNodeInfo.AccessibilityAction(
                                R.id.action_lang_chs_kr,
                                context.getString(R.string.lang_chs_kr)
                            )
                        val actionLangEnChs =
                            AccessibilityNodeInfo.AccessibilityAction(
                                R.id.action_lang_en_chs,
                                context.getString(R.string.lang_en_chs)
                            )

                        val actions = mutableListOf(
                            actionLangChsEn,
                            actionLangChsJa,
                            actionLangChsKr,
                            actionLangEnChs
                        )
                        // The preference is read again each time node info is built, so the
                        // offered actions follow the latest choice.
                        val pref = SharedPreferencesUtils.getSharedPreferences(context)
                        val checkedStyle = pref.getString(
                            context.getString(R.string.pref_translation_lang_key),
                            context.getString(R.string.lang_chs_en)
                        )

                        // indexOfFirst returns -1 when no label matches the stored value.
                        val checkedActionIndex =
                            actions.indexOfFirst { it.label.toString() == checkedStyle }
                        // Actions after the checked one come first, then those before it;
                        // if the checked one is last or missing, all actions are offered
                        val checkedActionBehindActions =
                            mutableListOf<AccessibilityNodeInfo.AccessibilityAction>()
                        // Example: with the checked pair at index 1 (chs_ja), the order becomes
                        // chs_kr, en_chs, chs_en. At -1 the first loop covers all four and the
                        // second adds none.
                        if (checkedActionIndex < actions.size - 1) {
                            for (i in checkedActionIndex + 1 until actions.size) {
                                checkedActionBehindActions.add(actions[i])
                            }
                            for (i in 0 until checkedActionIndex) {
                                checkedActionBehindActions.add(actions[i])
                            }
                        } else {
                            checkedActionBehindActions.addAll(actions)
                        }
                        checkedActionBehindActions.forEach {
                            info.addAction(it)
                        }
                    }

                    override fun performAccessibilityAction(
                        host: View,
                        action: Int,
                        args: Bundle?
                    ): Boolean {
                        // Accepts six ids, including ja_chs and kr_chs, which are not added above.
                        // Each stores its mapped label, translates again and returns true; other
                        // actions go to the default handling.
                        return when (action) {
                            R.id.action_lang_chs_en,
                            R.id.action_lang_chs_ja,
                            R.id.action_lang_chs_kr,
                            R.id.action_lang_en_chs,
                            R.id.action_lang_ja_chs,
                            R.id.action_lang_kr_chs -> {
                                val langResId = actionToLang(action)
                                pref.edit().putString(
                                    context.getString(R.string.pref_translation_lang_key),
                                    context.getString(langResId)
                                ).apply()
                                translate(content, inputProcessor)
                                true
                            }
                            else -> return super.performAccessibilityAction(host, action, args)
                        }
                    }
                }
            // The use button and the result text itself both pass the shown result to replace.
            useOptimized.setOnClickListener {
                replace(
                    optimizedContent.text,
                    inputProcessor
                )
            }
            optimizedContent.setOnClickListener {
                replace(
                    optimizedContent.text,
                    inputProcessor
                )
            }

            // Empty content only shows a prompt and sends no request.
            if (content.isEmpty()) {
                optimizedHint.text = "请在编辑框中输入需要翻译的内容"
                // INVISIBLE, unlike the earlier GONE, keeps the button's space in the layout.
                useOptimized.visibility = View.INVISIBLE
            } else {
                useOptimized.visibility = View.INVISIBLE
                optimizedHint.text = "正在生成中..."
                // If the IME instance or its client is null, no request is made and the hint keeps
                // the in-progress text; the callback is posted so the views are changed on the UI
                // thread.
                EvnotecIme.instance?.vivoGPTClient?.translate(content) { code, msg ->
                    post {
                        // Code 0 counts as success and shows the text and the result controls; any
                        // other code puts msg in the hint and leaves the controls hidden.
                        if (code == 0) {
                            optimizedContent.text = msg
                            scrollContainer.visibility = View.VISIBLE
                            optimizedHint.visibility = View.GONE
                            useOptimized.visibility = View.VISIBLE
                            buttonStyle.visibility = View.VISIBLE
                            optimizedContent.requestAccessibilityFocus()
                        } else {
                            optimizedHint.text = msg
                        }
                    }
                }
            }
        }
    }
}
